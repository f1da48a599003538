package com.sf.flat.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Utils {
    /** A share to WeChat is under way. */
    public static boolean isSocial = false;
    /** The page's share callback has had its answer. */
    public static boolean isSocialCB = false;
    private static String callback = null;

    public static String getCallback() {
        return callback;
    }

    public static void setCallback(String callback) {
        Utils.callback = callback;
    }

    public static boolean isDebug() {
        return (XFramework.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The app's configuration value for key: the string resource of that name, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
