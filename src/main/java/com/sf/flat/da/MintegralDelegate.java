/*
 * Loads and plays Mintegral rewarded and interstitial videos for callers of the delegate
 * interface. Each kind keeps its own SDK handler, unit id, callback, timeout Handler and auto-play
 * flag, and one listener per kind turns SDK events into callback calls. preload loads through the
 * handler; play shows at once when the handler is ready, and otherwise sets auto-play, arms a ten
 * second timeout and loads, so either the load-success event cancels the timeout and shows the
 * video or the timeout answers the callback. Handlers are built with the activity from
 * bindActivity, so bindActivity has to run before preload or play.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;

import java.util.Map;

public class MintegralDelegate implements IDADelegate {

    /**
     * Rebuilt whenever a different unit id is requested, so only one rewarded unit is held at a
     * time; the interstitial handler below follows the same rule.
     */
    private MTGRewardVideoHandler mMTGRewardVideoHandler;

    private MTGInterstitialVideoHandler mMtgInterstitialVideoHandler;

    /**
     * Unit id of the current handler; auto-play after a load shows this unit.
     */
    private String rewardunitId = "";

    private String fullunitId = "";

    /**
     * Each is answered by its own listener; close and show-fail events clear it, while load events
     * leave it set.
     */
    private IDaCallback rewardcallback;

    private IDaCallback fullcallback;

    private Activity mActivity;

    /**
     * Main-looper Handler that is non-null only while a timeout from MTGShowRewardVideo is
     * pending; load success, load failure and the timeout itself clear it.
     */
    private Handler rewardHandler;

    private Handler fullHandler;

    /**
     * Set when play has to wait for a load; the next load-success event shows the video and clears
     * it.
     */
    private boolean autoPlayfull;

    private boolean autoPlayreward;


    @Override
    public void init(Context context) {
        // The app id and key are read under the keys minAppId and minAppKey and turned into the
        // SDK configuration map before init.
        LogHelper.d("DA", "Mintegral init");
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> mapConfiguration =
        sdk.getMTGConfigurationMap(Utils.getString(context, "minAppId"), Utils.getString(context, "minAppKey"));
        sdk.init(mapConfiguration, context);
    }

    @Override
    public void bindActivity(Activity activity, ViewGroup container) {
        // Only the activity is kept; the container is unused because banner types are rejected.
        mActivity = activity;
    }


    @Override
    public void preload(int type, String unitId, IDaCallback callback) {

        // The callback is stored per kind before loading, since the listeners answer the stored
        // field; any other type fails at once with "not support".
        switch (type) {
            case DAConfig.DaTypeRewardVideo:
            case DAConfig.DaTypeRewardVideoLandscape:
                rewardcallback = callback;
                MTGPreloadRewardVideo(unitId);
                break;
            case DAConfig.DaTypeFullVideo:
            case DAConfig.DaTypeFullVideoLandscape:
                fullcallback = callback;
                MTGPreloadFullVideo(unitId);
                break;


            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    @Override
    public void play(int type, String unitId, IDaCallback callback, String extra) {
        // Both flags are reset so a flag left by an earlier unanswered play cannot make a later
        // preload's success start a video.
        autoPlayfull = false;
        autoPlayreward = false;
        switch (type) {
            case DAConfig.DaTypeRewardVideo:
            case DAConfig.DaTypeRewardVideoLandscape:
                rewardcallback = callback;
                MTGShowRewardVideo(unitId);
                break;
            case DAConfig.DaTypeFullVideo:
            case DAConfig.DaTypeFullVideoLandscape:
                fullcallback = callback;
                MTGShowFullVideo(unitId);
                break;
            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    @Override
    public void closePlay() {

    }

    /**
     * RewardVideo adListener
     */
    private RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            // Reports load success, cancels any pending timeout, then shows the video if play was
            // waiting on this load. Example: play at 0 s finds nothing ready, the load succeeds at
            // 3 s, so the timer is removed before it fires and the video shows; the callback stays
            // set for the show and close events.
            LogHelper.d("minte", "mRewardVideoListener onVideoLoadSuccess");
            if (rewardcallback != null) {
                rewardcallback.onLoadSuccess();
            }
            if (rewardHandler != null) {
                rewardHandler.removeCallbacksAndMessages(null);
                rewardHandler = null;
            }
            if (autoPlayreward) {
                autoPlayreward = false;
                MTGShowRewardVideo(rewardunitId);
            }
        }

        @Override
        public void onLoadSuccess(String unitId) {
            LogHelper.d("minte", "mRewardVideoListener onLoadSuccess");
        }

        @Override
        public void onVideoLoadFail(String msg) {
            LogHelper.d("minte", "mRewardVideoListener onVideoLoadFail" + msg);
            // Cancels the timeout and fails the callback without clearing it; auto-play is reset
            // only when a callback is present.
            if (rewardHandler != null) {
                rewardHandler.removeCallbacksAndMessages(null);
                rewardHandler = null;
            }
            if (rewardcallback != null) {
                rewardcallback.onLoadFail(msg);
                autoPlayreward= false;
            }
        }

        @Override
        public void onAdShow() {
            LogHelper.d("minte", "mRewardVideoListener onAdShow");
            // Start is reported without clearing the callback, which the close event still needs.
            if (rewardcallback != null) {
                rewardcallback.onStartPlay();
            }
        }

        @Override
        public void onAdClose(boolean rewardInfo, String msg, float rewardAmount) {
            LogHelper.d("minte", "mRewardVideoListener onAdClose:" + rewardInfo);
            if (rewardcallback != null) {
                // A true rewardInfo answers onClose(2) and false answers onClose(3); the callback
                // is then cleared so the play is answered only once.
                if (rewardInfo) {
                    rewardcallback.onClose(2, "");
                }else {
                    rewardcallback.onClose(3, "");
                }
                rewardcallback = null;
            }
        }

        @Override
        public void onShowFail(String msg) {
            LogHelper.d("minte", "mRewardVideoListener onShowFail:" + msg);
            // A failed show answers onClose(0) and clears the callback.
            if (rewardcallback != null) {
                rewardcallback.onClose(0, "");
                rewardcallback = null;
            }
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            if (rewardcallback != null) {
                rewardcallback.onClick();
            }
        }

        // Completion and end-card events are not forwarded to the callback.
        @Override
        public void onVideoComplete(String unitId) {
        }

        @Override
        public void onEndcardShow(String unitId) {
        }
    };

    /**
     * InterstitialVideo adListener
     */
    private InterstitialVideoListener mInterstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(String unitId) {
            LogHelper.d("minte", "mInterstitialVideoListener onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            // Same order as the rewarded listener: report success, cancel the timeout, then
            // auto-play the stored interstitial unit.
            LogHelper.d("minte", "mInterstitialVideoListener onVideoLoadSuccess");
            if (fullcallback != null) {
                fullcallback.onLoadSuccess();
            }
            if (fullHandler != null) {
                fullHandler.removeCallbacksAndMessages(null);
                fullHandler = null;
            }
            if (autoPlayfull) {
                autoPlayfull =false;
                MTGShowFullVideo(fullunitId);
            }
        }

        @Override
        public void onVideoLoadFail(String msg) {
            LogHelper.d("minte", "mInterstitialVideoListener onVideoLoadFail" + msg);
            // A message containing "unit is loading" is ignored entirely, so the running load, the
            // pending timeout and auto-play all stay in place and that load's own result decides
            // the outcome.
            if (msg.contains("unit is loading")) {
                return;
            }
            LogHelper.d("minte", "onVideoLoadFail start" + msg);
            if (fullHandler != null) {
                fullHandler.removeCallbacksAndMessages(null);
                fullHandler = null;
            }
            if (fullcallback != null) {
                fullcallback.onLoadFail(msg);
                autoPlayfull= false;
            }
        }

        @Override
        public void onAdShow() {
            LogHelper.d("minte", "mInterstitialVideoListener onAdShow");
            if (fullcallback != null) {
                fullcallback.onStartPlay();
            }
        }

        @Override
        public void onAdClose(boolean rewardInfo) {
            LogHelper.d("minte", "mInterstitialVideoListener onAdClose:" + rewardInfo);
            if (fullcallback != null) {
                // A true rewardInfo answers onClose(2) and false answers onClose(3), after which
                // the callback is cleared.
                if (rewardInfo) {
                    fullcallback.onClose(2, "");
                } else {
                    fullcallback.onClose(3, "");
                }
                fullcallback = null;
            }
        }

        @Override
        public void onShowFail(String msg) {
            LogHelper.d("minte", "mInterstitialVideoListener onShowFail:" + msg);
            if (fullcallback != null) {
                fullcallback.onClose(0, "");
                fullcallback = null;
            }
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            if (fullcallback != null) {
                fullcallback.onClick();
            }
        }

        @Override
        public void onVideoComplete(String unitId) {
        }

        @Override
        public void onEndcardShow(String unitId) {
        }
    };

    /**
     * Preload the Reward video ad data
     */
    private void MTGPreloadRewardVideo(final String unitId) {

        LogHelper.d("minte", "mRewardVideoListener MTGPreloadRewardVideo");
        // A handler wired to the rewarded listener is built when none exists or the unit id
        // differs from the held one; otherwise the held handler and any video it has cached are
        // reused.
        if (mMTGRewardVideoHandler == null || !rewardunitId.equals(unitId)) {
            rewardunitId = unitId;
            // pass your activity as parameter
            mMTGRewardVideoHandler = new MTGRewardVideoHandler(mActivity, unitId);
            // set RewardVideoListener to monitor the events of the video
            mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
        }
        // Loads only when nothing is cached; a cached video is reported as loaded straight away,
        // which relies on rewardcallback having been set by preload or play.
        if (!mMTGRewardVideoHandler.isReady()) {
            mMTGRewardVideoHandler.load();
        } else {
            // 已经有视频缓存，不需要加载
            rewardcallback.onLoadSuccess();
        }
    }

    /**
     * Shows at once when the held handler is ready. Otherwise it sets auto-play, arms one 10000 ms
     * timer on the main looper and loads; if no load success arrives within those 10 s, the timer
     * answers onClose(5) and clears the callback and auto-play, so a later load success no longer
     * starts the video.
     */
    private void MTGShowRewardVideo(final String unitId) {
        if (mMTGRewardVideoHandler != null
                && mMTGRewardVideoHandler.isReady()) {
            LogHelper.d("minte", "mRewardVideoListener MTGShowRewardVideo");
            mMTGRewardVideoHandler.show("1");
        } else {
            autoPlayreward = true;
            // The null check keeps repeated plays from stacking timers, so the first timer's
            // deadline stands.
            if (rewardHandler == null) {
                rewardHandler = new Handler(Looper.getMainLooper());
                rewardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("minte", "mRewardVideoListener postDelayed");
                        if (rewardcallback != null) {
                            rewardcallback.onClose(5, "");
                            rewardcallback = null;
                            autoPlayreward = false;
                        }
                        rewardHandler = null;
                    }
                }, 10000L);
            }
            // Goes through preload so the handler is created or swapped for this unit before
            // loading.
            MTGPreloadRewardVideo(unitId);

        }
    }

    /**
     * Preload the Interstitial video ad data
     */
    private void MTGPreloadFullVideo(final String unitId) {
        LogHelper.d("minte", "InterstitialVideoListener MTGPreloadFullVideo");
        // Same reuse rule as the rewarded handler: rebuilt only when missing or when the unit id
        // changes.
        if (mMtgInterstitialVideoHandler == null || !fullunitId.equals(unitId)) {
            fullunitId = unitId;
            mMtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(mActivity, unitId);
            mMtgInterstitialVideoHandler.setInterstitialVideoListener(mInterstitialVideoListener);
        }
        // A cached video is reported at once, which relies on fullcallback having been set by
        // preload or play.
        if (!mMtgInterstitialVideoHandler.isReady()) {
            mMtgInterstitialVideoHandler.load();
        } else {
            // 已经缓存，不需要加载
            fullcallback.onLoadSuccess();
        }
    }

    /**
     * Same flow as the rewarded show: immediate show when ready, or else auto-play, one pending 10
     * s timeout that answers onClose(5), and a load.
     */
    private void MTGShowFullVideo(final String unitId) {
        if (mMtgInterstitialVideoHandler != null && mMtgInterstitialVideoHandler.isReady()) {
            LogHelper.d("minte", "mInterstitialVideoListener MTGShowFullVideo");
            mMtgInterstitialVideoHandler.show();
        } else {
            autoPlayfull = true;
            if (fullHandler == null) {
                fullHandler = new Handler(Looper.getMainLooper());
                fullHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("minte", "mInterstitialVideoListener postDelayed");
                        if (fullcallback != null) {
                            fullcallback.onClose(5, "");
                            fullcallback = null;
                            autoPlayfull = false;
                        }
                        fullHandler = null;
                    }
                }, 10000L);
            }
            MTGPreloadFullVideo(unitId);
        }
    }
}
