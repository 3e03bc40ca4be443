/*
 * A lazy singleton that keeps a cached thread pool for background work and a Handler on the main
 * looper for UI work.
 */
package com.velnetor.tools.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static ThreadUtil instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThreadUtil getInstance() {
        if (instance == null) {
            instance = new ThreadUtil();
        }
        return instance;
    }

    /**
     * Runs the task on a background thread.
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runMainThread(Runnable runnable) {
        // The task is always posted, even when this is called from the main thread, so it runs
        // later rather than inline.
        mainHandler.post(runnable);
    }
}
