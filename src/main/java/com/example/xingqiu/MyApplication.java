/*
 * Holds the splash and banner ad position ids as static fields that any code can read or reassign.
 */
package com.example.xingqiu;

import android.app.Application;

public class MyApplication extends Application {
    //开屏广告位ID
    public static String splash_id = "xingqiu_splash";
    //横幅广告位ID
    public static String banner_id = "xingqiu_banner";
}
