/*
 * Connects a native express ad SDK to the BaseNativeBridge lifecycle. toLoadAd builds a
 * NativeExpressAD whose listener forwards each SDK callback to the bridge's do* hooks, then
 * requests one ad. On load, the first returned view is held through a weak reference, which is the
 * only state the methods share. toShowAd renders that view, destroyAd destroys it, and the
 * pricing, id and bid-report methods read or notify through it. Before a successful load these
 * methods fall back instead: they do nothing, return an empty id, log an error, or use the bridge
 * default price.
 */
package com.kc.openset.advertisers.gdt;

import android.app.Activity;

import com.kc.openset.ad.base.bridge.BaseNativeBridge;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.ad.base.bridge.utils.LogUtilsBridge;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDTNativeAdapter extends BaseNativeBridge {
    private static final String TAG = "GDTNativeAdapter";
    private static final String ADVERTISERS = "guangdiantong";
    private static final String FRONT = "GDT";
    private WeakReference<NativeExpressADView> mWeakReferenceNativeExpressADView;

    /**
     * Each call builds a new SDK request object. The listener keeps nothing except the loaded
     * view.
     */
    private NativeExpressAD createAndSetAdAllListener() {
        return new NativeExpressAD(getContext(), new ADSize(-1, -2), getPosId(), new NativeExpressAD.NativeExpressADListener(){
            @Override
            public void onNoAD(AdError error) {
                // A no-ad callback is reported as a show failure once a load has already
                // succeeded, and as a load failure otherwise.
                if (isLoadSuccess()) {
                    doAdShowFail(String.valueOf(error.getErrorCode()), error.getErrorMsg());
                } else {
                    doAdLoadFailed(String.valueOf(error.getErrorCode()), error.getErrorMsg());
                }
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // A null or empty list counts as a load failure. The early return leaves any
                // previously held view untouched.
                if (list == null || list.isEmpty()) {
                    doAdLoadFailed(String.valueOf(70020), "广点通信息流广告加载成功，但是返回对象为空。list=" + list);
                    return;
                }
                // Only the first view is kept, and only weakly, so once it is garbage-collected
                // every later check here sees null.
                mWeakReferenceNativeExpressADView = new WeakReference<>(list.get(0));
                doAdLoadSuccess();
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                //广点通，没有提供错误码和信息
                doAdShowFail(String.valueOf(70028), "广点通信息流广告渲染失败");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                doAdRenderSuccess(view);
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                doAdImp(view);
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                doAdClick(view);
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                doAdClose(view);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                LogUtilsBridge.writeD(TAG, "onADLeftApplication");
            }
        });
    }

    @Override
    public void destroyAd() {
        // The reference is cleared only when a live view existed and was destroyed.
        if (mWeakReferenceNativeExpressADView != null && mWeakReferenceNativeExpressADView.get() != null) {
            mWeakReferenceNativeExpressADView.get().destroy();
            mWeakReferenceNativeExpressADView = null;
        }
    }

    @Override
    public String getAdvertisers() {
        return ADVERTISERS;
    }

    @Override
    public String getAdFront() {
        return FRONT;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public boolean isLoadByActivity() {
        return false;
    }

    @Override
    public boolean isUsable() {
        // The ad is usable only while the view is still reachable and the SDK reports it valid.
        if (mWeakReferenceNativeExpressADView == null || mWeakReferenceNativeExpressADView.get() == null) {
            return false ;
        }
        return mWeakReferenceNativeExpressADView.get().isValid();
    }

    @Override
    public void toLoadAd() {
        NativeExpressAD nativeAD = createAndSetAdAllListener();
        // Asks for one ad, which matches the listener keeping only the first view.
        nativeAD.loadAD(1);
    }

    @Override
    public void toShowAd(Activity activity) {
        // If no view is held, nothing renders and no render callback is reported.
        if (mWeakReferenceNativeExpressADView != null && mWeakReferenceNativeExpressADView.get() != null) {
            mWeakReferenceNativeExpressADView.get().render();
        }
    }

    @Override
    public String getParentAdId() {
        // The catch also covers a null extra-info map or a non-String request_id, and then returns
        // the exception text instead of an id.
        try {
            if (mWeakReferenceNativeExpressADView == null) {
                return "";
            }
            NativeExpressADView nativeExpressADView = mWeakReferenceNativeExpressADView.get();
            if (nativeExpressADView == null) {
                return "";
            }
            Map<String, Object> adInfo = nativeExpressADView.getExtraInfo();
            String parentAdId = (String)adInfo.get("request_id");
            LogUtilsBridge.writeD(getLogTag(), "广点信息流广告唯一id=" + parentAdId);
            return parentAdId;
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    public int getEcpm() {
        // Uses the SDK's eCPM when a view is held. Otherwise it uploads an error log and returns
        // the bridge's fallback price.
        if (mWeakReferenceNativeExpressADView != null && mWeakReferenceNativeExpressADView.get() != null) {
            return mWeakReferenceNativeExpressADView.get().getECPM();
        }
        requestErrorLogUpLoad(String.valueOf(70043), "价格获取异常，广告对象为空");
        return getAdObjIsNullBidDefaultPrice();
    }

    @Override
    public void bidSuccess(LossAdData lossAdData) {
        if (mWeakReferenceNativeExpressADView != null && mWeakReferenceNativeExpressADView.get() != null) {
            // The same extra-info map, built from the bridge price, is both sent as the win notice
            // and passed on to doBidSuccess.
            HashMap<String, Object> map = GDTInitAdapter.getBidSuccessExtraInfo(getPrice());
            mWeakReferenceNativeExpressADView.get().sendWinNotification(map);
            doBidSuccess(GDTInitAdapter.getBidSendInfo(map));
            LogUtilsBridge.w(TAG, "广点通信息流竞胜上报调用成功");
        } else {
            LogUtilsBridge.w(TAG, "广点通信息流竞胜上报调用失败");
            // With no view held, no win notice is sent and doBidSuccess is not called.
            requestErrorLogUpLoad(String.valueOf(70017), " mWeakReferenceNativeExpressADView=" + mWeakReferenceNativeExpressADView, getErrorTypeOther());
        }
    }

    @Override
    public void bidFail(WinAdData winAdData, boolean isSkipBelow) {
        // The loss map is built before the view check, so it is built even when the notice cannot
        // be sent.
        Map<String, Object> map = GDTInitAdapter.getBidFailExtraInfo(isSkipBelow, winAdData);
        if (mWeakReferenceNativeExpressADView != null && mWeakReferenceNativeExpressADView.get() != null) {
            mWeakReferenceNativeExpressADView.get().sendLossNotification(map);
            doBidFail(GDTInitAdapter.getBidSendInfo(map));
            LogUtilsBridge.w(TAG, "广点通信息流竞败上报调用成功");
        } else {
            LogUtilsBridge.w(TAG, "广点通信息流竞败上报调用失败");
            requestErrorLogUpLoad(String.valueOf(70017), " mWeakReferenceNativeExpressADView=" + mWeakReferenceNativeExpressADView, getErrorTypeOther());
        }
    }
}
