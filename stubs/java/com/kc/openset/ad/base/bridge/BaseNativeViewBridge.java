// Stand-in for the ad SDK's base of self-rendered native ad adapters; see BaseAdBridge.
package com.kc.openset.ad.base.bridge;

import android.app.Activity;
import android.view.View;

import com.kc.openset.ad.base.ViewHolderManager;

public abstract class BaseNativeViewBridge extends BaseAdBridge {
    public abstract void toShowAd(Activity activity, ViewHolderManager.ViewHolder viewHolder);

    public abstract String getRawEcpm();

    public abstract String getAdTitle();

    public abstract String getAdUserName();

    public void viewLoadToShow(View containerView) {
        events.add("viewLoadToShow");
    }
}
