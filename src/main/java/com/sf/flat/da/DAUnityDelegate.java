/*
 * Plays Unity rewarded and full-screen video placements and shows Unity banners for callers of the
 * delegate interface. init casts its context to an Activity, registers a banner listener and
 * starts the SDK; bindActivity only keeps the banner container, which must be set before a banner
 * is shown. play stores the caller's callback in one shared field that the SDK listeners answer
 * once and then clear, so a newer play replaces a callback that has not yet been answered. Banners
 * reach the screen through showBannerView, which moves the container onto the activity's content
 * view and puts the loaded banner inside it.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import org.json.JSONException;
import org.json.JSONObject;

public class DAUnityDelegate implements IDADelegate {


    /**
     * Passed unchanged to UnityAds.initialize as its test-mode argument.
     */
    private boolean testMode = false;
    /**
     * Read once, when the delegate is constructed, from the application context under the key
     * unityAppId, so the framework's application context must already be available at that point.
     */
    private String unityGameID = Utils.getString(XFramework.getApplicationContext(), "unityAppId");
    /**
     * Holder for the banner; it is detached from its parent and re-added to the activity content
     * on each show, and detached again on hide, click, unload and close.
     */
    private ViewGroup mBannerContainer;
    private Activity mActivity;
    /**
     * Last banner delivered by the SDK; while non-null, a banner play reuses it instead of
     * loading. Only the unload event and closePlay clear it.
     */
    private View bannerView;
    /**
     * Set only by play; preload answers its own callback directly and never touches this field.
     */
    private IDaCallback daCallback = null;
    /**
     * Written by each banner play and read by showBannerView, so a reused banner is placed by the
     * latest play's value, not the one it was loaded with.
     */
    private int pos = 1;  // 0 = bottom, otherwise top
    /**
     * Set by closePlay and cleared at the start of each banner load; while set, showBannerView
     * adds nothing, so a banner that finishes loading after closePlay stays off screen.
     */
    private boolean isClose = false;


    @Override
    public void init(Context context) {

        LogHelper.d("unityad", "unityad init");
        // Throws ClassCastException unless the context is an Activity; this activity is the one
        // used to show videos, load banners and add the banner container.
        mActivity = (Activity) context;
        UnityAdsListener adsListener = new UnityAdsListener();
        // Set through a static call, so this one listener receives the events of every
        // UnityBanners load made afterwards.
        UnityBanners.setBannerListener(new UnityBannerListener());
        UnityAds.initialize(mActivity, unityGameID, adsListener, testMode);
    }

    @Override
    public void bindActivity(Activity activity, ViewGroup container) {
        // The activity argument is ignored; the activity used everywhere comes from init.
        mBannerContainer = container;
    }


    @Override
    public void preload(int type, String unitId, IDaCallback callback) {
        // Makes no SDK call: success is reported at once, and readiness is only checked when play
        // reaches UnityShowAd.
        LogHelper.d("unityad", "PRELOAD-SUCCESS");
        callback.onLoadSuccess();
    }

    @Override
    public void play(int type, String unitId, IDaCallback callback, String extra) {

        // Stored before the type check, so even an unsupported type replaces a callback still
        // waiting on an earlier play.
        daCallback = callback;
        // Rewarded and full-screen types take the same path, with the unit id used as the Unity
        // placement id.
        switch (type) {
            case DAConfig.DaTypeRewardVideo:
            case DAConfig.DaTypeRewardVideoLandscape:
                UnityShowAd(unitId);
                break;
            case DAConfig.DaTypeFullVideo:
            case DAConfig.DaTypeFullVideoLandscape:
                UnityShowAd(unitId);
                break;
            // A banner needs a JSON extra with a numeric "pos". A null extra loads nothing and leaves
            // the callback uncalled; a missing or non-numeric key fails it.
            case DAConfig.DaTypeBanner:
                if (extra != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        // Example: an extra of {"pos": 0} loads at BOTTOM_CENTER and shows with
                        // bottom gravity; {"pos": 1} or any other integer gives the top position.
                        pos = jsonObject.getInt("pos");
                        UnityLoadBanner(unitId, pos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onLoadFail(e.getMessage());
                    }
                }
                break;
            default:
                callback.onLoadFail("not support");
                break;
        }
    }

    @Override
    public void closePlay() {
        isClose = true;
        bannerView = null;
        if (mBannerContainer != null) {
            if (mBannerContainer.getChildCount() != 0) {
                mBannerContainer.removeAllViews();
            }
            if (mBannerContainer.getParent() != null) {
                ((ViewGroup) (mBannerContainer.getParent())).removeView(mBannerContainer);
            }
        }
        // Runs after the container is emptied; bannerView is already null, so the next banner play
        // starts a fresh load.
        UnityBanners.destroy();
    }


    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            LogHelper.d("unityad", "onUnityAdsReady:" + placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            LogHelper.d("unityad", "onUnityAdsStart:" + placementId);
            // Start is reported without clearing the callback, because the finish event still has
            // to answer it.
            if (daCallback != null) {
                daCallback.onStartPlay();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            LogHelper.d("unityad", "onUnityAdsFinish:" + placementId);
            // COMPLETED answers onClose(2), SKIPPED onClose(3) and ERROR onClose(0); each clears
            // the callback so a play is answered only once.
            if (result == UnityAds.FinishState.COMPLETED) {
                if (daCallback != null) {
                    daCallback.onClose(2, "");
                    daCallback = null;
                }
            } else if (result == UnityAds.FinishState.SKIPPED) {
                if (daCallback != null) {
                    daCallback.onClose(3, "");
                    daCallback = null;
                }
            } else if (result == UnityAds.FinishState.ERROR) {
                if (daCallback != null) {
                    daCallback.onClose(0, "");
                    daCallback = null;
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Only logs; the pending callback is neither answered nor cleared here.
            LogHelper.d("unityad", "onUnityAdsError" + message);
        }
    }

    private class UnityBannerListener implements IUnityBannerListener {

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            LogHelper.d("unityad", "onUnityBannerLoaded:" + placementId);
            // Kept so later banner plays can show it without a new load; it is shown now unless
            // closePlay ran after the load started.
            bannerView = view;
            showBannerView();

        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            LogHelper.d("unityad", "onUnityBannerUnloaded:" + placementId);
            // With the view cleared, the next banner play loads again instead of reusing it.
            bannerView = null;
            if (mBannerContainer != null) {
                if (mBannerContainer.getChildCount() != 0) {
                    mBannerContainer.removeAllViews();
                }
                if (mBannerContainer.getParent() != null) {
                    ((ViewGroup) (mBannerContainer.getParent())).removeView(mBannerContainer);
                }
            }
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            LogHelper.d("unityad", "onUnityBannerShow:" + placementId);
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            LogHelper.d("unityad", "onUnityBannerClick:" + placementId);
            // A click takes the banner off screen but leaves bannerView set, so a later banner
            // play shows it again until unload or closePlay clears it.
            if (mBannerContainer != null) {
                if (mBannerContainer.getChildCount() != 0) {
                    mBannerContainer.removeAllViews();
                }
                if (mBannerContainer.getParent() != null) {
                    ((ViewGroup) (mBannerContainer.getParent())).removeView(mBannerContainer);
                }
            }
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            LogHelper.d("unityad", "onUnityBannerHide:" + placementId);
            // Takes the container off screen but keeps bannerView, the same as a click.
            if (mBannerContainer != null) {
                if (mBannerContainer.getChildCount() != 0) {
                    mBannerContainer.removeAllViews();
                }
                if (mBannerContainer.getParent() != null) {
                    ((ViewGroup) (mBannerContainer.getParent())).removeView(mBannerContainer);
                }
            }
        }

        @Override
        public void onUnityBannerError(String message) {
            LogHelper.d("unityad", "onUnityBannerError:" + message);
            // Fails whichever callback play stored last, which may belong to a video play if one
            // came after the banner request.
            if (daCallback != null) {
                daCallback.onLoadFail( message);
                daCallback = null;
            }
        }
    }

    /**
     * The position goes to the SDK only on a fresh load; the parameter holds the same value play
     * has just stored in the field.
     */
    private void UnityLoadBanner(String unitId, int pos) {
        isClose = false;
        // While a banner is held, this call loads nothing and shows the held banner again.
        if (bannerView == null) {
            // Example: pos 0 gives BOTTOM_CENTER; pos 1 or -3 gives TOP_CENTER.
            if (pos == 0) {
                UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            } else {
                UnityBanners.setBannerPosition(BannerPosition.TOP_CENTER);
            }
            UnityBanners.loadBanner(mActivity, unitId);
        } else {
            showBannerView();
        }
    }

    /**
     * Used by the loaded event and for a held banner. The container is first detached from any
     * parent, since Android refuses to add a view that already has one, then added to the activity
     * content at full width, wrapped height and the gravity from pos, and only then given the
     * banner as its single child.
     */
    private void showBannerView() {
        if (isClose) {
            return;
        }
        if (bannerView == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (pos == 0) {
            layoutParams.gravity = Gravity.BOTTOM;
        } else {
            layoutParams.gravity = Gravity.TOP;
        }
        if (mBannerContainer != null) {
            if (mBannerContainer.getChildCount() != 0) {
                mBannerContainer.removeAllViews();
            }
            if (mBannerContainer.getParent() != null) {
                ((ViewGroup) (mBannerContainer.getParent())).removeView(mBannerContainer);
            }
        }

        // Needs the container supplied by bindActivity.
        mActivity.addContentView(mBannerContainer, layoutParams);
        if (mBannerContainer != null) {
            if (mBannerContainer.getChildCount() != 0) {
                mBannerContainer.removeAllViews();
            }
            mBannerContainer.addView(bannerView);
        }
        // A banner play is answered with onClose(2, "load success") once the view is on screen,
        // and the callback is then cleared.
        if (daCallback != null) {
            daCallback.onClose(2, "load success");
            daCallback = null;
        }
    }

    /**
     * Shows only a placement the SDK already reports ready; otherwise it logs the placement state
     * and fails the stored callback with an empty message, with no load or retry.
     */
    private void UnityShowAd(String placementId) {
        LogHelper.d("unityad", "placementId" + placementId);
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(mActivity, placementId);
        } else {
            LogHelper.d("unityad", "getPlacementState" + UnityAds.getPlacementState(placementId));
            if (daCallback != null) {
                daCallback.onLoadFail("");
                daCallback = null;
            }
        }
    }
}
