/*
 * The states a download reports; Finished, Error and Canceled each end it.
 */
package com.sf.flat.http;

public enum DownloadTaskStatus {
    Started, Progressing, Finished, Error, Canceled
}
