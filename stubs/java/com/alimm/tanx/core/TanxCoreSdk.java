// Stand-in for the Tanx ad network's SDK (not served, not rebuilt). Its loader fills every
// non-empty position id with one placeholder feed ad: a video ad (type 11, with action text)
// where the position id ends in "_video", else a picture ad (type 2, without action text). An
// empty position id gets an error. Images are a small solid placeholder given as a data url.
package com.alimm.tanx.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedInteractionListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxFeedVideoAdListener;
import com.alimm.tanx.core.ad.ad.feed.ITanxVideoView;
import com.alimm.tanx.core.ad.bean.BidInfo;
import com.alimm.tanx.core.ad.bean.CreativeItem;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.ad.view.TanxAdView;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TanxCoreSdk {
    private static final String IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGN4ammKFTEMLQkASbdUwUI6TT0AAAAASUVORK5CYII=";
    private static final TanxCoreSdk INSTANCE = new TanxCoreSdk();

    public static TanxCoreSdk getSDKManager() {
        return INSTANCE;
    }

    public ITanxRequestLoader createRequestLoader(Context context) {
        return new ITanxRequestLoader() {
            @Override
            public void request(TanxAdSlot adSlot, ITanxRequestListener<ITanxFeedAd> listener) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (TextUtils.isEmpty(adSlot.pid)) {
                        listener.onError(new TanxError(404, "广告位ID为空"));
                        return;
                    }
                    List<ITanxFeedAd> list = new ArrayList<>();
                    for (int i = 0; i < adSlot.adCount; i++) {
                        list.add(new FeedAd(adSlot.pid.endsWith("_video")));
                    }
                    listener.onSuccess(list);
                });
            }

            @Override
            public void biddingResult(List<ITanxFeedAd> list, OnBiddingListener listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onResult(list));
            }
        };
    }

    private static class FeedAd implements ITanxFeedAd {
        private final boolean video;
        private final String requestId = UUID.randomUUID().toString();
        private final BidInfo bidInfo;
        private TanxBiddingInfo biddingInfo = new TanxBiddingInfo();

        FeedAd(boolean video) {
            this.video = video;
            bidInfo = new BidInfo(new CreativeItem(video ? "视频广告" : "图片广告", "这是一条占位广告", "Tanx",
                    IMAGE, video ? "立即观看" : ""), 150);
        }

        @Override
        public BidInfo getBidInfo() {
            return bidInfo;
        }

        @Override
        public int getAdType() {
            return video ? 11 : 2;
        }

        @Override
        public ITanxVideoView getITanxVideoView(Context context) {
            return new ITanxVideoView() {
                @Override
                public View getVideoAdView(ITanxFeedVideoAdListener listener) {
                    TextView view = new TextView(context);
                    view.setGravity(Gravity.CENTER);
                    view.setBackgroundColor(Color.parseColor("#263238"));
                    view.setTextColor(Color.WHITE);
                    view.setMinHeight(300);
                    view.setText("视频");
                    new Handler(Looper.getMainLooper()).post(() -> listener.onVideoLoad(FeedAd.this));
                    return view;
                }

                @Override
                public void destroy() {
                }
            };
        }

        @Override
        public void bindFeedAdView(TanxAdView adView, List<View> clickViews, View closeView, ITanxFeedInteractionListener listener) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(adView, this));
            }
            closeView.setOnClickListener(v -> listener.onAdClose());
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(this));
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public TanxBiddingInfo getBiddingInfo() {
            return biddingInfo;
        }

        @Override
        public void setBiddingResult(TanxBiddingInfo biddingInfo) {
            this.biddingInfo = biddingInfo;
        }

        @Override
        public void destroy() {
        }
    }
}
