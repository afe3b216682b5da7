/*
 * Wraps one Tanx feed ad as a self-rendered native ad: it requests the ad, checks what comes back,
 * fills a caller-supplied view holder, and reports impressions, clicks, closes and bidding results
 * to the base bridge. toLoadAd must run first, because the request callback is the only place
 * mITanxFeedAd is set and toShowAd reads it without a null check. The request loader and the ad
 * are kept together: bidding reports, getEcpm and isUsable all need them. destroyAd releases the
 * ad, the holder and any video view and clears every field, so nothing works again until the next
 * load.
 */
package com.kc.openset.advertisers.tanx;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alimm.tanx.core.TanxCoreSdk;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedInteractionListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedVideoAdListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxVideoView;
import com.alimm.tanx.core.ad.bean.CreativeItem;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;
import com.kc.openset.ad.base.ViewHolderManager;
import com.kc.openset.ad.base.bridge.BaseNativeViewBridge;
import com.kc.openset.ad.base.bridge.LossAdData;
import com.kc.openset.ad.base.bridge.WinAdData;
import com.kc.openset.ad.base.bridge.utils.ImgLoadUtilsBridge;
import com.kc.openset.ad.base.bridge.utils.LogUtilsBridge;
import com.kc.openset.util.LoadDrawableListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TxNativeViewAdapter extends BaseNativeViewBridge {
    private static final String TAG = "TxNativeViewAdapter";
    private static final String FRONT = "TX";
    private static final String ADVERTISERS = "tanx";

    /**
     * Created anew on each toLoadAd and kept after loading so bidSuccess and bidFail can send
     * their results through the same loader.
     */
    private ITanxRequestLoader mITanxRequestLoader;
    /**
     * Set only by a successful request callback; read by rendering, pricing, bidding and isUsable,
     * and nulled in destroyAd.
     */
    private ITanxFeedAd mITanxFeedAd;
    private ViewHolderManager.ViewHolder mViewHolder;
    private ITanxVideoView mITanxVideoView;

    /**
     * Builds the ad view for toShowAd and assumes the load callback has already checked that the
     * bid info and creative item are non-null.
     */
    private void createNativeAd(Activity activity, ViewHolderManager.ViewHolder viewHolder) {
        // The holder is stored before the null check, so a null holder also clears any earlier one
        // and the interaction callbacks see null.
        this.mViewHolder = viewHolder;
        if (mViewHolder == null) {
            return;
        }
        // The holder's container is wrapped in a TanxAdView because bindFeedAdView binds to that
        // type; the wrapper becomes the holder's content view.
        TanxAdView tanxAdView = new TanxAdView(activity);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tanxAdView.setLayoutParams(layoutParams);
//        创建容器
        tanxAdView.addView(mViewHolder.getContainerView());
        mViewHolder.setContentView(tanxAdView);

//        渲染广告
        CreativeItem creativeItem = mITanxFeedAd.getBidInfo().getCreativeItem();
//        广告标题
        String title = creativeItem.getTitle();
//        广告内容
        String content = creativeItem.getDescription();
//        appName
        String appName = creativeItem.getAdvName();
//        icon图片url（加载用）
        String iconUrl = creativeItem.getImgSm();
        //大图素材url
        String imageUrl = creativeItem.getImageUrl();
//        LOGO
        String advLogo = creativeItem.getAdvLogo();
//      交互文案
        String actionText = creativeItem.getActionText();
        // Read from the ad itself rather than the creative item, and decides whether the media
        // area gets a video view or a loaded image.
        int adType = mITanxFeedAd.getAdType();
        // 广告类型 11 和 13 为视频素材
        boolean isVideo = adType == 11 || adType == 13;

//        设置app信息隐藏
        mViewHolder.setAppInfoVisibility(false);
//        设置广告标题
        mViewHolder.setTitle(title);
//        设置广告内容
        mViewHolder.setContent(content);
//        设置交互按钮文案
        if (!TextUtils.isEmpty(actionText)) {
            mViewHolder.setAct(actionText);
        } else {
            // Default call-to-action text, used when the creative has no action text or it is
            // empty.
            mViewHolder.setAct("查看详情");
        }
//        设置logo
        ImgLoadUtilsBridge.getBitmapGlide(getContext(), advLogo, new LoadDrawableListener() {
            @Override
            public void onSuccess(Drawable drawable) {
                ImageView adSourceImg = mViewHolder.getAdSourceImg();
                if (adSourceImg != null) {
                    adSourceImg.setImageDrawable(drawable);
                }
            }

            @Override
            public void onFail() {
//                加载失败不影响主流程
                LogUtilsBridge.writeD(TAG, "广告曝光异常，logo加载失败");
            }
        });
//        设置广告来源
        mViewHolder.setSource(appName);
//        设置图标
        ImgLoadUtilsBridge.getBitmapGlide(this.getContext(), iconUrl, new LoadDrawableListener() {
            @Override
            public void onSuccess(Drawable drawable) {
                ImageView iconView = mViewHolder.getIconView();
                if (iconView != null) {
                    iconView.setImageDrawable(drawable);
                }
            }

            @Override
            public void onFail() {
//                加载失败不影响主流程
                LogUtilsBridge.writeD(TAG, "广告图标加载失败");
            }
        });

        // With no media view in the holder, no video or large image is added at all.
        ViewGroup mediaView = mViewHolder.getMediaView();
        if (mediaView != null) {
//            视频广告素材
            if (isVideo) {
                mITanxVideoView = mITanxFeedAd.getITanxVideoView(activity);
                mediaView.addView(getVideoViewAndSetListener(mITanxVideoView));
            } else {
//              大图素材
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The image view is added to the media area only after the load succeeds; a
                    // failed load reports a show failure rather than showing an empty slot.
                    ImgLoadUtilsBridge.getBitmapGlide(this.getContext(), imageUrl, new LoadDrawableListener() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            ImageView adImgView = mViewHolder.getAdImgView(activity);
                            if (adImgView != null) {
                                adImgView.setImageDrawable(drawable);
                                mediaView.addView(adImgView);
                            }
                        }

                        @Override
                        public void onFail() {
                            doAdShowFail(String.valueOf(70031), "阿里妈妈自渲染广告曝光失败，Glide图片加载失败");
                            LogUtilsBridge.writeD(TAG, "广告曝光失败，图片加载失败");
                        }
                    });
                }
            }
        }

        ViewGroup containerView = (ViewGroup) mViewHolder.getContainerView();
        // Binding runs after the views are set up, so the SDK gets the finished wrapper together
        // with the holder's click and close views.
        setAdPlayEventListener(tanxAdView);
        viewLoadToShow(containerView);
    }

    /**
     * 视频广告的展示和视频播放的监听
     */
    private View getVideoViewAndSetListener(ITanxVideoView mITanxVideoView) {
        // Returns the SDK-created video view; player errors and general errors both become show
        // failures carrying the SDK's own code and message, while the other events are only
        // logged.
        return mITanxVideoView.getVideoAdView(new ITanxFeedVideoAdListener() {
            @Override
            public void onVideoLoad(ITanxFeedAd ad) {
                LogUtilsBridge.writeD(getLogTag(), "onVideoLoad");
            }

            @Override
            public void onVideoAdStartPlay(ITanxFeedAd ad) {
                LogUtilsBridge.writeD(getLogTag(), "onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused(ITanxFeedAd ad) {
                LogUtilsBridge.writeD(getLogTag(), "onVideoAdPaused");
            }

            @Override
            public void onVideoError(TanxPlayerError error) {
                String message = error.getMessage();
                int code = error.getCode();
                doAdShowFail(String.valueOf(code),message);
            }

            @Override
            public void onVideoComplete() {
                LogUtilsBridge.writeD(getLogTag(), "onVideoComplete");
            }

            @Override
            public void onProgressUpdate(long cur, long duration) {
                LogUtilsBridge.writeD(getLogTag(), "onProgressUpdate + ");
            }

            @Override
            public View onCustomPlayIcon() {
                // No custom play view is supplied; the same applies to the loading view below.
                return null;
            }

            @Override
            public View onCustomLoadingIcon() {
                return null;
            }

            @Override
            public void onError(TanxError error) {
                String message = error.getMessage();
                int code = error.getCode();
                doAdShowFail(String.valueOf(code),message);
            }
        });
    }

    /**
     * 设置广告加载回调
     */
    private void loadAndSetAdLoadListener(ITanxRequestLoader mITanxRequestLoader, TanxAdSlot tanxAdSlot) {
        // Sends the slot request; only onSuccess with a fully populated ad reports load success,
        // and every other path reports load failure.
        mITanxRequestLoader.request(tanxAdSlot, new ITanxRequestLoader.ITanxRequestListener<ITanxFeedAd>() {

            @Override
            public void onSuccess(List<ITanxFeedAd> list) {
                //防止网络上的广告对象为空
                if (list == null || list.isEmpty()) {
                    // Covers a null and an empty list alike; the list is put in the message so the
                    // log shows which one it was.
                    doAdLoadFailed(String.valueOf(70020), "阿里妈妈信息流自渲染广告加载成功，但是返回对象为空。list=" + list);
                    return;
                }
                // Only the first ad is used, matching the adCount of 1 requested in toLoadAd.
                mITanxFeedAd = list.get(0);
                if (mITanxFeedAd == null) {
                    doAdLoadFailed(String.valueOf(70020), "阿里妈妈信息流自渲染广告加载成功，但是返回对象为空。iTanxFeedAd=" + mITanxFeedAd);
                    return;
                }
//                判断渠道返回的对象是否为空
                if (mITanxFeedAd.getBidInfo() == null) {
                    doAdLoadFailed(String.valueOf(70020), "阿里妈妈信息流自渲染广告加载成功，但是返回对象为空。BidInfo=" + mITanxFeedAd.getBidInfo());
                    return;
                }
//              判断渠道返回的对象是否为空
                if (mITanxFeedAd.getBidInfo().getCreativeItem() == null) {
                    doAdLoadFailed(String.valueOf(70020), "阿里妈妈信息流自渲染广告加载成功，但是返回对象为空。CreativeItem=" + mITanxFeedAd.getBidInfo().getCreativeItem());
                    return;
                }
                doAdLoadSuccess();
            }

            @Override
            public void onError(TanxError error) {
                String message = error.getMessage();
                int code = error.getCode();
                doAdLoadFailed(String.valueOf(code), message);
            }

            @Override
            public void onTimeOut() {
                doAdLoadFailed(String.valueOf(70038), "阿里妈妈信息流自渲染广告请求超时");
            }
        });
    }

    private void setAdPlayEventListener(TanxAdView tanxAdView) {
        // Callbacks may arrive after destroyAd has nulled the holder, so each one passes a null
        // container rather than dereferencing it.
        mITanxFeedAd.bindFeedAdView(tanxAdView, mViewHolder.getClickViews(), mViewHolder.getCloseView(), new ITanxFeedInteractionListener() {
            @Override
            public void onAdShow(ITanxFeedAd iTanxFeedAd) {
                doAdImp(mViewHolder == null ? null : mViewHolder.getContainerView());
            }

            @Override
            public void onAdClicked(TanxAdView tanxAdView, ITanxFeedAd iTanxFeedAd) {
                doAdClick(mViewHolder == null ? null : mViewHolder.getContainerView());
            }

            @Override
            public void onAdClose() {
                doAdClose(mViewHolder == null ? null : mViewHolder.getContainerView());
            }

            @Override
            public void onAdDislike() {
                // A dislike is only logged; it does not close the ad or notify the bridge.
                LogUtilsBridge.writeD(getLogTag(), "onAdDislike");
            }
        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void toLoadAd() {
        // The loader is tied to the current activity from the base bridge.
        mITanxRequestLoader = TanxCoreSdk.getSDKManager().createRequestLoader(getActivity());
        TanxAdSlot tanxAdSlot = new TanxAdSlot.Builder()
                .adCount(1) // 请求广告个数
                .pid(getPosId())// 广告位ID
                .setFeedBackDialog(false) // 是否开启不喜欢点击反馈弹窗
                .build();

        loadAndSetAdLoadListener(mITanxRequestLoader, tanxAdSlot);
    }

    @Override
    public void toShowAd(Activity activity, ViewHolderManager.ViewHolder viewHolder) {
        createNativeAd(activity, viewHolder);
    }

    /**
     * Converts the bid price to an int price for bidding. For example, a bid price of 1500 returns
     * 1500. Any exception, such as a missing bid info, is uploaded with the raw value and returns
     * the exception default; ecpm stays 0 in that message if getBidPrice itself threw.
     */
    @Override
    public int getEcpm() {
        if (mITanxFeedAd != null) {
            long ecpm = 0;
            try {
                ecpm = mITanxFeedAd.getBidInfo().getBidPrice();
                // BigDecimal.intValue keeps only the low 32 bits, so a price above the int range
                // does not come back unchanged.
                return new BigDecimal(ecpm).intValue();
            } catch (Exception e) {
                requestErrorLogUpLoad(String.valueOf(70035), "价格返回异常，原始价格 ecpm=" + ecpm + " 异常信息=" + e);
                return getExceptionBidDefaultPrice();
            }
        } else {
            // With no ad the error is uploaded and control falls through to the null-object
            // default price below.
            requestErrorLogUpLoad(String.valueOf(70043), "价格获取异常，广告对象为空");
        }
        return getAdObjIsNullBidDefaultPrice();
    }

    @Override
    public String getRawEcpm() {
        if (mITanxFeedAd != null) {
            return String.valueOf(mITanxFeedAd.getBidInfo().getBidPrice());
        }
        return null;
    }

    @Override
    public String getAdTitle() {
        if (mITanxFeedAd == null) {
            return "";
        }
        if (mITanxFeedAd.getBidInfo() == null) {
            return "";
        }
        if (mITanxFeedAd.getBidInfo().getCreativeItem() == null) {
            return "";
        }
        return mITanxFeedAd.getBidInfo().getCreativeItem().getTitle();
    }

    @Override
    public String getAdUserName() {
        if (mITanxFeedAd == null) {
            return "";
        }
        if (mITanxFeedAd.getBidInfo() == null) {
            return "";
        }
        if (mITanxFeedAd.getBidInfo().getCreativeItem() == null) {
            return "";
        }
        return mITanxFeedAd.getBidInfo().getCreativeItem().getAdvName();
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
    public String getParentAdId() {
        if (mITanxFeedAd != null) {
            try {
                return mITanxFeedAd.getRequestId();
            } catch (Exception e) {
                return "tx_native_view" + e;
            }
        } else {
            return "tx_native_view";
        }
    }

    @Override
    public void bidSuccess(LossAdData lossAdData) {
        // Both objects are needed: the ad holds the bidding info and the loader sends the report.
        if (mITanxFeedAd == null || mITanxRequestLoader == null) {
            requestErrorLogUpLoad(String.valueOf(70016), " mITanxFeedAd=" + mITanxFeedAd + ",mITanxRequestLoader=" + mITanxRequestLoader, getErrorTypeOther());
            return;
        }
        TanxBiddingInfo biddingInfo = mITanxFeedAd.getBiddingInfo();
        biddingInfo.setBidResult(true);
        biddingInfo.setWinPrice(getPrice());
        biddingInfo.setAdPrice(getPrice());
        mITanxFeedAd.setBiddingResult(biddingInfo);
        List<ITanxFeedAd> mList = new ArrayList<>();
        mList.add(mITanxFeedAd);
        LogUtilsBridge.writeD(getLogTag(), "阿里妈妈信息流自渲染广告发起竞胜上报");
        mITanxRequestLoader.biddingResult(mList, results -> LogUtilsBridge.writeD(getLogTag(), "阿里妈妈信息流自渲染广告竞胜上报回调"));
        doBidSuccess(TXInitAdapter.getBidExtraInfo(biddingInfo));
    }

    @Override
    public void bidFail(WinAdData winAdData, boolean isStrategyAuction) {
        // For a strategy auction, nothing is reported to Tanx and the bridge is not told of the
        // loss.
        if (isStrategyAuction) {
            return;
        }
        if (mITanxFeedAd == null || mITanxRequestLoader == null) {
            requestErrorLogUpLoad(String.valueOf(70017), " mITanxFeedAd=" + mITanxFeedAd + ",mITanxRequestLoader=" + mITanxRequestLoader, getErrorTypeOther());
            return;
        }
        TanxBiddingInfo biddingInfo = mITanxFeedAd.getBiddingInfo();
        biddingInfo.setBidResult(false);
        biddingInfo.setWinPrice(winAdData.getPrice());
        biddingInfo.setAdPrice(getPrice());
        mITanxFeedAd.setBiddingResult(biddingInfo);
        List<ITanxFeedAd> mList = new ArrayList<>();
        mList.add(mITanxFeedAd);
        LogUtilsBridge.writeD(getLogTag(), "阿里妈妈信息流自渲染广告发起竞败上报");
        mITanxRequestLoader.biddingResult(mList, results -> LogUtilsBridge.writeD(getLogTag(), "阿里妈妈信息流自渲染广告竞败上报回调"));
        doBidFail(TXInitAdapter.getBidExtraInfo(biddingInfo));
    }

    @Override
    public void destroyAd() {
        if (mITanxFeedAd != null) {
            mITanxFeedAd.destroy();
            mITanxFeedAd = null;
        }
        mITanxRequestLoader = null;
        if (mViewHolder != null) {
            mViewHolder.destroy();
            mViewHolder = null;
        }

        if (mITanxVideoView != null){
            mITanxVideoView.destroy();
            mITanxVideoView = null;
        }
    }

    @Override
    public boolean isUsable() {
        return mITanxRequestLoader != null && mITanxFeedAd != null && (SystemClock.elapsedRealtime() - getStartCacheTime()) < getDefaultCacheTime();
    }
}
