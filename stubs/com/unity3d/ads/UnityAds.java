// Plain stand-in for this Unity Ads class, written for this app; no network call.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { SHOW_ERROR }
    public enum PlacementState { READY, NOT_AVAILABLE, NOT_INITIALIZED, WAITING }

    private static IUnityAdsListener l;
    private static boolean init;
    private static final Set<String> shown = new HashSet<>();

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * The game id and test flag are ignored, and the listener is stored before init flips on the
     * next main-looper turn.
     */
    public static void initialize(Activity a, String id, IUnityAdsListener x, boolean test) {
        l = x;
        post(() -> init = true);
    }

    /**
     * Any non-empty placement is READY once initialized, except while its show is running, when it
     * reports WAITING.
     */
    public static PlacementState getPlacementState(String p) {
        return !init ? PlacementState.NOT_INITIALIZED : p == null || p.isEmpty() ? PlacementState.NOT_AVAILABLE
                : shown.contains(p) ? PlacementState.WAITING : PlacementState.READY;
    }
    public static boolean isReady(String p) { return getPlacementState(p) == PlacementState.READY; }

    public static void show(Activity a, String p) {
        if (!isReady(p)) { post(() -> l.onUnityAdsError(UnityAdsError.SHOW_ERROR, p)); return; }
        shown.add(p);
        post(() -> {
            l.onUnityAdsStart(p); l.onUnityAdsFinish(p, FinishState.COMPLETED);
            // Posted again so the placement returns to READY one looper turn after the finish
            // callback.
            post(() -> { shown.remove(p); l.onUnityAdsReady(p); });
        });
    }
}
