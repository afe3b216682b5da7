// Stand-in for the Tanx ad network: callbacks of a feed ad's video.
package com.alimm.tanx.core.ad.ad.feed;

import android.view.View;

import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.request.TanxPlayerError;

public interface ITanxFeedVideoAdListener {
    void onVideoLoad(ITanxFeedAd ad);

    void onVideoAdStartPlay(ITanxFeedAd ad);

    void onVideoAdPaused(ITanxFeedAd ad);

    void onVideoError(TanxPlayerError error);

    void onVideoComplete();

    void onProgressUpdate(long cur, long duration);

    View onCustomPlayIcon();

    View onCustomLoadingIcon();

    void onError(TanxError error);
}
