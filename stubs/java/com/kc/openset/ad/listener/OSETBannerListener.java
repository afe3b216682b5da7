// Stand-in for the ad SDK: render callbacks of the banner ad.
package com.kc.openset.ad.listener;

import android.view.View;

public interface OSETBannerListener {
    void onError(String code, String msg);

    void onRenderSuccess(View banner);

    void onShow(View banner);

    void onClick(View banner);

    void onClose(View banner);
}
