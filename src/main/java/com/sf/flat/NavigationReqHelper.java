/*
 * Resolves a game id and version to a local page address and reports it to a JavaScript callback.
 * navi tries three sources in turn: a bundled asset copy, an already unpacked download, and
 * finally a new zip download. When the download finishes, onFinished unpacks the zip and finish
 * builds the JSON reply. One shared instance holds the current download task, which stop cancels
 * and getDownloadPercent reads. Every failure path ends in finish with null, so the callback then
 * receives an empty string.
 */
package com.sf.flat;

import com.sf.flat.http.DownloadService;
import com.sf.flat.http.DownloadTaskDefinition;
import com.sf.flat.http.DownloadTaskStatus;
import com.sf.flat.http.IDownloadTask;
import com.sf.flat.http.server.SimpleFileServer;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.StringHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;
import com.sf.flat.support.utils.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationReqHelper {

    /**
     * Single shared instance returned by get, so downloadTask is shared by all callers and each
     * new download replaces the reference to the previous task.
     */
    private static NavigationReqHelper navigationReqHelper = new NavigationReqHelper();

    private DownloadService downloadService = new DownloadService();
    private IDownloadTask downloadTask = null;

    public static NavigationReqHelper get() {
        return navigationReqHelper;
    }

    public void navi(final String url, final String callback, int gid, int ver) {

        if (XFramework.hasGame(ver, gid)) {
            String r = "file:///android_asset/" + ver + "_" + gid + "/index.html";
            // Posted rather than called directly, so the callback runs on the UI thread in every
            // branch, as it does for the download listener, which uses the main handler.
            UIKit.post(() -> {
                finish(r, callback, ver);
            });
            return;
        }

        // Non-null only when the unpack directory for this url, ver and gid exists and holds an
        // .html file, so an earlier finished download is reused without any network access.
        String localIndexHtml = XGPathHelper.getLocalIndexHtml(url, ver, gid);
        if (localIndexHtml != null) {
            UIKit.post(() -> {
                finish(localIndexHtml, callback, ver);
            });
            return;
        }

        downloadGame(url, callback, ver, gid);
    }

    private void downloadGame(final String url, String callback, int ver, int gid) {
        try {
            if (StringHelper.isEmptyContent(url)) {
                onError(callback, ver);
                return;
            }

            // The name is download dir + "gid_ver_" + MD5 of url + ".zip"; for example gid 5 and
            // ver 1 give 5_1_<md5>.zip.
            final String realSavePath = XGPathHelper.getFullPath(url, ver, gid);
            File saveFile = new File(realSavePath);
            LogHelper.log("++ downloadGame" + XGPathHelper.getPreStr(ver, gid));

            // The prefix passed here is only the gid and an underscore, for example "5_", unlike
            // the "gid_ver_" prefix used by UpdateHelper.
            FileUtils.deleteOther(saveFile.getParentFile(), realSavePath, gid + "_");

            DownloadTaskDefinition def = new DownloadTaskDefinition(
                    url, saveFile, (task, status, progress) -> {
                // Finished triggers unpacking and Progressing only logs. The Error and Canceled
                // checks read the task's own status rather than the status argument.
                if (status == DownloadTaskStatus.Started) {

                } else if (status == DownloadTaskStatus.Finished) {
                    LogHelper.log("-- downloadGame" + XGPathHelper.getPreStr(ver, gid));
                    onFinished(saveFile, url, callback, ver, gid);
                } else if (task.getStatus() == DownloadTaskStatus.Error ||
                        task.getStatus() == DownloadTaskStatus.Canceled) {
                    LogHelper.log("-- err downloadGame" + XGPathHelper.getPreStr(ver, gid));
                    onError(callback, ver);
                } else if (status == DownloadTaskStatus.Progressing) {
                    LogHelper.log("downloadGame" + XGPathHelper.getPreStr(ver, gid) +
                            " progress:" + progress + "%");
                }
            }, XFramework.getMainHandler());

            def.setParameter("@RESUME", true);
            downloadTask = this.downloadService.createTask(def, true);
            // A null task means no listener will ever fire, so the callback is answered with
            // failure right away.
            if (downloadTask == null) {
                onError(callback, ver);
            }
        } catch (Throwable ignore) {
            // Any exception while preparing the task also answers the callback with failure
            // instead of reaching navi's caller.
            onError(callback, ver);
        }
    }

    public void stop() {
        try {
            if (downloadTask != null) {
                downloadTask.stop();
            }
            // The reference is cleared even when the task was already null, so a second stop call
            // does nothing.
            downloadTask = null;
        } catch (Throwable ignore) {
        }
    }

    private void finish(String retUrl, String callback, int ver) {
        if (retUrl == null) {
            JavaScriptSupport.get().doJavaScript(callback, "");
        } else {
            try {
                JSONObject r = new JSONObject();
                r.put("url", ver == 0 ? "file://" + retUrl : "http://localhost:" + SimpleFileServer.getInstance().getListeningPort() + "/" + retUrl);
                // If building the JSON throws, the exception is swallowed and the callback is not
                // called.
                JavaScriptSupport.get().doJavaScript(callback, r.toString());

            } catch (JSONException ignore) {
            }
        }
    }

    private void onError(String callback, int ver) {
        finish(null, callback, ver);
    }

    private void onFinished(File downloadZip, String url, String callback, int ver, int gid) {
        // This is the zip path without ".zip", so navi's later lookup through getLocalIndexHtml
        // finds the same directory.
        String dir = XGPathHelper.getUnzipDirPath(url, ver, gid);
        try {
            //清理解压目录
            FileUtils.deleteAll(new File(dir));

            // Because the directory was cleared first, no file left from an earlier unpack can be
            // picked as the .html entry.
            ZipUtil.unZipFile(downloadZip.getAbsolutePath(), dir);
        } catch (IOException e) {
            finish(null, callback, ver);
            return;
        }

        // The .html is looked up again; if the archive has none at its top level, finish receives
        // null and the callback gets an empty string.
        finish(XGPathHelper.getLocalIndexHtml(url, ver, gid), callback, ver);
    }

    public int getDownloadPercent() {
        int percent;
        long totalSize, currentSize;
        totalSize = downloadTask.getTotalSize();
        currentSize = downloadTask.getCurrentSize();
        // A size of -1 or 0 returns 0, which also avoids dividing by zero when the total is 0.
        if (totalSize == -1 || totalSize == 0 || currentSize == -1
                || currentSize == 0) {
            percent = 0;
        } else {
            // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
            percent = (int) (currentSize * 100 / totalSize);
        }
        // Clamped to the range 0 to 100 in case the current size exceeds the total.
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        return percent;
    }

}
