// Stand-in for the ad SDK's base of native (express) ad adapters; see BaseAdBridge.
package com.kc.openset.ad.base.bridge;

import android.app.Activity;

public abstract class BaseNativeBridge extends BaseAdBridge {
    public abstract boolean isLoadByActivity();

    public abstract void toShowAd(Activity activity);
}
