// Plain stand-in for this Mintegral SDK class, written for this app; no network call.
// loadMillis: simulated load time (ms); a test may raise it to play a slow network.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGInterstitialVideoHandler {
    public static long loadMillis = 300;
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String u;
    private InterstitialVideoListener l;
    private boolean loading, ready;

    public MTGInterstitialVideoHandler(Activity a, String unitId) { u = unitId; }
    public void setInterstitialVideoListener(InterstitialVideoListener l) { this.l = l; }
    public boolean isReady() { return ready; }

    public void load() {
        if (loading) { h.post(() -> l.onVideoLoadFail("current unit is loading")); return; }
        loading = true;
        h.postDelayed(() -> {
            loading = false;
            if (u == null || u.isEmpty()) { l.onVideoLoadFail("empty unit id"); return; }
            ready = true; l.onLoadSuccess(u); l.onVideoLoadSuccess(u);
        }, loadMillis);
    }

    public void show() {
        if (!ready) return;
        ready = false;
        h.post(() -> { l.onAdShow(); l.onVideoComplete(u); l.onAdClose(true); });
    }
}
