// Stand-in for the Tanx ad network: what a host asks for (position id and ad count).
package com.alimm.tanx.core.request;

public class TanxAdSlot {
    public final String pid;
    public final int adCount;

    private TanxAdSlot(String pid, int adCount) {
        this.pid = pid;
        this.adCount = adCount;
    }

    public static class Builder {
        private String pid;
        private int adCount = 1;

        public Builder adCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public Builder setFeedBackDialog(boolean show) {
            return this;
        }

        public TanxAdSlot build() {
            return new TanxAdSlot(pid, adCount);
        }
    }
}
