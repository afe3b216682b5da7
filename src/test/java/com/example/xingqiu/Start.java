package com.example.xingqiu;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as its host does here (Robolectric launches MainActivity through the
 * manifest, the backend stand-in runs on 127.0.0.1) and prints what the screen shows.
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = Host.backend();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(1500);
        System.out.println("== 屏幕 ==\n" + Host.screen(activity.getWindow().getDecorView()));
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            System.out.println("== 对话框 ==\n" + Host.screen(dialog.getWindow().getDecorView()));
        }
        server.stop(0);
    }
}
