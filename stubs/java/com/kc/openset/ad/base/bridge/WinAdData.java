// Stand-in for the ad SDK: what it tells a losing adapter about the winning bid.
package com.kc.openset.ad.base.bridge;

public class WinAdData {
    private final int price;

    public WinAdData(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }
}
