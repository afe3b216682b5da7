// Stand-in for the ad SDK's banner ad: renders a placeholder banner view for the host to place.
package com.kc.openset.ad.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.kc.openset.ad.listener.OSETBannerListener;

public class OSETBannerAd {
    public void render(Activity activity, OSETBannerListener listener) {
        TextView banner = new TextView(activity);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.parseColor("#FFB300"));
        banner.setTextColor(Color.BLACK);
        banner.setMinHeight(150);
        banner.setText("广告");
        banner.setOnClickListener(v -> listener.onClick(banner));
        listener.onRenderSuccess(banner);
        listener.onShow(banner);
    }
}
