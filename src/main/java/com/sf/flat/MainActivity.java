/*
 * Hosts the app's web page under a LoadingView splash and handles the activity side of sharing,
 * permissions and system bars. onCreate stacks a web view container under the loading view. The
 * first onResume asks for storage permissions or goes straight to startLoadX5Core. That either
 * builds the X5 XWebView at once or starts X5 setup with a 3-second fallback to the system
 * DWebView, and waitX5Init lets only the first of the two paths act. The chosen web view loads
 * while hidden and fakeXWebViewProgress fills the app stage. Page progress arrives through
 * updateH5Loading, and hideLogoView shows the web view and removes the splash. When a new home
 * download starts, hiding waits for its result or 10 seconds, with the shared flags guarded by
 * lock.
 */
package com.sf.flat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sf.flat.da.DAManager;
import com.sf.flat.event.Events;
import com.sf.flat.social.social.core.SocialHandler;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.LogcatManager;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MainActivity extends Activity implements QbSdk.PreInitCallback {
    public static final String TAG = "MainActivity";
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final String DEFAULT_URL = "file:///android_asset/app/index.html";
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set in onCreate and read through getMainActivity, for example by LoadingView.updateProgress
     * and safeExit.
     */
    private static MainActivity mainActivity;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    private FrameLayout frameLayout = null, webViewFrameLayout = null;
    private LoadingView mLoadingView = null;
    private XWebView xWebView = null;
    private DWebView dWebView = null;
    private boolean waitX5Init = true; // 是否仍在等待X5核心初始化
    private int MAX_WAIT_X5_TIME = 3; // X5核心初始化最长等待时间(秒)，超过这个时间就先用系统WebView
    /**
     * Stage that page progress is reported to: APP until a web view is created, then H5, then
     * SECOND after onSecondLoadStart.
     */
    private int loadingType = LoadingView.APP_LOAD_TYPE;
    /**
     * Lets only the first onResume start loading; later ones just resume the web view.
     */
    private boolean webViewInited = false;
    /**
     * hasNewHome is set once a home download starts and also switches LoadingView to the
     * three-stage weighting. isNeedWaiting stays true until the download ends or 10 seconds pass.
     */
    private boolean hasNewHome = false, isNeedWaiting = false;

    /**
     * Set when the first page load reaches 100 while a new home is expected, so the splash can be
     * hidden when the wait ends.
     */
    private boolean isCanShowHome = false;
    /**
     * Guards removal of mLoadingView against fake progress ticks, and keeps the wait flags
     * consistent across callbacks.
     */
    private Object lock = new Object();

    private void updateXWebViewProgress(int progress) {
        updateProgress(progress, LoadingView.APP_LOAD_TYPE);
    }
    private void updateProgress(int progress, int type) {
        if (mLoadingView != null) {
            // 更新进度条
            mLoadingView.updateProgress(progress, type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the first progress update, since LoadingView.updateProgress calls
        // getMainActivity().hasNewHome().
        mainActivity = this;
        hideSystemUI();
        init();
        MobclickAgent.setSessionContinueMillis(30*1000);
        PushAgent.getInstance(this).onAppStart();
        // The web view container is added before the loading view, so the
        // loading view draws on top.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(params);

        webViewFrameLayout = new FrameLayout(this);
        webViewFrameLayout.setLayoutParams(params);
        frameLayout.addView(webViewFrameLayout);
        mLoadingView = new LoadingView(this);
        frameLayout.addView(mLoadingView);

        setContentView(frameLayout);
        // App stage 1 gives a target of (int) 0.2 = 0, which does not exceed currentProgress 0, so
        // nothing is drawn yet. The bar first moves at app stage 5.
        updateXWebViewProgress(1);
    }

    /**
     * When permissions are missing, startLoadX5Core is called later from
     * onRequestPermissionsResult instead.
     */
    private void askStoragePermission() {
        if (shouldAskStoragePermission(this, PERMISSIONS_STORAGE)) {
            requestStoragePermissions(this);
        } else {
            startLoadX5Core();
        }
    }

    private void startLoadX5Core(){

        if (Utils.isDebug()) {
            LogcatManager.getInstance().startLogcat();
        }
        // 进入X5阶段, 进度10
        updateXWebViewProgress(10);

        // 加载X5核心
        if (!QbSdk.isTbsCoreInited()) {
            // This activity is the callback; onCoreInitFinished and onViewInitFinished continue
            // from here.
            QbSdk.initX5Environment(getApplicationContext(), this);
            // 如果X5核心长时间（MAX_WAIT_X5_TIME）没有初始化好，就先用系统SDK的WebView
            UIKit.postDelayed(MAX_WAIT_X5_TIME * 1000, () -> {
                // Whichever of this timeout and onViewInitFinished sees waitX5Init true first
                // clears it, so the other does nothing.
                if (waitX5Init) {
                    waitX5Init = false;
                    dloadWebView();
                }
            });
        } else {
            // 若X5核心已经加载好，直接创建XWebView
            xloadWebView();
        }
    }

    /**
     * At 100, a first-stage load with a new home pending only sets isCanShowHome, so the new home
     * can replace it; any other load hides the splash. For example, without a new home, the first
     * load reaching 100 hides the splash at once.
     */
    public void updateH5Loading(int progress) {
        updateProgress(progress, loadingType);
        if (progress == 100) {
            if (hasNewHome && loadingType == LoadingView.H5_LOAD_TYPE) {
                isCanShowHome = true;
            } else {
                hideLogoView();
            }
        }
    }

    /**
     * Relaunches the app's launch intent with a REBOOT extra, then ends the process; any error is
     * ignored and the app keeps running.
     */
    public void forceUsedX5() {
        // quit apk and reboot
        UIKit.post(() -> {
           try {
               Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               i.putExtra("REBOOT", "reboot");
               startActivity(i);
               System.exit(0);
           } catch (Throwable t) {
           }
        });
    }

    /**
     * The posted task runs under lock and shows the web view, stops the dot timer and removes the
     * splash. The null check makes repeat calls do nothing once the splash is gone.
     */
    public void hideLogoView() {
        LogHelper.e(TAG, "hideLogoView");
        UIKit.post(() -> {
            synchronized (lock) {
                if (mLoadingView == null) return;
                if (xWebView != null) {
                    xWebView.setVisibility(View.VISIBLE);
                } else if (dWebView != null) {
                    dWebView.setVisibility(View.VISIBLE);
                }

                mLoadingView.timeCancel();
                frameLayout.removeView(mLoadingView);
                mLoadingView = null;
            }
        });
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it or by back. Its retry button
     * closes it and runs the given script again. Nothing is shown once the activity is finishing.
     */
    public void onLoadErr(String js, String reason) {
        UIKit.post(() -> {
            if (!isFinishing()){
                final Dialog alertDialog = new Dialog(this, R.style.QuitDialogStyle);
                View layout = View.inflate(this, R.layout.quit_dialog, null);
                ImageView retView = layout.findViewById(R.id.retry);

                retView.setOnClickListener((v) -> {
                    alertDialog.dismiss();
                    JavaScriptSupport.get().doJavaScript(js);
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setContentView(layout);
                alertDialog.show();
                // 设置返回键不能取消
                alertDialog.setCancelable(false);
            }
        });
    }

    /**
     * Builds the system web view, which stays hidden until hideLogoView. Errors are swallowed, so
     * if creation fails, loadingType is left unchanged.
     */
    public void dloadWebView() {
        try {
            dWebView = new DWebView(this);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dWebView.setLayoutParams(viewParams);
            webViewFrameLayout.addView(dWebView);

            dWebView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(DEFAULT_URL)) {
                String url = XGPathHelper.getHomePath(DEFAULT_URL);
                dWebView.loadUrl(url);
            }
            dWebView.onResume();
            dWebView.setFocusable(true);
            fakeXWebViewProgress();
            loadingType = LoadingView.H5_LOAD_TYPE;
        } catch (Throwable t) {
        }
    }

    /**
     * These checks keep a second web view from being built. A failure drops the X5 view and falls
     * back to dloadWebView.
     */
    public void xloadWebView() {
        if (xWebView != null) {
            return;
        }
        if (dWebView != null) {
            return;
        }
        try {
            xWebView = new XWebView(this);
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            xWebView.setLayoutParams(viewParams);
            webViewFrameLayout.addView(xWebView);

            xWebView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(DEFAULT_URL)) {
                String url = XGPathHelper.getHomePath(DEFAULT_URL);
                xWebView.loadUrl(url);
            }
            xWebView.onResume();
            xWebView.setFocusable(true);
            fakeXWebViewProgress();
            loadingType = LoadingView.H5_LOAD_TYPE;
        } catch (Throwable t) {
            xWebView = null;
            dloadWebView();
        }
    }

    /**
     * Adds 1 to the app stage every 20 ms until it reaches 100 or the splash is removed. Starting
     * from 30 this takes 70 ticks, about 1.4 seconds.
     */
    private void fakeXWebViewProgress() {
        // 假进度动画，每20ms加1
        UIKit.postDelayed(20, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (null != mLoadingView) {
                        updateXWebViewProgress(mLoadingView.appPercent + 1);
                        if (mLoadingView.appPercent < 100) {
                            fakeXWebViewProgress();
                        }
                    }
                }
            }
        });
    }


    /**
     * True only for an XWebView that reports an X5 extension; false for the system web view.
     */
    public boolean isX5() {
        return xWebView != null && xWebView.getX5WebViewExtension() != null;
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the page script; the activity does not finish on its own here.
        JavaScriptSupport.get().eventBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The X5 view takes precedence when present; otherwise the system view is paused.
        if (xWebView != null) {
            xWebView.onPause();
        } else if (dWebView != null) {
            dWebView.onPause();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Hides the status and navigation bars, from API 19 in sticky immersive mode. From API 28,
     * content also extends into the display cutout. It is reapplied in onResume.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    public boolean hasNewHome() {
        return hasNewHome;
    }

    /**
     * Opens a 10-second window. If it closes while isNeedWaiting is still true and the first load
     * is done, the splash is hidden. A success or failure before then clears isNeedWaiting, so the
     * timeout does nothing.
     */
    public void onStartDownloadHome() {
        hasNewHome = true;
        isNeedWaiting = true;
        UIKit.postDelayed(10000, () -> {
           synchronized (lock) {
               if (isNeedWaiting) {
                   isNeedWaiting = false;
                   if (isCanShowHome) {
                       hideLogoView();
                   }
               }

           }
        });
    }

    /**
     * The wait is closed under lock, then the web view reloads the home page through
     * restartCommon.
     */
    public void onHomeDownloadSuccess(String path) {
        synchronized (lock) {
            isNeedWaiting = false;
        }
        UIKit.post(() -> {
           restartCommon(path);
        });
    }

    /**
     * Hides the splash at once only if the first load already finished; isCanShowHome is set only
     * by updateH5Loading.
     */
    public void onHomeDownloadFail() {
        synchronized (lock) {
            isNeedWaiting = false;
            if (isCanShowHome) {
                hideLogoView();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!webViewInited) {
            webViewInited = true;
            if (shouldAskStoragePermission(this, PERMISSIONS_STORAGE)) {
                // We don't have permission so prompt the user
                askStoragePermission();
            } else {
                startLoadX5Core();
            }
            DAManager.getInstance().bindActivity(this);
        } else {
            hideSystemUI();
            if (xWebView != null) {
                xWebView.onResume();
            } else if (dWebView != null) {
                dWebView.onResume();
            }
            if (Utils.isSocial) {
                // 分享未回调时，返回失败结果
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SocialHandler.answer(false);
                    }
                }, 200);
            }
        }
        MobclickAgent.onResume(this);
    }

    /**
     * Prefers the X5 view and does nothing if no web view exists yet.
     */
    public void loadURLCommon(String url) {
        if (xWebView != null) {
            xWebView.loadUrl(url);
        } else if (dWebView != null) {
            dWebView.loadUrl(url);
        }
    }


    /**
     * Acts only while the splash is still shown and before the second stage. The web view restarts
     * on the home path built from DEFAULT_URL.
     */
    public void restartCommon(String path) {
        LogHelper.e("","restartCommon");
        synchronized (lock) {
            if (mLoadingView == null) {
                return;
            }
            if (loadingType != LoadingView.H5_LOAD_TYPE && loadingType != LoadingView.APP_LOAD_TYPE) {
                return;
            }
            if (xWebView != null) {
                xWebView.restart(XGPathHelper.getHomePath(DEFAULT_URL));
            } else if (dWebView != null) {
                dWebView.restart(XGPathHelper.getHomePath(DEFAULT_URL));
            }
        }
    }
    /**
     * Later page progress goes to the second stage, which also counts the first stage as 100.
     */
    public void onSecondLoadStart() {
        loadingType = LoadingView.SECOND_H5_LOAD_TYPE;
    }

    @Override
    public void onCoreInitFinished() {
        // 进入H5阶段, 进度20
        updateXWebViewProgress(20);
    }

    /**
     * Runs whether or not X5 succeeded. If the timeout has not already chosen the system view,
     * progress moves to 30 and the X5 view is tried; xloadWebView falls back if that throws.
     */
    @Override
    public void onViewInitFinished(boolean success) {
        if (waitX5Init) {
            waitX5Init = false;
            updateXWebViewProgress(30);
            UIKit.post(() -> {
                // 用x5内核
                xloadWebView();
            });
        }
    }


    /**
     * Below API 23 permissions are granted at install, so this returns false. Otherwise it returns
     * true if any listed permission is not granted, and any exception also yields false.
     */
    public static boolean shouldAskStoragePermission(Activity activity, String[] permissions) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                ArrayList<String> permissionStatus = new ArrayList<>();

                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionStatus.add(permission);
                    }
                }

                if (permissionStatus.size() > 0) { // 有权限需要获取
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Loading continues whether or not the user granted the permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            startLoadX5Core();
        }
    }

    /**
     * Request code that ties the gallery pick to onActivityResult.
     */
    private static final int SHARE_REQ = 1000;
    public void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SHARE_REQ);
    }

    /**
     * A picked image is decoded and shared with the stored event's callback; type 1 and type 2
     * choose the two share calls. Other types or decode errors send nothing, and SocialHandler
     * sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SHARE_REQ) {
                if (data != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        if (event != null && bitmap != null) {
                            if (event.type == 1) {
                                JavaScriptSupport.get().getSocialJSDelegate().wxShareImageImpl(bitmap, event.callback);
                            } else if (event.type == 2) {
                                JavaScriptSupport.get().getSocialJSDelegate().wxShareImageTimeLine(bitmap, event.callback);
                            }
                        }
                    } catch (Throwable t) {}
                }
            }
        }
        SocialHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SocialHandler.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Latest share request from the bus, kept until the gallery returns.
     */
    private Events.WXShareEvent event = null;
    private Disposable shareEvents;

    /**
     * Bus events are delivered on the main thread, and a share event is stored and opens the
     * gallery. The subscription is disposed in onDestroy.
     */
    private void init() {
       shareEvents = RxBus.getInstance().toObservable().subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe((o) -> {
                   if (o instanceof Events.WXShareEvent) {
                       event = (Events.WXShareEvent) o;
                       launchGallery();
                   }
               });
    }



    /**
     * Finishes the activity held in mainActivity and sets the X5 status to 0, both in one posted
     * task.
     */
    public static void safeExit() {
        UIKit.post(() -> {
            MainActivity.getMainActivity().finish();
            XFramework.setX5Status(0);
        });
    }

    /**
     * Starts this activity with no transition animation.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogcatManager.getInstance().stopLogcat();
        shareEvents.dispose();
    }
}
