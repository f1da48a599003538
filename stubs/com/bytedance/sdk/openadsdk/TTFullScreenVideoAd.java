// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener l;
    private boolean shown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow(); void onAdVideoBarClick(); void onAdClose(); void onVideoComplete(); void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) { this.l = l; }

    public void showFullScreenVideoAd(Activity a) {
        if (shown) return;
        shown = true;
        TTAdNative.post(() -> { l.onAdShow(); l.onVideoComplete(); l.onAdClose(); });
    }
}
