// Stand-in for the ad SDK: what it tells a winning adapter about the losers (nothing is read).
package com.kc.openset.ad.base.bridge;

public class LossAdData {
}
