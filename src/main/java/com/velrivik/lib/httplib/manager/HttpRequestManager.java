package com.velrivik.lib.httplib.manager;

import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.impl.HttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point for requests: builds an HttpTask and runs it on a thread pool. Every method returns
 * the task at once (never null); the result reaches the callback later.
 */
public final class HttpRequestManager {
    /**
     * Core and maximum size are equal and the queue is unbounded, so at most six requests run and
     * the rest wait in submit order.
     */
    private static final int POOL_SIZE = 6;
    private static volatile HttpRequestManager sInstance;

    private final ExecutorService executor;

    private HttpRequestManager() {
        final AtomicInteger count = new AtomicInteger();
        // Daemon threads, so waiting requests do not keep the process alive.
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "http-request-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Lets even core threads exit after 60 s idle, so an unused manager holds no threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public static HttpRequestManager instance() {
        if (sInstance == null) {
            synchronized (HttpRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpRequestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * GET url with the query appended (null values skipped, URL-encoded as UTF-8).
     *
     * @param callbackOnMainThread deliver the callback on the main looper (else on the worker)
     */
    public HttpTask doGet(Map<String, String> header, String url, Map<String, Object> query,
                          boolean callbackOnMainThread, HttpCallback callback) {
        HttpTask task = new HttpTask(HttpTask.METHOD_GET, appendQuery(url, query), header, callback,
                callbackOnMainThread);
        return submit(task);
    }

    /**
     * POST json (UTF-8) with the given headers (Content-Type is taken from them).
     */
    public HttpTask doJsonPost(Map<String, String> header, String url, String json,
                               boolean callbackOnMainThread, HttpCallback callback) {
        HttpTask task = new HttpTask(HttpTask.METHOD_POST, url, header, callback, callbackOnMainThread)
                .setJsonBody(json);
        return submit(task);
    }

    /**
     * POST multipart/form-data; the Content-Type header is rebuilt with a boundary. Values: File,
     * File[] or a collection of File become file parts, anything else a form field. The callback
     * is delivered on the main looper.
     */
    public HttpTask doMultipartPost(Map<String, String> header, String url, Map<String, Object> parts,
                                    HttpCallback callback) {
        HttpTask task = new HttpTask(HttpTask.METHOD_POST, url, header, callback, true)
                .setMultipartBody(parts);
        return submit(task);
    }

    private HttpTask submit(HttpTask task) {
        // The future is stored on the task before it is returned to the caller.
        task.setFuture(executor.submit(task));
        return task;
    }

    static String appendQuery(String url, Map<String, Object> query) {
        if (url == null || query == null || query.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            // Entries with a null key or value are skipped; if every entry is skipped the url
            // comes back unchanged.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Values go through String.valueOf, so any object is sent as its toString.
            builder.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        if (builder.length() == 0) {
            return url;
        }
        // No '?' yet gives "?". A url ending in '?' or '&' gets nothing added. Any other url with
        // a query gets "&", e.g. "p?x=1" becomes "p?x=1&a=1".
        String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + separator + builder;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
