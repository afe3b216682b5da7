/*
 * Builds the extra-info maps sent with bid win and loss notices and turns a map into a JSON
 * string. For a loss at win price 500 with isSkipBelow false, the map holds winPrice 500 and
 * lossReason 1; with isSkipBelow true, lossReason is 10001.
 */
package com.kc.openset.advertisers.gdt;

import com.kc.openset.ad.base.bridge.WinAdData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The bid info that the GDT adapters send with their win and loss notices.
 */
public class GDTInitAdapter {
    // 竞败原因：出价低于胜出者
    public static final int LOSS_REASON_LOW_PRICE = 1;
    // 竞败原因：未参与比价
    public static final int LOSS_REASON_OTHER = 10001;

    public static HashMap<String, Object> getBidSuccessExtraInfo(int price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("expectCostPrice", price);
        return map;
    }

    public static Map<String, Object> getBidFailExtraInfo(boolean isSkipBelow, WinAdData winAdData) {
        Map<String, Object> map = new HashMap<>();
        map.put("winPrice", winAdData.getPrice());
        map.put("lossReason", isSkipBelow ? LOSS_REASON_OTHER : LOSS_REASON_LOW_PRICE);
        return map;
    }

    public static String getBidSendInfo(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
