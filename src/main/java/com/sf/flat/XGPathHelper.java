/*
 * Builds the storage paths used by the downloaders and keeps the home page location in shared
 * preferences. All paths come from getDataPath: external storage/xgamecenter when a card is
 * present, otherwise a private app directory. The getters create missing directories as a side
 * effect. Download names join "gid_ver_" with the MD5 of the url, so a zip file and its unpack
 * directory differ only by ".zip". clearData wipes the stored preferences and the data
 * directories.
 */
package com.sf.flat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.IOUtils;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.MD5Util;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

public class XGPathHelper {

	public static final String BASEDIR = "xgamecenter";

	public static String getDataPath() {
		String path;

		// With a card present, data lives on shared external storage; otherwise it lives in the
		// app's private directory, which is created on demand.
		if (IOUtils.hasTFCard()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + BASEDIR + File.separator;
		} else {
			path = XFramework.getApplicationContext().getDir(BASEDIR,
					Context.MODE_PRIVATE).getAbsolutePath()
					+ File.separator;

		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getDownLoadPath() {

		StringBuilder path = new StringBuilder();
		path.append(getDataPath());
		path.append("download");
		path.append(File.separator);

		File file = new File(path.toString());

		if (!file.exists()) {
			file.mkdirs();
		}

		return path.toString();
	}

	public static String getLogPath() {

		StringBuilder path = new StringBuilder();
		path.append(getDataPath());
		path.append("fsblog");
		path.append(File.separator);

		File file = new File(path.toString());

		if (!file.exists()) {
			file.mkdirs();
		}

		return path.toString();
	}

	public static String getPreStr(int ver, int gid) {
	    // For example, gid 12 and ver 3 give "12_3_".
	    return gid + "_" + ver + "_";
    }

    public static String getFullPath(String url, int ver, int gid) {
		String basePath = getDownLoadPath();
        String name = getPreStr(ver, gid) + MD5Util.MD5(url);
		return basePath + name + ".zip";
	}

	public static String getUnzipDirPath(String url, int ver, int gid) {
        String basePath = getDownLoadPath();
        String name = getPreStr(ver, gid) + MD5Util.MD5(url);
		return basePath + name;
	}

	public static String getLocalIndexHtml(String url, int ver, int gid) {
		File f = new File(getUnzipDirPath(url, ver, gid));
		if (f.exists()) {
			// Returns the first top-level .html in listFiles order, which need not be index.html;
			// subdirectories are not searched.
			for (File child : f.listFiles()) {
				if (child.getName().endsWith(".html")) {
					return child.getAbsolutePath();
				}
			}
		}
		return null;
	}

    public static String getHomePath(String resetPath) {
		// Falls back to resetPath when no home has been stored.
		String r = MainActivity.getMainActivity().getSharedPreferences("sfhome", Context.MODE_PRIVATE).getString("homepath", resetPath);
		if (new File(r.substring(7)).exists()) return r;
		LogHelper.e("test", "home err:" + r + " reset:" + resetPath);
		return resetPath;
    }

    @SuppressLint("ApplySharedPref")
    public static void updateHome(String path) {
		// commit writes synchronously, so the new home is stored before UpdateHelper notifies
		// MainActivity.
		MainActivity.getMainActivity().getSharedPreferences("sfhome", Context.MODE_PRIVATE)
				.edit().putString("homepath", path).commit();
    }

    public static void clearData(Context context) {
		context.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE)
				.edit().clear().commit();

		context.getSharedPreferences("sfhome", Context.MODE_PRIVATE)
				.edit().clear().commit();

		// getDownLoadPath recreates the directory before it is deleted, so the call also works
		// when the directory was missing.
		FileUtils.deleteAll(new File(XGPathHelper.getDownLoadPath()));
		FileUtils.deleteAll(context.getCacheDir());
		FileUtils.deleteAll(context.getFilesDir());
    }
}
