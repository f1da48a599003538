// Plain stand-in for this Unity Ads class, written for this app; no network call.
package com.unity3d.services.banners;

import android.view.View;

public interface IUnityBannerListener {
    void onUnityBannerLoaded(String id, View view);
    void onUnityBannerUnloaded(String id);
    void onUnityBannerShow(String id);
    void onUnityBannerClick(String id);
    void onUnityBannerHide(String id);
    void onUnityBannerError(String msg);
}
