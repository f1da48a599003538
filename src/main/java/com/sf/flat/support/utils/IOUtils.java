package com.sf.flat.support.utils;

import android.os.Environment;

public class IOUtils {
    /** Whether external storage (the T card) is mounted and writable. */
    public static boolean hasTFCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
