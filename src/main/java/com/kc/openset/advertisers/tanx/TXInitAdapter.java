package com.kc.openset.advertisers.tanx;

import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bid info that the Tanx adapters report after a win or loss notice.
 */
public class TXInitAdapter {
    /**
     * Example output: {"bidResult":true,"winPrice":300,"adPrice":300}. If building the JSON
     * throws, the result is an empty string.
     */
    public static String getBidExtraInfo(TanxBiddingInfo biddingInfo) {
        try {
            return new JSONObject()
                    .put("bidResult", biddingInfo.isBidResult())
                    .put("winPrice", biddingInfo.getWinPrice())
                    .put("adPrice", biddingInfo.getAdPrice())
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
