package com.sf.flat.support.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class XFramework {
    private static Application application;
    private static Handler mainHandler;
    /** 0 not known yet, 1 the X5 core loaded, 2 it failed and the system web view is used. */
    private static int x5Status = 0;
    private static boolean usedX5 = false;
    private static String umToken = null;

    public static void initialize(Application app) {
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void setX5Status(int status) {
        x5Status = status;
    }

    public static int getX5Status() {
        return x5Status;
    }

    public static void setUsedX5() {
        usedX5 = true;
    }

    public static void setUmToken(String token) {
        umToken = token;
    }

    /** A random id made on first use and kept in the app's prefs. */
    public static String getDeviceUUID() {
        SharedPreferences sp = application.getSharedPreferences("xframework", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    /** Whether the game is bundled in the assets as ver_gid/index.html. */
    public static boolean hasGame(int ver, int gid) {
        try (InputStream in = application.getAssets().open(ver + "_" + gid + "/index.html")) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
