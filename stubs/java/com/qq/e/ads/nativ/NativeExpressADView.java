// Stand-in for the GDT ad network's express native ad view: a placeholder ad with a fixed ecpm
// that renders, reports clicks, logs the win or loss notice and can be destroyed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final String requestId = UUID.randomUUID().toString();
    private boolean destroyed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        TextView ad = new TextView(context);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.parseColor("#00897B"));
        ad.setTextColor(Color.WHITE);
        ad.setMinHeight(200);
        ad.setText("广告");
        addView(ad);
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public boolean isValid() {
        return !destroyed;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("request_id", requestId);
        return map;
    }

    /**
     * Every ad bids a fixed 120 in this stub, while GDT gives each ad its own bid.
     */
    public int getECPM() {
        return 120;
    }

    /**
     * Win and loss notices are only logged here; GDT sends them to its server.
     */
    public void sendWinNotification(Map<String, Object> map) {
        Log.d("NativeExpressADView", "win " + map);
    }

    public void sendLossNotification(Map<String, Object> map) {
        Log.d("NativeExpressADView", "loss " + map);
    }
}
