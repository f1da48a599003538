// Plain stand-in for this Unity Ads class, written for this app; no network call.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {
    private static IUnityBannerListener l;
    private static String id;
    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void setBannerListener(IUnityBannerListener x) { l = x; }
    /**
     * The position is ignored here.
     */
    public static void setBannerPosition(BannerPosition p) {}

    public static void loadBanner(Activity a, String p) {
        post(() -> {
            // Only a null or empty placement id fails, and every load also reports show at once.
            if (p == null || p.isEmpty()) { l.onUnityBannerError("empty placement id"); return; }
            id = p;
            TextView v = new TextView(a); v.setText("AD");
            l.onUnityBannerLoaded(p, v);
            l.onUnityBannerShow(p);
        });
    }

    public static void destroy() {
        String p = id; id = null;
        if (p != null) post(() -> l.onUnityBannerUnloaded(p));
    }
}
