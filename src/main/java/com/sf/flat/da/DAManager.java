/*
 * Routes ad requests to one IDADelegate per SDK type, held in a map built by the private
 * constructor behind a lazily created singleton. bindActivity must run before preload or play,
 * because it hands every delegate the activity and a fresh shared banner container. Init flags
 * keep each SDK's init to one call: doInit sets them directly, and preload and play set them on
 * first use for UnitySDK and MintegralSDK, but not for CSJSDK, which relies on doInit.
 */
package com.sf.flat.da;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.sf.flat.MainActivity;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class DAManager {

    private static DAManager instance;
    private FrameLayout mBannerContainer;
    /**
     * Keyed by DAConfig SDK id; only CSJSDK, UnitySDK and MintegralSDK have entries, so every
     * sdkType passed to preload or play must be one of these or get returns null.
     */
    private HashMap<Integer, IDADelegate> mMapDaDelegate;
    private boolean isUnityInit = false;
    private boolean isMinInit = false;
    private boolean isCSJInit = false;

    private DAManager() {
        mMapDaDelegate = new HashMap<>();
        mMapDaDelegate.put(DAConfig.CSJSDK, new DACSJDelegate());
        mMapDaDelegate.put(DAConfig.UnitySDK, new DAUnityDelegate());
        mMapDaDelegate.put(DAConfig.MintegralSDK, new MintegralDelegate());
    }

    public static DAManager getInstance() {
        if(instance == null) {
            instance = new DAManager();
        }
        return instance;
    }

    /**
     * sdkType values other than the three registered ones fall through the switch and nothing
     * happens.
     */
    public void doInit(Context context, int sdkType) {
        LogHelper.d("DA", "doInit"+sdkType);

        switch (sdkType) {
            case DAConfig.CSJSDK:
                if(!isCSJInit) {
                    isCSJInit = true;
                    mMapDaDelegate.get(sdkType).init(context);
                }
                break;
            case DAConfig.UnitySDK:
                if(!isUnityInit) {
                    isUnityInit = true;
                    mMapDaDelegate.get(sdkType).init(context);
                }
                break;
            case DAConfig.MintegralSDK:
                if(!isMinInit) {
                    isMinInit = true;
                    mMapDaDelegate.get(sdkType).init(context);
                }
                break;
        }
    }

    /**
     * Each call makes a new FrameLayout and rebinds all delegates to it, so the banner container
     * belongs to the latest activity.
     */
    public void bindActivity(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        DAConfig.screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        DAConfig.screenHeight = metric.heightPixels;
        mBannerContainer = new FrameLayout(activity);
        for(Map.Entry<Integer, IDADelegate> entry: mMapDaDelegate.entrySet()) {
            entry.getValue().bindActivity(activity, mBannerContainer);
        }
    }

    public void preload(int sdkType, int type, String codeId, IDaCallback callback) {
        switch (sdkType) {
            case DAConfig.CSJSDK:
                break;
            case DAConfig.UnitySDK:
                if(!isUnityInit) {
                    isUnityInit = true;
                    mMapDaDelegate.get(sdkType).init(MainActivity.getMainActivity());
                }
                break;
            case DAConfig.MintegralSDK:
                if(!isMinInit) {
                    isMinInit = true;
                    mMapDaDelegate.get(sdkType).init(MainActivity.getMainActivity());
                }
                break;
        }

        // CSJSDK is not initialized here, so doInit(context, CSJSDK) and bindActivity must have
        // run first.
        mMapDaDelegate.get(sdkType).preload(type, codeId, callback);
    }

    public void play(int sdkType, int type, String codeId, IDaCallback callback, String extraInfo) {
        switch (sdkType) {
            case DAConfig.CSJSDK:
                break;
            case DAConfig.UnitySDK:
                if(!isUnityInit) {
                    isUnityInit = true;
                    mMapDaDelegate.get(sdkType).init(MainActivity.getMainActivity());
                }
                break;
            case DAConfig.MintegralSDK:
                if(!isMinInit) {
                    isMinInit = true;
                    mMapDaDelegate.get(sdkType).init(MainActivity.getMainActivity());
                }
                break;
        }
        mMapDaDelegate.get(sdkType).play(type, codeId, callback, extraInfo);
    }

    public void closePlay() {
        for(Map.Entry<Integer, IDADelegate> entry: mMapDaDelegate.entrySet()) {
            // Every delegate is told to close, whichever SDK started playback.
            entry.getValue().closePlay();
        }
    }
}
