/*
 * Routes Runnables to the main thread through one Handler bound to the main Looper, and runs them
 * inline when the caller is already on that thread. An optional IStackTraceHandler, set through
 * setStackTraceHandler, receives the caller's stack each time work is posted across threads. The
 * posted Runnable later runs without that caller context.
 */
package com.yahoo.mobile.client.share.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtils {
    private final static Handler sUiThreadHandler = new Handler(Looper.getMainLooper());
    private static IStackTraceHandler sStackTraceHandler;

    /**
     * @return a handler to the main UI thread
     */
    public static Handler getUiThreadHandler() {
        return sUiThreadHandler;
    }

    /**
     * Do not call this method unless you can verify that the
     * Looper has been initialized
     * @return true if on the UI thread, else false
     */
    public static boolean checkUIThread() {
        // Compares the ID of the current thread with the ID of the main Looper's thread.
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    public static void verifyUIThread() throws IllegalArgumentException {
        if (!checkUIThread()) {
            throw new IllegalStateException("Must be on UI thread");
        }
    }

    public static void runOnUiThread(Runnable r) {
        if (r != null) {
            if (checkUIThread()) {
                // Runs synchronously, so the Runnable has finished before runOnUiThread returns.
                // Off the main thread the Runnable is only queued.
                r.run();
            } else {
                if (sStackTraceHandler != null) {
                    sStackTraceHandler.handleStackTrace(Thread.currentThread().getStackTrace());
                }
                getUiThreadHandler().post(r);
            }
        }
    }

    public static void postDelayedToUiThread(Runnable r, long millis) {
        if (r != null) {
            // A zero delay goes through runOnUiThread, so on the main thread it runs at once
            // rather than after pending messages. In that case the stack trace is reported only
            // when a post actually happens.
            if (millis == 0) {
                runOnUiThread(r);
            } else {
                if (sStackTraceHandler != null) {
                    sStackTraceHandler.handleStackTrace(Thread.currentThread().getStackTrace());
                }
                getUiThreadHandler().postDelayed(r, millis);
            }
        }
    }

    public interface IStackTraceHandler {
        void handleStackTrace(StackTraceElement[] stackTraceElements);
    }

    public static void setStackTraceHandler(IStackTraceHandler stackTraceHandler) {
        sStackTraceHandler = stackTraceHandler;
    }
}
