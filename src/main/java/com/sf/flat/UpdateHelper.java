/*
 * Downloads either a zip package or an apk, one request at a time, and reports the result to a
 * JavaScript callback and to MainActivity. start saves the request in public fields and calls
 * download. download reuses a file already at the save path or starts a task whose main-thread
 * listener calls onSuccess or onError. For type "1", onSuccess opens the package installer.
 * Otherwise it unpacks the zip; for gid 0 it saves the page as the new home, and for other gids it
 * replies with a local server URL. isRunning drops new start calls until a success or error path
 * resets it.
 */
package com.sf.flat;

import android.content.Intent;
import android.net.Uri;

import com.sf.flat.http.DownloadService;
import com.sf.flat.http.DownloadTaskDefinition;
import com.sf.flat.http.DownloadTaskStatus;
import com.sf.flat.http.IDownloadTask;
import com.sf.flat.http.server.SimpleFileServer;
import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.StringHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;
import com.sf.flat.support.utils.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

    private static UpdateHelper updateHelper = new UpdateHelper();

    private DownloadService downloadService = new DownloadService();
    private IDownloadTask downloadTask = null;
    /**
     * True only after download() has created a new task, and reset when onSuccess or onError
     * finishes.
     */
    public boolean isRunning = false;
    public String type; // 0 zip 1 apk
    public int ver, gid;
    public String url;
    public String callback;

    public static UpdateHelper get() {
        return updateHelper;
    }

    public void start(String type, String url, int gid, String callback, int ver) {
        // A request made while another is running is dropped without any callback.
        if (isRunning) return;

        this.type = type;
        this.url = url;
        this.callback = callback;
        this.ver = ver;
        this.gid = gid;
        // download returns true only for a newly created task; when the file already exists it
        // returns false, so isRunning is false while the posted onSuccess is still pending.
        isRunning = download();
    }

    private void onError() {
        // The failure reply is the JSON {"r":"fail"}, and MainActivity is told the home download
        // failed whatever the gid is.
        JavaScriptSupport.get().doJavaScript(callback, "{\"r\":\"fail\"}");
        isRunning = false;
        MainActivity.getMainActivity().onHomeDownloadFail();
    }

    private void onSuccess(File downloadFile) {
        // Only the exact string "1" takes the apk path; any other type is unpacked as a zip.
        if (type.equals("1")) {
            UIKit.post(() -> {
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri packageUri = Uri.fromFile(downloadFile);
                // The installer intent carries the apk MIME type and a NEW_TASK flag, and it is
                // started on the UI thread.
                install.setDataAndType(packageUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.getMainActivity().startActivity(install);
            });
            isRunning = false;
            return;
        }

        String dir = XGPathHelper.getUnzipDirPath(url, ver, gid);
        try {
            //清理目录
            FileUtils.deleteAll(new File(dir));

            ZipUtil.unZipFile(downloadFile.getAbsolutePath(), dir);
        } catch (IOException e) {
            onError();
            return;
        }

        String localIndexHtml = XGPathHelper.getLocalIndexHtml(url, ver, gid);
        if (localIndexHtml == null) {
            // With no .html in the unpacked directory the callback gets an empty string, and
            // MainActivity is not notified.
            JavaScriptSupport.get().doJavaScript(callback, "");
        } else {
            try {
                JSONObject r = new JSONObject();
                r.put("r", "ok");
                r.put("url", "file://" + localIndexHtml);

                // For gid 0 no JavaScript reply is sent. The file URL is saved through updateHome
                // so getHomePath returns it later, and MainActivity receives the new home URL.
                if (gid == 0) {
                    String homeUrl = "file://" + localIndexHtml;

                    XGPathHelper.updateHome(homeUrl);

                    MainActivity.getMainActivity().onHomeDownloadSuccess(homeUrl);
                } else {
                    r.put("url", "http://localhost:" + SimpleFileServer.getInstance().getListeningPort() + "/" + localIndexHtml);
                    JavaScriptSupport.get().doJavaScript(callback, r.toString());
                }
            } catch (JSONException ignore) {
            }
        }
        isRunning = false;
    }

    private String getAppPath() {
        // The apk goes in the download directory, named as that fixed number string followed by
        // ver; for example, ver 3 ends in "3.apk".
        return XGPathHelper.getDownLoadPath() + "2131492904" + ver + ".apk";
    }

    private boolean download() {
        try {
            if (StringHelper.isEmptyContent(url)) {
                onError();
                return false;
            }

            File saveFile;
            if (type.equals("1")) {
                saveFile = new File(getAppPath());
            } else {
                final String realSavePath = XGPathHelper.getFullPath(url, ver, gid);
                saveFile = new File(realSavePath);
                // In the zip case, other files in the directory that start with this "gid_ver_"
                // prefix are passed to deleteOther, along with the current save path.
                FileUtils.deleteOther(saveFile.getParentFile(), realSavePath, XGPathHelper.getPreStr(ver, gid));
            }
            // Any file already at the save path is treated as the finished download and skips the
            // network.
            if (!saveFile.exists()) {
                File downFile = saveFile;
                DownloadTaskDefinition def = new DownloadTaskDefinition(
                        url, saveFile, (task, status, progress) -> {
                    if (status == DownloadTaskStatus.Started) {

                    } else if (status == DownloadTaskStatus.Finished) {
                        onSuccess(downFile);
                    } else if (task.getStatus() == DownloadTaskStatus.Error ||
                            task.getStatus() == DownloadTaskStatus.Canceled) {
                        onError();
                    }
                }, XFramework.getMainHandler());
                def.setParameter("@RESUME", true);
                downloadTask = this.downloadService.createTask(def, true);
                if (downloadTask == null) {
                    onError();
                    return false;
                }

                if (gid == 0) {
                    // Only the home package (gid 0) tells MainActivity that a download has
                    // started.
                    MainActivity.getMainActivity().onStartDownloadHome();
                }
                return true;
            } else {
                File downFile = saveFile;
                // Posted so onSuccess runs on the UI thread after start has returned, just as the
                // listener callbacks do.
                UIKit.post(() -> {
                    onSuccess(downFile);
                });
            }
        } catch (Throwable ignore) {
            // Any exception reports failure, and the method then returns false.
            onError();
        }
        return false;
    }
}
