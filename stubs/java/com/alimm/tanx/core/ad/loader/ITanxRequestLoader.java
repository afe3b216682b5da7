// Stand-in for the Tanx ad network: requests feed ads and takes bidding results.
package com.alimm.tanx.core.ad.loader;

import com.alimm.tanx.core.ad.ad.feed.ITanxFeedAd;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;

import java.util.List;

public interface ITanxRequestLoader {
    interface ITanxRequestListener<T> {
        void onSuccess(List<T> list);

        void onError(TanxError error);

        void onTimeOut();
    }

    interface OnBiddingListener {
        void onResult(List<ITanxFeedAd> results);
    }

    void request(TanxAdSlot adSlot, ITanxRequestListener<ITanxFeedAd> listener);

    void biddingResult(List<ITanxFeedAd> list, OnBiddingListener listener);
}
