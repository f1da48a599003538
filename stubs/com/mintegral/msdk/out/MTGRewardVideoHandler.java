// Plain stand-in for this Mintegral SDK class, written for this app; no network call.
// loadMillis: simulated load time (ms); a test may raise it to play a slow network.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    public static long loadMillis = 300;
    private final Handler h = new Handler(Looper.getMainLooper());
    private final String u;
    private RewardVideoListener l;
    private boolean loading, ready;

    public MTGRewardVideoHandler(Activity a, String unitId) { u = unitId; }
    public void setRewardVideoListener(RewardVideoListener l) { this.l = l; }
    public boolean isReady() { return ready; }

    public void load() {
        if (loading) return;
        loading = true;
        h.postDelayed(() -> {
            loading = false;
            if (u == null || u.isEmpty()) { l.onVideoLoadFail("empty unit id"); return; }
            ready = true; l.onLoadSuccess(u); l.onVideoLoadSuccess(u);
        }, loadMillis);
    }

    public void show(String rewardId) {
        if (!ready) return;
        ready = false;
        h.post(() -> { l.onAdShow(); l.onVideoComplete(u); l.onAdClose(true, "", 1); });
    }
}
