/*
 * Runs Runnables on one lazily created, process-wide executor. getInstance creates the single
 * instance on first use, and its pool holds the processor count plus one threads, named from a
 * shared counter. execute submits work and logs a rejection instead of throwing. shutDown stops
 * the pool without clearing the instance.
 */
package com.quatador.mobile.privacy;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Thread Pool to execute Runnable instances
 *
 * @hide
 */
class PrivacyThreadPoolUtil {

    private static PrivacyThreadPoolUtil sInstance;
    private static final String PREFIX = "PrivacyThreadPoolUtil";
    private int count;
    private final ExecutorService executor;

    private PrivacyThreadPoolUtil() {
        final ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public synchronized Thread newThread(@NonNull final Runnable runnable) {
                final Thread thread = new Thread(runnable, PREFIX + "-"
                        + count++);
                return thread;
            }
        };
        int poolSize = Runtime.getRuntime().availableProcessors() + 1; // plus
        // one
        executor = Executors.newScheduledThreadPool(poolSize,
                threadFactory);
    }

    public static void execute(@NonNull Runnable runnable) {
        if (runnable != null) {
            try {
                // After shutDown the same executor stays in place, so later tasks are rejected and
                // only logged.
                getInstance().executor.execute(runnable);
            } catch (RejectedExecutionException ree) {
                PrivacyUtils.logExceptionInDebug(ree);
            }
        }
    }

    @VisibleForTesting
    static void shutDown() {
        getInstance().executor.shutdown();
    }

    @VisibleForTesting
    static PrivacyThreadPoolUtil getInstance() {
        if (sInstance == null) {
            createInstance();
        }
        return sInstance;
    }

    synchronized private static void createInstance() {
        // Rechecked under the class lock so a caller that lost the race keeps the existing
        // instance.
        if (sInstance == null) {
            sInstance = new PrivacyThreadPoolUtil();
        }
    }
}
