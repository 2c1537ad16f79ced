package com.velrivik.lib.httplib.http.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.velrivik.lib.httplib.base.HttpFileCallback;
import com.velrivik.lib.httplib.http.IHttpFileTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * Downloads url into dir/fileName through a temporary file; progress and result go to the
 * callback on the main thread. A cancelled task delivers nothing and leaves no file behind.
 */
public class HttpDownloadFileTask implements IHttpFileTask, Runnable {
    private static final String TAG = "HttpDownloadFileTask";
    private static final long PROGRESS_INTERVAL_MS = 200L;

    private final String url;
    private final String localPath;
    private final String name;
    private volatile long totalSize;
    private volatile long currentSize;
    private volatile boolean cancelled;
    private volatile HttpFileCallback callback;
    private volatile Future<?> future;

    /**
     * A non-empty dir gets a trailing separator so localPath + name is a valid path; a null or
     * empty dir leaves the path relative.
     */
    public HttpDownloadFileTask(String url, String dir, String fileName) {
        this.url = url;
        String path = dir == null ? "" : dir;
        if (!path.isEmpty() && !path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        this.localPath = path;
        this.name = fileName == null ? "" : fileName;
    }

    @Override
    public String getUrl() {
        return url == null ? "" : url;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }

    public void setCallback(HttpFileCallback callback) {
        this.callback = callback;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    /**
     * The flag makes run() and every posted callback stop; cancel(true) also interrupts the worker
     * if it is blocked.
     */
    public void cancelAction() {
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
    }

    @Override
    public void run() {
        // A task cancelled before it started does no network work.
        if (cancelled) {
            return;
        }
        File target = new File(localPath + name);
        // Bytes go to a ".download" sibling first, so the target only appears once the whole file
        // has arrived.
        File temp = new File(localPath + name + ".download");
        HttpURLConnection conn = null;
        try {
            if (url == null || name.isEmpty()) {
                throw new IOException("url or file name missing");
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            HttpClient.instance().configure(conn, false);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            totalSize = parseLength(conn.getHeaderField("Content-Length"));
            File dir = target.getParentFile();
            // With a bare file name getParentFile() is null and no directory is created.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // Starting at 0 makes the first chunk post progress at once; after that progress posts
            // at most every 200 ms.
            long lastPost = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    currentSize += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        postProgress();
                    }
                }
            }
            // A cancel that lands after the last read must still keep the file from being renamed
            // into place.
            if (cancelled) {
                throw new IOException("cancelled");
            }
            // Without a usable Content-Length the received count becomes the total; otherwise a
            // short or long body fails the download.
            if (totalSize <= 0) {
                totalSize = currentSize;
            } else if (currentSize != totalSize) {
                throw new IOException("incomplete download: " + currentSize + "/" + totalSize);
            }
            // Removes an existing target first so renameTo does not meet an existing file.
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename to " + target);
            }
            // Posts one final progress update so the listener sees currentSize equal to totalSize
            // before onSuccess.
            postProgress();
            post(() -> {
                // Checks cancelled again on the main thread, since a cancel may land after
                // posting.
                HttpFileCallback cb = callback;
                if (!cancelled && cb != null) {
                    cb.onSuccess(HttpDownloadFileTask.this);
                }
            });
        } catch (IOException | RuntimeException e) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
            if (cancelled) {
                return;
            }
            String errorMessage = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            Log.w(TAG, "download failed: " + url + " " + errorMessage);
            post(() -> {
                HttpFileCallback cb = callback;
                if (!cancelled && cb != null) {
                    cb.onFailure(HttpDownloadFileTask.this);
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress() {
        post(() -> {
            HttpFileCallback cb = callback;
            if (!cancelled && cb != null) {
                cb.onProgressUpdate(HttpDownloadFileTask.this);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A missing, negative or non-numeric header all give 0, meaning unknown size.
     */
    private static long parseLength(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Math.max(0, Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
