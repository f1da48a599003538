// Plain stand-in for this CSJ SDK class, written for this app; no network call.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import java.util.function.BiConsumer;

public class TTAdNative {
    private final Context c;
    TTAdNative(Context c) { this.c = c; }

    public interface BannerAdListener { void onError(int c, String m); void onBannerAdLoad(TTBannerAd ad); }
    public interface RewardVideoAdListener { void onError(int c, String m); void onRewardVideoAdLoad(TTRewardVideoAd ad); void onRewardVideoCached(); }
    public interface FullScreenVideoAdListener { void onError(int c, String m); void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad); void onFullScreenVideoCached(); }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
    /**
     * Fails only for a null or empty code id, with code -1, on a later main-looper turn; otherwise
     * every load succeeds.
     */
    private static void load(AdSlot s, BiConsumer<Integer, String> e, Runnable ok) {
        post(() -> { if (s.id == null || s.id.isEmpty()) e.accept(-1, "empty code id"); else ok.run(); });
    }

    public void loadBannerAd(AdSlot s, BannerAdListener l) {
        load(s, l::onError, () -> {
            // The banner is a fixed TextView reading AD, not fetched ad content.
            TextView v = new TextView(c); v.setText("AD");
            l.onBannerAdLoad(new TTBannerAd(v));
        });
    }

    public void loadRewardVideoAd(AdSlot s, RewardVideoAdListener l) {
        load(s, l::onError, () -> { l.onRewardVideoAdLoad(new TTRewardVideoAd()); l.onRewardVideoCached(); });
    }

    public void loadFullScreenVideoAd(AdSlot s, FullScreenVideoAdListener l) {
        load(s, l::onError, () -> { l.onFullScreenVideoAdLoad(new TTFullScreenVideoAd()); l.onFullScreenVideoCached(); });
    }
}
