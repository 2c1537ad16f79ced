package com.velrivik.lib.httplib.manager;

import android.content.Context;

import com.velrivik.lib.httplib.base.HttpFileCallback;
import com.velrivik.lib.httplib.http.impl.HttpDownloadFileTask;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs file downloads, two at a time. Each submitted task reports to the callback that was set
 * when it was submitted.
 */
public final class HttpDownloadManager {
    /**
     * Double-checked locking needs this field volatile, so another thread never sees a half-built
     * instance.
     */
    private static volatile HttpDownloadManager sInstance;

    /**
     * Holds queued and running tasks. It is a concurrent set because workers remove their own task
     * while release may be iterating.
     */
    private final Set<HttpDownloadFileTask> tasks = Collections.newSetFromMap(
            new ConcurrentHashMap<HttpDownloadFileTask, Boolean>());
    private final AtomicInteger threadCount = new AtomicInteger();
    private volatile Context context;
    private volatile HttpFileCallback downloadCallback;
    private ExecutorService executor;

    private HttpDownloadManager() {
    }

    public static HttpDownloadManager instance() {
        if (sInstance == null) {
            synchronized (HttpDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpDownloadManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so a passed Activity is not held.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setDownloadCallback(HttpFileCallback callback) {
        this.downloadCallback = callback;
    }

    public synchronized void submitTask(final HttpDownloadFileTask task) {
        if (task == null) {
            return;
        }
        // The pool is built again after release shut it down, so the same instance keeps working.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2, runnable -> {
                Thread thread = new Thread(runnable, "http-download-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
        }
        // The callback is fixed at submit time. A later setDownloadCallback does not reach tasks
        // already submitted, and after release tasks get null until it is set again.
        task.setCallback(downloadCallback);
        tasks.add(task);
        // The wrapper drops the task from the set however run ends, including by an exception.
        task.setFuture(executor.submit(() -> {
            try {
                task.run();
            } finally {
                tasks.remove(task);
            }
        }));
    }

    /**
     * Cancels running and queued downloads and drops the callback; the manager can be used again
     * after init.
     */
    public synchronized void release() {
        downloadCallback = null;
        Iterator<HttpDownloadFileTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            iterator.next().cancelAction();
            iterator.remove();
        }
        if (executor != null) {
            // shutdownNow interrupts running workers and drops queued ones; the next submitTask
            // builds a new pool.
            executor.shutdownNow();
            executor = null;
        }
    }
}
