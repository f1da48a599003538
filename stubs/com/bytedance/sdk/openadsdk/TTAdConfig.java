// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

/**
 * Every builder setter here ignores its argument and build returns an empty config.
 */
public class TTAdConfig {
    public static class Builder {
        public Builder appId(String s) { return this; }
        public Builder useTextureView(boolean b) { return this; }
        public Builder appName(String s) { return this; }
        public Builder titleBarTheme(int t) { return this; }
        public Builder allowShowNotify(boolean b) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean b) { return this; }
        public Builder debug(boolean b) { return this; }
        public Builder directDownloadNetworkType(int... t) { return this; }
        public Builder supportMultiProcess(boolean b) { return this; }
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
