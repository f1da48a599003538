/*
 * Runs one logcat process that writes the device log to a time-stamped file in the log folder
 * until it is stopped.
 */
package com.sf.flat.support.utils;

import com.sf.flat.XGPathHelper;

import java.io.File;
import java.io.IOException;

/**
 * Captures the app's logcat into a file in the log folder, from startLogcat to stopLogcat.
 */
public class LogcatManager {
    private static final LogcatManager instance = new LogcatManager();
    private Process process = null;

    public static LogcatManager getInstance() {
        return instance;
    }

    public synchronized void startLogcat() {
        // A running capture makes another start do nothing; if exec fails, process stays null, so
        // a later start can try again.
        if (process != null) return;
        File file = new File(XGPathHelper.getLogPath(), "logcat_" + System.currentTimeMillis() + ".txt");
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-f", file.getAbsolutePath()});
        } catch (IOException e) {
            LogHelper.e("LogcatManager", "logcat failed: " + e);
        }
    }

    public synchronized void stopLogcat() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
