// Stand-in for the ad SDK's splash loader (the SDK is not served, ads are not rebuilt): an empty
// position id fails the load; any other gets a placeholder splash.
package com.kc.openset.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kc.openset.ad.listener.OSETSplashAdLoadListener;

public class OSETSplash {
    private static final OSETSplash INSTANCE = new OSETSplash();
    private String posId;

    public static OSETSplash getInstance() {
        return INSTANCE;
    }

    public OSETSplash setContext(Activity activity) {
        // 占位广告不需要上下文
        return this;
    }

    public OSETSplash setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void loadAd(OSETSplashAdLoadListener listener) {
        String id = posId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onLoadFail("10001", "广告位ID为空");
            } else {
                listener.onLoadSuccess(new OSETSplashAd());
            }
        });
    }
}
