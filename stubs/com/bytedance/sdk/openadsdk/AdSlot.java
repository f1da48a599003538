// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String id;

    public static class Builder {
        private final AdSlot s = new AdSlot();
        public Builder setCodeId(String id) { s.id = id; return this; }
        public Builder setSupportDeepLink(boolean b) { return this; }
        public Builder setImageAcceptedSize(int w, int h) { return this; }
        public Builder setUserID(String id) { return this; }
        public Builder setOrientation(int o) { return this; }
        public AdSlot build() { return s; }
    }
}
