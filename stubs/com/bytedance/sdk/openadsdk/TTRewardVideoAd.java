// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener l;
    private boolean shown;

    public interface RewardAdInteractionListener {
        void onAdShow(); void onAdVideoBarClick(); void onAdClose(); void onVideoComplete(); void onVideoError();
        void onRewardVerify(boolean b, int i, String s); void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener l) { this.l = l; }

    /**
     * Plays nothing and never calls onRewardVerify: show, complete and close are posted back to
     * back.
     */
    public void showRewardVideoAd(Activity a) {
        if (shown) return;
        shown = true;
        TTAdNative.post(() -> { l.onAdShow(); l.onVideoComplete(); l.onAdClose(); });
    }
}
