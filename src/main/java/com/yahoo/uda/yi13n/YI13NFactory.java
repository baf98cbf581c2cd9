/*
 * Holds the single process-wide YI13N instance: getConfiguredDefault builds it once from the
 * application and properties, getDefault returns it afterward, and setDefault lets subclasses or
 * same-package code replace it.
 */
package com.yahoo.uda.yi13n;

import android.app.Application;

import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.uda.yi13n.impl.YI13NImpl;

import java.util.Properties;

public class YI13NFactory {
    private static volatile YI13N sInstance;

    /**
     * Initializes the YI13N module with the given configuration. Throws if called more than once.
     */
    public static YI13N getConfiguredDefault(Application application, Properties properties) throws Exception {
        // Double-checked locking on the volatile field; a thread that loses the race to create the
        // instance still returns it without throwing, because only the outer check leads to the
        // exception.
        if (sInstance == null) {
            synchronized (YI13NFactory.class) {
                if (sInstance == null) {
                    sInstance = new YI13NImpl(new ExecutorQueue("Executor queue for YI13N", 30), null, null, null,
                            null, null, null, null, properties, application);
                }
            }

            return sInstance;

        } else {
            // With assertions enabled a second call fails with AssertionError; otherwise it throws
            // this Exception.
            assert false;
            throw new Exception("getConfiguredDefault has been called twice");
        }
    }

    protected static void setDefault(YI13N instance) {
        synchronized (YI13NFactory.class) {
            sInstance = instance;
        }
    }

    /**
     * Returns a singleton instance.
     */
    public static YI13N getDefault() throws Exception {
        // Calling this before getConfiguredDefault or setDefault throws instead of returning null.
        if (sInstance == null) {
            assert false;
            throw new Exception("Please use getConfiguredDefault to initialize YI13N first");
        }

        return sInstance;
    }

    public static void wipe() {
    }
}
