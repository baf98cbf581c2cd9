package com.flurry.android.impl.core.util;

import com.flurry.android.impl.core.log.Flog;

/**
 * A Runnable whose failures are logged instead of ending the thread it runs on, so one bad task
 * does not stop the SDK's background thread.
 */
public abstract class SafeRunnable implements Runnable {
    private static final String TAG = SafeRunnable.class.getSimpleName();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            Flog.e(TAG, "", t);
        }
    }

    public abstract void safeRun() throws Exception;
}
