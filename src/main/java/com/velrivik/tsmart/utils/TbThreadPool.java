package com.velrivik.tsmart.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background pools of the SDK: one for socket work (connect, send), one single thread that
 * handles received data in arrival order.
 */
public final class TbThreadPool {
    /**
     * Double-checked locking needs volatile. Without it, another thread could see the reference
     * before the constructor's writes.
     */
    private static volatile TbThreadPool sInstance;

    private final ExecutorService socketPool;
    private final ExecutorService jsonPool;

    private TbThreadPool() {
        // A cached pool creates threads as needed, reuses idle ones, and has no upper bound.
        socketPool = Executors.newCachedThreadPool(factory("tb-socket"));
        // A single thread means received data is handled in submission order and never
        // concurrently.
        jsonPool = Executors.newSingleThreadExecutor(factory("tb-json"));
    }

    public static TbThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (TbThreadPool.class) {
                if (sInstance == null) {
                    sInstance = new TbThreadPool();
                }
            }
        }
        return sInstance;
    }

    public Future<?> submitSocketTask(Runnable task) {
        return socketPool.submit(task);
    }

    public Future<?> submitJsonTask(Runnable task) {
        return jsonPool.submit(task);
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive.
            thread.setDaemon(true);
            return thread;
        };
    }
}
