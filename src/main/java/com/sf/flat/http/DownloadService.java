/*
 * Runs each HTTP download on its own thread and reports its status to a listener on the
 * definition's handler. The worker writes into the target file's ".tmp" sibling and renames it
 * onto the target only after the whole body is read, so the target appears only when complete. The
 * worker alone updates the byte counts, which other threads read through volatile fields. stop()
 * only raises a flag the loop checks, and status is set on the handler's thread with each report.
 */
package com.sf.flat.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HTTP on a worker thread. The bytes go to the definition's file with ".tmp" added, which is
 * renamed to the file when all have arrived; with "@RESUME" a partial ".tmp" is continued by a Range request.
 */
public class DownloadService {

    public IDownloadTask createTask(DownloadTaskDefinition def, boolean start) {
        DownloadTask task = new DownloadTask(def);
        if (start) {
            new Thread(task, "download").start();
        }
        return task;
    }

    private static class DownloadTask implements IDownloadTask, Runnable {
        private final DownloadTaskDefinition def;
        private volatile DownloadTaskStatus status = null;
        private volatile boolean stopped = false;
        private volatile long totalSize = -1, currentSize = 0;

        DownloadTask(DownloadTaskDefinition def) {
            this.def = def;
        }

        @Override
        public void run() {
            File part = new File(def.file.getPath() + ".tmp");
            try {
                // Resumes only when "@RESUME" is Boolean true and a .tmp exists; done is then the
                // number of bytes already on disk.
                long done = Boolean.TRUE.equals(def.getParameter("@RESUME")) && part.exists() ? part.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(def.url).openConnection();
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 answer means the Range was ignored, so the file is written again from
                    // the start.
                    done = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = conn.getContentLengthLong();
                // E.g. 400 bytes on disk and a 600-byte partial body give 1000; an unknown length
                // keeps -1.
                totalSize = length < 0 ? -1 : done + length;
                currentSize = done;
                report(DownloadTaskStatus.Started);
                File dir = def.file.getParentFile();
                if (dir != null) dir.mkdirs();
                // Appends only when resuming; otherwise the .tmp is truncated.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                    byte[] buf = new byte[8192];
                    // Progressing is reported only when the whole percent changes, so at most
                    // about 100 times.
                    int last = percent();
                    for (int n; (n = in.read(buf)) > 0; ) {
                        // Checked after each read; a stopped task keeps its .tmp for a later
                        // resume and is never renamed.
                        if (stopped) {
                            report(DownloadTaskStatus.Canceled);
                            return;
                        }
                        out.write(buf, 0, n);
                        currentSize += n;
                        int now = percent();
                        if (now != last) {
                            last = now;
                            report(DownloadTaskStatus.Progressing);
                        }
                    }
                }
                if (!part.renameTo(def.file)) {
                    throw new IOException("can't rename " + part);
                }
                // Makes the size known after finishing, even when the server sent no length.
                totalSize = currentSize;
                report(DownloadTaskStatus.Finished);
            } catch (IOException e) {
                // Any I/O failure, an HTTP status other than 200 or 206, or a failed rename ends
                // as Error, with the .tmp left in place.
                report(DownloadTaskStatus.Error);
            }
        }

        private int percent() {
            // 0 while the total is unknown; e.g. 250 of 1000 bytes gives 25.
            return totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
        }

        /** The status changes on the handler's thread, as the listener hears it. */
        private void report(DownloadTaskStatus s) {
            // The percent is taken now, on the worker thread, so the listener gets the value of
            // this moment even though it runs later.
            int progress = percent();
            def.handler.post(() -> {
                // getStatus stays null until the first report has run on the handler.
                status = s;
                def.listener.onStatusChanged(this, s, progress);
            });
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public DownloadTaskStatus getStatus() {
            return status;
        }

        @Override
        public long getTotalSize() {
            return totalSize;
        }

        @Override
        public long getCurrentSize() {
            return currentSize;
        }
    }
}
