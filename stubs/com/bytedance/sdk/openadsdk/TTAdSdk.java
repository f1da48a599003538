// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static void init(Context c, TTAdConfig config) {}
    public static TTAdManager getAdManager() { return new TTAdManager(); }
    public static class TTAdManager {
        public void requestPermissionIfNecessary(Context c) {}
        public TTAdNative createAdNative(Context c) { return new TTAdNative(c); }
    }
}
