// Stand-in for the Tanx ad network: the bid of a loaded ad, with its creative.
package com.alimm.tanx.core.ad.bean;

public class BidInfo {
    private final CreativeItem creativeItem;
    private final long bidPrice;

    public BidInfo(CreativeItem creativeItem, long bidPrice) {
        this.creativeItem = creativeItem;
        this.bidPrice = bidPrice;
    }

    public CreativeItem getCreativeItem() {
        return creativeItem;
    }

    public long getBidPrice() {
        return bidPrice;
    }
}
