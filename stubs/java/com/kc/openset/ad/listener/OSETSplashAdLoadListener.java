// Stand-in for the ad SDK: load callback of the splash ad.
package com.kc.openset.ad.listener;

import com.kc.openset.ad.splash.OSETSplashAd;

public interface OSETSplashAdLoadListener {
    void onLoadSuccess(OSETSplashAd ad);

    void onLoadFail(String code, String msg);
}
