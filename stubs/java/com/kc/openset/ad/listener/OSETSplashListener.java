// Stand-in for the ad SDK: show callbacks of the splash ad.
package com.kc.openset.ad.listener;

public interface OSETSplashListener {
    void onShow();

    void onError(String code, String msg);

    void onClick();

    void onClose();
}
