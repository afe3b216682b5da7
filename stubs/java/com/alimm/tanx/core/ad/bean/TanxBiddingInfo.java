// Stand-in for the Tanx ad network: the bidding result that a host reports for an ad.
package com.alimm.tanx.core.ad.bean;

public class TanxBiddingInfo {
    private boolean bidResult;
    private long winPrice;
    private long adPrice;

    public boolean isBidResult() {
        return bidResult;
    }

    public void setBidResult(boolean bidResult) {
        this.bidResult = bidResult;
    }

    public long getWinPrice() {
        return winPrice;
    }

    public void setWinPrice(long winPrice) {
        this.winPrice = winPrice;
    }

    public long getAdPrice() {
        return adPrice;
    }

    public void setAdPrice(long adPrice) {
        this.adPrice = adPrice;
    }
}
