package com.sf.flat.http;

public interface IDownloadTask {
    void stop();

    DownloadTaskStatus getStatus();

    /** The whole size in bytes, or -1 while it is not known. */
    long getTotalSize();

    long getCurrentSize();
}
