// Stand-in for the Tanx ad network: the video part of a feed ad.
package com.alimm.tanx.core.ad.ad.feed;

import android.view.View;

public interface ITanxVideoView {
    View getVideoAdView(ITanxFeedVideoAdListener listener);

    void destroy();
}
