// Plain stand-in for this Unity Ads class, written for this app; no network call.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String id);
    void onUnityAdsStart(String id);
    void onUnityAdsFinish(String id, UnityAds.FinishState result);
    void onUnityAdsError(UnityAds.UnityAdsError error, String msg);
}
