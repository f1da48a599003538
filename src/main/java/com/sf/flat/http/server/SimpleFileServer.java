package com.sf.flat.http.server;

import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.XFramework;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local HTTP server on 127.0.0.1 that serves the games to the web view. A path is a file's absolute path,
 * or file:///android_asset/ followed by a path in the app's assets.
 */
public class SimpleFileServer extends NanoHTTPD {
    private static final String ASSET_PREFIX = "/file:///android_asset/";
    private static SimpleFileServer instance = null;

    private SimpleFileServer() {
        super("127.0.0.1", 0);
    }

    /** Starts the server, once, on a free port. */
    public static synchronized void init() {
        if (instance != null) return;
        instance = new SimpleFileServer();
        try {
            instance.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            LogHelper.e("SimpleFileServer", "start failed: " + e);
        }
    }

    public static SimpleFileServer getInstance() {
        return instance;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            InputStream in = uri.startsWith(ASSET_PREFIX)
                    ? XFramework.getApplicationContext().getAssets().open(uri.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(uri.substring(1));
            return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(uri), in);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }
}
