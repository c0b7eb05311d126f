// Stand-in for the publisher SDK's core: the SDK's worker threads and its main-thread handler.
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService shortTaskExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "lilith-short-task-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /** A handler of the main thread. */
    public static Handler getUIHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Runs short jobs (reports, uploads) off the caller's thread. */
    public ExecutorService getShortTaskExecutor() {
        return shortTaskExecutor;
    }
}
