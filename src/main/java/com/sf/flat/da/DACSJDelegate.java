/*
 * Drives the openadsdk ad SDK for banners and for portrait or landscape reward and full-screen
 * videos. init configures the SDK, and bindActivity must follow before any preload or play, since
 * it stores the activity and banner container and creates the TTAdNative used by every request.
 * Video ads are kept one per kind in mttRewardVideoAd and mttFullVideoAd: preload fills the slot,
 * play shows and empties it, or, when empty, loads with bPlay true and shows on arrival. Banners
 * load only on play, into the shared container that closePlay and click handling detach.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONException;
import org.json.JSONObject;

public class DACSJDelegate implements IDADelegate {
    /**
     * Created in bindActivity and used for every ad request.
     */
    private TTAdNative mTTAdNative;
    /**
     * At most one loaded reward ad waiting to be shown; a second preload overwrites it and play
     * clears it after showing.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private TTFullScreenVideoAd mttFullVideoAd;

    private Activity mActivity;
    private ViewGroup mBannerContainer;
    /**
     * Set by closePlay and cleared at the start of each banner load, so a banner that arrives
     * after closePlay is dropped.
     */
    private boolean isClose = false;

    /**
     * Detaches and empties the shared container, re-attaches it to the activity's content with the
     * chosen gravity, then requests a banner whose view is added when it arrives.
     */
    private void CSJLoadBanner(String codeId, int imagewidth, int imageheight, int interval_time, boolean show_close, int gravity, IDaCallback callback) {
        //创建联盟广告请求类AdSlot,具体参数含义参考文档
        isClose = false;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // gravity 0 pins the banner to the bottom; any other value, such as 1, pins it to the top.
        if(gravity == 0) {
            params.gravity = Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.TOP;
        }
        if (mBannerContainer != null) {
            if (mBannerContainer.getChildCount() != 0) {
                mBannerContainer.removeAllViews();
            }
            // The container may still be attached from an earlier banner; removing it first avoids
            // adding a view that already has a parent, which addContentView would reject.
            if (mBannerContainer.getParent() != null) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);//每次加载Banner前，需要将之前的Banner清理掉
            }
        }
        // Needs mActivity from bindActivity.
        mActivity.addContentView(mBannerContainer, params);
        // imagewidth and imageheight come from the "iw" and "ih" keys of play's extraInfo.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(imagewidth, imageheight).build();

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // The failure goes to onLoadFail and the container is removed, so no empty banner
                // area stays attached.
                callback.onLoadFail(message);

                if (mBannerContainer != null) {
                    if (mBannerContainer.getChildCount() != 0) {
                        mBannerContainer.removeAllViews();
                    }
                    if (mBannerContainer.getParent() != null) {
                        ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
                    }
                }
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                // closePlay was called while this request was in flight, so the result is
                // discarded.
                if(isClose) {
                    return;
                }
                if (ttBannerAd == null) {
                    return;
                }
                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    return;
                }
                // The slide interval is accepted only between 30 and 120 seconds and converted to
                // milliseconds, e.g. 45 becomes 45000; outside that range no interval is set.
                if (interval_time >= 30 && interval_time <= 120) {
                    ttBannerAd.setSlideIntervalTime(interval_time * 1000);
                }
                if (mBannerContainer != null) {
                    if (mBannerContainer.getChildCount() != 0) {
                        mBannerContainer.removeAllViews();
                    }
                    mBannerContainer.addView(bannerView);
                }
                // A successful banner load is reported through onClose with code 2, the same code
                // videos use for a completed playback.
                callback.onClose(2, "load success");
                // With show_close true, a click on the banner removes it and detaches the
                // container; with false, no interaction listener is set.
                if(show_close) {
                    ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                            if (mBannerContainer != null) {
                                if (mBannerContainer.getChildCount() != 0) {
                                    mBannerContainer.removeAllViews();
                                }
                                if (mBannerContainer.getParent() != null) {
                                    ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void CSJPreloadRewardVideo(String codeId, int orientation, IDaCallback callback, boolean bPlay) {
        // Requests an ad sized to the screen from DAConfig, tagged with the device UUID from
        // XFramework as user ID.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(DAConfig.screenWidth, DAConfig.screenHeight).setUserID(XFramework.getDeviceUUID()).setOrientation(orientation).build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                LogHelper.d("DA", "rewardVideoAd load err code:"+code+" msg:" + message);
                callback.onLoadFail(message);
            }

            @Override
            public void onRewardVideoCached() {
                LogHelper.d("DA", "fullVideoAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                LogHelper.d("DA", "rewardVideoAd load");
                // Storing the ad before onLoadSuccess lets a play triggered from that callback
                // find it; with bPlay true it is shown right away.
                mttRewardVideoAd = ttRewardVideoAd;
                callback.onLoadSuccess();
                if(bPlay) {
                    CSJPlayRewardVideo(codeId, orientation, callback);
                }
            }

        });
    }

    /**
     * Shows the stored ad once and clears the slot, so the next play triggers a new load; with no
     * stored ad it loads one with bPlay true, which calls back here to show it.
     */
    private void CSJPlayRewardVideo(String codeId, int orientation, IDaCallback callback) {
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                // Per-playback flags read by onAdClose to choose the close code.
                boolean bComplete = false;
                boolean bCancel = false;

                @Override
                public void onAdShow() {
                    callback.onStartPlay();
                    LogHelper.d("DA", "rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    LogHelper.d("DA", "rewardVideoAd bar click");
                    callback.onClick();
                }

                @Override
                public void onAdClose() {
                    // Close code is 3 if skipped, else 2 if the video completed, else 0; if both
                    // flags are set, 3 wins because bCancel is checked first.
                    callback.onClose(bCancel?3:bComplete?2:0, "");
                    LogHelper.d("DA", "rewardVideoAd close bComplete:"+bComplete);
                }

                @Override
                public void onVideoComplete() {
                    bComplete = true;
                    LogHelper.d("DA", "rewardVideoAd complete");
                }

                @Override
                public void onVideoError() {
                    // A playback error reports close code 0 straight away.
                    callback.onClose(0, "onVideoError");
                    LogHelper.d("DA", "rewardVideoAd error");
                }

                @Override
                public void onRewardVerify(boolean verified, int amount, String name) {
                    LogHelper.d("DA", "verify:"+verified+" amount:"+amount+ " name:"+name);
                }

                @Override
                public void onSkippedVideo() {
                    bCancel   = true;
                    Log.e("DA", "rewardVideoAd onSkippedVideo");
                }
            });
            mttRewardVideoAd.showRewardVideoAd(mActivity);
            mttRewardVideoAd = null;
        } else {
            CSJPreloadRewardVideo(codeId, orientation, callback, true);
        }
    }

    /**
     * Same flow as CSJPreloadRewardVideo but for full-screen video, without a user ID on the
     * request.
     */
    private void CSJPreloadFullVideo(String codeID, int orientation, IDaCallback callback, boolean bPlay) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeID).setSupportDeepLink(true).setImageAcceptedSize(DAConfig.screenWidth, DAConfig.screenHeight).setOrientation(orientation).build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogHelper.d("DA", "fullVideoAd load err code:"+code+" msg:" + message);
                callback.onLoadFail(message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogHelper.d("DA", "fullVideoAd loaded");
                mttFullVideoAd = ttFullScreenVideoAd;
                callback.onLoadSuccess();
                if(bPlay) {
                    CSJPlayFullVideo(codeID, orientation, callback);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                LogHelper.d("DA", "fullVideoAd onFullScreenVideoCached");
            }
        });
    }

    /**
     * Mirrors CSJPlayRewardVideo: show once and clear, or load and show on arrival; close codes
     * follow the same 3, 2, 0 rule, and there is no separate error callback here.
     */
    private void CSJPlayFullVideo(String codeID, int orientation, IDaCallback callback) {
        if (mttFullVideoAd != null) {
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                boolean bComplete = false;
                boolean bCancel = false;

                @Override
                public void onAdShow() {
                    LogHelper.d("DA", "fullVideoAd onAdShow");
                    callback.onStartPlay();
                }

                @Override
                public void onAdVideoBarClick() {
                    LogHelper.d("DA", "fullVideoAd onAdVideoBarClick");
                    callback.onClick();
                }

                @Override
                public void onAdClose() {
                    LogHelper.d("DA", "fullVideoAd onAdClose");
                    callback.onClose(bCancel?3:bComplete?2:0, "");
                }

                @Override
                public void onVideoComplete() {
                    bComplete = true;
                    LogHelper.d("DA", "fullVideoAd onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    bCancel = true;
                    LogHelper.d("DA", "fullVideoAd onSkippedVideo");
                }
            });
            mttFullVideoAd.showFullScreenVideoAd(mActivity);
            mttFullVideoAd = null;
        } else {
            CSJPreloadFullVideo(codeID, orientation, callback, true);
        }
    }

    @Override
    public void init(Context context) {
        LogHelper.d("DA", "CSJ init");
        // 穿山甲
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(Utils.getString(context, "csjAppId"))
                .useTextureView(false)
                .appName(Utils.getString(context, "csjAppName"))
                .titleBarTheme(1)
                .allowShowNotify(false)
                .allowShowPageWhenScreenLock(false)
                .debug(false)
                .directDownloadNetworkType(4, 1)
                .supportMultiProcess(false).build());
    }

    @Override
    public void bindActivity(Activity mActivity, ViewGroup mBannerContainer) {
        this.mActivity = mActivity;
        this.mBannerContainer = mBannerContainer;
        // Permission request and TTAdNative creation both need the activity, so video and banner
        // loads only work after this call.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(mActivity);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
    }

    @Override
    public void preload(int type, String codeID, IDaCallback callback) {
        // Orientation follows the type: DaTypeRewardVideo and DaTypeFullVideo use VERTICAL, the
        // Landscape variants HORIZONTAL. Banner preload does nothing because banners are fetched
        // only in play.
        switch (type) {
            case DAConfig.DaTypeBanner:
                break;
            case DAConfig.DaTypeRewardVideo:
                CSJPreloadRewardVideo(codeID, TTAdConstant.VERTICAL, callback, false);
                break;
            case DAConfig.DaTypeFullVideo:
                CSJPreloadFullVideo(codeID, TTAdConstant.VERTICAL, callback, false);
                break;
            case DAConfig.DaTypeRewardVideoLandscape:
                CSJPreloadRewardVideo(codeID, TTAdConstant.HORIZONTAL, callback, false);
                break;
            case DAConfig.DaTypeFullVideoLandscape:
                CSJPreloadFullVideo(codeID, TTAdConstant.HORIZONTAL, callback, false);
                break;
            // Unknown types fail at once through onLoadFail.
            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    @Override
    public void play(int type, String codeId, IDaCallback callback, String extraInfo) {
        switch (type) {
            case DAConfig.DaTypeBanner:
                // extraInfo must be a JSON object with int keys "iw", "ih", "it", "pos" and
                // boolean "ce"; a missing or mistyped key ends in onLoadFail with the exception
                // message. For example {"iw":600,"ih":90,"it":60,"ce":true,"pos":0} asks for a
                // 600x90 bottom banner with a 60 s slide interval. A null extraInfo does nothing
                // and calls no callback.
                if(extraInfo != null) {
                    try {
                        JSONObject params = new JSONObject(extraInfo);
                        int imageW = params.getInt("iw");
                        int imageH = params.getInt("ih");
                        int interval = params.getInt("it");
                        boolean show_close = params.getBoolean("ce");
                        int gravity = params.getInt("pos");
                        CSJLoadBanner(codeId, imageW, imageH, interval, show_close, gravity, callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onLoadFail(e.getMessage());
                    }
                }
                break;
            case DAConfig.DaTypeRewardVideo:
                CSJPlayRewardVideo(codeId, TTAdConstant.VERTICAL,  callback);
                break;
            case DAConfig.DaTypeFullVideo:
                CSJPlayFullVideo(codeId, TTAdConstant.VERTICAL,  callback);
                break;
            case DAConfig.DaTypeRewardVideoLandscape:
                CSJPlayRewardVideo(codeId, TTAdConstant.HORIZONTAL,  callback);
                break;
            case DAConfig.DaTypeFullVideoLandscape:
                CSJPlayFullVideo(codeId, TTAdConstant.HORIZONTAL,  callback);
                break;
            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    @Override
    public void closePlay() {
        // Only banners are affected: the flag drops a banner still loading and the container is
        // detached; a video already showing is left alone.
        isClose = true;
        if (mBannerContainer != null) {
            if (mBannerContainer.getChildCount() != 0) {
                mBannerContainer.removeAllViews();
            }
            if (mBannerContainer.getParent() != null) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
            }
        }
    }
}
