// Stand-in for the ad SDK's splash ad: a placeholder view in the host's container that counts
// down three seconds and closes, or reports a click when tapped.
package com.kc.openset.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kc.openset.ad.listener.OSETSplashListener;

public class OSETSplashAd {
    private int seconds = 3;

    public void showAd(Activity activity, ViewGroup container, OSETSplashListener listener) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor("#3F51B5"));
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setText("广告 " + seconds);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                seconds--;
                if (seconds > 0) {
                    view.setText("广告 " + seconds);
                    handler.postDelayed(this, 1000);
                } else {
                    listener.onClose();
                }
            }
        };
        view.setOnClickListener(v -> {
            handler.removeCallbacks(tick);
            listener.onClick();
        });
        listener.onShow();
        handler.postDelayed(tick, 1000);
    }
}
