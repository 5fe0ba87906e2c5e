/*
 * Two shared executors: a Handler on the main Looper and a cached thread pool. The many run
 * methods are aliases that forward to post, postDelayed or execute.
 */
package com.ixvalix.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (always posted, even from it) or on a background pool.
 */
public class ThreadUtils {

    /**
     * Built on getMainLooper, so the class may first load on any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * It creates threads as needed and reuses idle ones, with no bound on their number; it is
     * never shut down here.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void post(Runnable runnable) {
        // Posting even on the main thread means the runnable runs after the current work, never
        // inline.
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // The delay is counted from now.
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThread(Runnable runnable) {
        post(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        // This removes only pending main-thread posts of that exact Runnable instance; work
        // already handed to the pool is not affected.
        MAIN.removeCallbacks(runnable);
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }
}
