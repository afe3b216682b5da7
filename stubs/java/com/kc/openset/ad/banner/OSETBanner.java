// Stand-in for the ad SDK's banner loader (the SDK is not served, ads are not rebuilt): an empty
// position id fails the load; any other gets a placeholder banner.
package com.kc.openset.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kc.openset.ad.listener.OSETBannerAdLoadListener;

public class OSETBanner {
    private static final OSETBanner INSTANCE = new OSETBanner();
    private String posId;

    public static OSETBanner getInstance() {
        return INSTANCE;
    }

    public OSETBanner setContext(Activity activity) {
        // 占位广告不需要上下文
        return this;
    }

    public OSETBanner setPosId(String posId) {
        this.posId = posId;
        return this;
    }

    public void loadAd(OSETBannerAdLoadListener listener) {
        String id = posId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(id)) {
                listener.onLoadFail("10001", "广告位ID为空");
            } else {
                listener.onLoadSuccess(new OSETBannerAd());
            }
        });
    }
}
