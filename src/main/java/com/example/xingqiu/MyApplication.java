package com.example.xingqiu;

import android.app.Application;

public class MyApplication extends Application {
    //开屏广告位ID
    public static String carousel_id = "xingqiu_splash";
    //横幅广告位ID
    public static String item_id = "xingqiu_banner";
}
