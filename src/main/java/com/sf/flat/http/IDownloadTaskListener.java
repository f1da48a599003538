package com.sf.flat.http;

public interface IDownloadTaskListener {
    /** progress is the percent done. */
    void onStatusChanged(IDownloadTask task, DownloadTaskStatus status, int progress);
}
