// Stand-in for the ad SDK (not served, not rebuilt): the part that BaseNativeBridge and
// BaseNativeViewBridge share. The SDK hands an adapter its activity, position id and price, and
// records what the adapter reports back in events.
package com.kc.openset.ad.base.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdBridge {
    private Activity activity;
    private String posId;
    private int price;
    private boolean loadSuccess;
    private long startCacheTime;
    /** What the adapter reported, in order, such as "loadSuccess" or "loadFailed 70020 ...". */
    public final List<String> events = new ArrayList<>();

    public void setAdInfo(Activity activity, String posId, int price) {
        this.activity = activity;
        this.posId = posId;
        this.price = price;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getPosId() {
        return posId;
    }

    public int getPrice() {
        return price;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public long getStartCacheTime() {
        return startCacheTime;
    }

    public long getDefaultCacheTime() {
        return 30 * 60 * 1000L;
    }

    public int getAdObjIsNullBidDefaultPrice() {
        return 0;
    }

    public int getExceptionBidDefaultPrice() {
        return 0;
    }

    public String getErrorTypeOther() {
        return "other";
    }

    public void doAdLoadSuccess() {
        loadSuccess = true;
        startCacheTime = SystemClock.elapsedRealtime();
        events.add("loadSuccess");
    }

    public void doAdLoadFailed(String code, String msg) {
        events.add("loadFailed " + code + " " + msg);
    }

    public void doAdShowFail(String code, String msg) {
        events.add("showFail " + code + " " + msg);
    }

    public void doAdRenderSuccess(View view) {
        events.add("renderSuccess");
    }

    public void doAdImp(View view) {
        events.add("imp");
    }

    public void doAdClick(View view) {
        events.add("click");
    }

    public void doAdClose(View view) {
        events.add("close");
    }

    public void doBidSuccess(String info) {
        events.add("bidSuccess " + info);
    }

    public void doBidFail(String info) {
        events.add("bidFail " + info);
    }

    public void requestErrorLogUpLoad(String code, String msg) {
        requestErrorLogUpLoad(code, msg, "load");
    }

    public void requestErrorLogUpLoad(String code, String msg, String type) {
        events.add("error " + type + " " + code + " " + msg);
    }

    public abstract String getLogTag();

    public abstract String getAdvertisers();

    public abstract String getAdFront();

    public abstract void toLoadAd();

    public abstract int getEcpm();

    public abstract String getParentAdId();

    public abstract void bidSuccess(LossAdData lossAdData);

    public abstract void bidFail(WinAdData winAdData, boolean isSkipBelow);

    public abstract void destroyAd();

    public abstract boolean isUsable();
}
