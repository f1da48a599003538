// Plain stand-in for this Mintegral SDK class, written for this app; no network call.
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess(String id);
    void onVideoLoadSuccess(String id);
    void onVideoLoadFail(String msg);
    void onAdShow();
    void onAdClose(boolean completed);
    void onShowFail(String msg);
    void onVideoAdClicked(String id);
    void onVideoComplete(String id);
    void onEndcardShow(String id);
}
