/*
 * Application class that sets up shared services before any activity runs. attachBaseContext
 * initializes XFramework and installs MultiDex. onCreate then sets a WebView data directory for
 * secondary processes and starts the local file server. It also starts X5 initialization and
 * configures social sharing, analytics, push and tracking from values read through
 * Utils.getString. X5 status begins at 0 and is set to 1 or 2 by onViewInitFinished.
 */
package com.sf.flat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;
import com.sf.flat.da.DAManager;
import com.sf.flat.http.server.SimpleFileServer;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class XApp extends Application implements QbSdk.PreInitCallback {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate of any component, so XFramework has the
        // application from the start.
        XFramework.initialize(this);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9, one WebView data directory cannot be shared by several processes, so
            // this runs only on those versions.
            webviewSetPath(this);
        }
        SimpleFileServer.init();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // setUsedX5 is called only below Android 9.
            XFramework.setUsedX5();
        }

        // Status 0 stays until onViewInitFinished reports the result of the X5 load.
        XFramework.setX5Status(0);
        QbSdk.initX5Environment(getApplicationContext(), this);

        SocialConfig.Builder config = new SocialConfig.Builder()
                .setQqAppId(Utils.getString(this, "qqAppId"))
                .setWxAppId(Utils.getString(this, "wxAppId"))
                .setWbAppId(Utils.getString(this, "wbAppId"),
                        "https://api.weibo.com/oauth2/default.html")
                .build();
        SocialConfig.init(getApplicationContext(), config);

        UMConfigure.init(
                getApplicationContext(), Utils.getString(this, "umengAppId"),
                Utils.getString(this, "channel"),
                UMConfigure.DEVICE_TYPE_PHONE, Utils.getString(this, "umengSecret"));

        DAManager.getInstance().doInit(getApplicationContext(), 1);

        //push
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        //注册推送服务 每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogHelper.d("fsb push", "注册成功：deviceToken：-------->  " + deviceToken);
                // The device token is stored in XFramework for later use by other code.
                XFramework.setUmToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogHelper.d("fsb push", "注册失败：-------->  " + "s:" + s + "," + "s1:" + s1);
            }
        });
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // A custom action click is only logged.
                LogHelper.d("fsb push", "click" + uMessage.custom);
            }
        });

        Tracking.initWithKeyAndChannelId(getApplicationContext(), Utils.getString(this, "trackingKey")
                , Utils.getString(this, "channel"));
        ReYunConst.DebugMode = false;
    }

    @Override
    public void onCoreInitFinished() {

    }

    @Override
    public void onViewInitFinished(boolean success) {
        //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
        if (success) {
            // 1 means X5 loaded; 2 means the system WebView is used instead.
            XFramework.setX5Status(1);
        } else {
            XFramework.setX5Status(2);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public void webviewSetPath(Context context) {
        // Checked again because this method is public and could be called directly on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            // The main process, whose name equals the package name, keeps the default directory;
            // every other process uses its own process name as the suffix.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public String getProcessName(Context context) {
        // Returns null if the context is null or no running process matches this pid.
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
