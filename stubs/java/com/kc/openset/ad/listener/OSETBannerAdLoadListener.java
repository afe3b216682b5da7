// Stand-in for the ad SDK: load callback of the banner ad.
package com.kc.openset.ad.listener;

import com.kc.openset.ad.banner.OSETBannerAd;

public interface OSETBannerAdLoadListener {
    void onLoadSuccess(OSETBannerAd ad);

    void onLoadFail(String code, String msg);
}
