// Stand-in for the Tanx ad network: show, click and close callbacks of a bound feed ad.
package com.alimm.tanx.core.ad.ad.feed;

import com.alimm.tanx.core.ad.view.TanxAdView;

public interface ITanxFeedInteractionListener {
    void onAdShow(ITanxFeedAd ad);

    void onAdClicked(TanxAdView adView, ITanxFeedAd ad);

    void onAdClose();

    void onAdDislike();
}
