package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** Deletes a file, or a folder with all it holds. */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes what dir holds under a name that starts with prefix, except keepPath and what starts with it
     * (such as its partial download).
     */
    public static void deleteOther(File dir, String keepPath, String prefix) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(prefix) && !child.getPath().startsWith(keepPath)) {
                deleteAll(child);
            }
        }
    }

    /** Copies the folder src, with all it holds, into dst. */
    public static void copyDir(File src, File dst) throws IOException {
        File[] children = src.listFiles();
        if (children == null) throw new IOException("not a folder: " + src);
        if (!dst.isDirectory() && !dst.mkdirs()) throw new IOException("can't make " + dst);
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                copyDir(child, target);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
