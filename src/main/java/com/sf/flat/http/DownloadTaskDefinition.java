package com.sf.flat.http;

import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What to download, where to, and who hears of it on which handler. The parameter "@RESUME" set to true
 * continues a partial download.
 */
public class DownloadTaskDefinition {
    final String url;
    final File file;
    final IDownloadTaskListener listener;
    final Handler handler;
    private final Map<String, Object> parameters = new HashMap<>();

    public DownloadTaskDefinition(String url, File file, IDownloadTaskListener listener, Handler handler) {
        this.url = url;
        this.file = file;
        this.listener = listener;
        this.handler = handler;
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    Object getParameter(String key) {
        return parameters.get(key);
    }
}
