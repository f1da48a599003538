package com.sf.flat.support.utils;

/**
 * Runs work on the main thread, whatever thread asks.
 */
public class UIKit {
    public static void post(Runnable r) {
        XFramework.getMainHandler().post(r);
    }

    public static void postDelayed(long delayMillis, Runnable r) {
        XFramework.getMainHandler().postDelayed(r, delayMillis);
    }
}
