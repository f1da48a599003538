// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTBannerAd {
    private final View v;
    TTBannerAd(View v) { this.v = v; }
    public interface AdInteractionListener { void onAdShow(View v, int t); void onAdClicked(View v, int t); }

    public View getBannerView() { return v; }
    public void setSlideIntervalTime(int ms) {}
    public void setBannerInteractionListener(AdInteractionListener l) { TTAdNative.post(() -> l.onAdShow(v, 0)); }
}
