/*
 * Hands out one shared RenderScript context built from the application context and destroys it
 * once no request has come in for 30 seconds. Each getRenderScript call creates the context if
 * needed, marks the previous destroy task as canceled, cancels its future and schedules a fresh
 * RenderScriptDestroyRunnable on ThreadPoolExecutorSingleton, so every request pushes the deadline
 * back. The destroy task and getRenderScript both lock this instance, so creation and destruction
 * never interleave.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.renderscript.RenderScript;
import android.support.annotation.NonNull;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This is a singleton class that makes sure that we don't create
 * more than one renderscript context. Any ops that want to do some
 * work with Renderscript should ask this class for a context. This
 * class will destroy the context after 30s of inactivity.
 */
public class RenderScriptUtil {
    private static volatile RenderScriptUtil sInstance;

    private final Context mAppContext;
    private RenderScript mRenderScriptContext;

    private RenderScriptDestroyRunnable mCurrentRenderScriptDestroyRunnable;
    private ScheduledFuture<?> mRenderScriptDestroyContextFuture;

    private RenderScriptUtil(@NonNull Context context) {
        // Only the application context is kept, so the singleton does not hold on to whatever
        // short-lived context the first caller passed in.
        mAppContext = context.getApplicationContext();
    }

    /**
     * @return singleton instance
     */
    @NonNull
    public static RenderScriptUtil getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (RenderScriptUtil.class) {
                // The second check under the class lock stops two threads that both saw null from
                // building two instances. The volatile field makes the finished object visible to
                // threads that skip the lock. Contexts passed by later callers are ignored.
                if (sInstance == null) {
                    sInstance = new RenderScriptUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * @return A Renderscript context.
     */
    @NonNull
    public RenderScript getRenderScript() {
        synchronized (RenderScriptUtil.this) {
            if (mRenderScriptContext == null) {
                mRenderScriptContext = RenderScript.create(mAppContext);
            }

            if (mCurrentRenderScriptDestroyRunnable != null) {
                mCurrentRenderScriptDestroyRunnable.cancel();
            }

            if (mRenderScriptDestroyContextFuture != null) {
                mRenderScriptDestroyContextFuture.cancel(true);
            }

            // Example: calls at 0 s and 10 s leave only the second task live, so the context is
            // destroyed at about 40 s.
            mCurrentRenderScriptDestroyRunnable = new RenderScriptDestroyRunnable();

            mRenderScriptDestroyContextFuture = ThreadPoolExecutorSingleton.getInstance().schedule(
                    mCurrentRenderScriptDestroyRunnable, 30, TimeUnit.SECONDS);

            return mRenderScriptContext;
        }
    }

    private void destroyRenderScriptContext() {
        if (mRenderScriptContext != null) {
            mRenderScriptContext.destroy();
            mRenderScriptContext = null;
        }
    }

    private class RenderScriptDestroyRunnable implements Runnable {
        private boolean mCanceled;

        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {
            synchronized (RenderScriptUtil.this) {
                // A task that was already waiting on this lock while getRenderScript ran finds the
                // flag set here and leaves the new context alone. cancel(true) on its future
                // cannot stop a thread that is blocked entering a synchronized block.
                if (!mCanceled) {
                    destroyRenderScriptContext();
                    mRenderScriptDestroyContextFuture = null;
                }
            }
        }
    }
}
