/*
 * Extracts each entry of a zip file on disk into a target folder. Folder entries are created, and
 * file entries are streamed through FileUtils.copy.
 */
package com.sf.flat.support.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /** Unpacks the zip at zipPath into the folder dir. */
    public static void unZipFile(String zipPath, String dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                File target = new File(dir, e.getName());
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come with no folder entry before it, so its parent folders are
                // made here first.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    FileUtils.copy(zip, out);
                }
            }
        }
    }
}
