/*
 * Thin wrappers over Android's Log: e and d log at their levels under the caller's tag, and log
 * writes at info level under "flat".
 */
package com.sf.flat.support.utils;

import android.util.Log;

public class LogHelper {
    private static final String TAG = "flat";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
