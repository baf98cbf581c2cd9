package com.flurry.android.background;

import android.content.Context;
import android.os.Build;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.session.FlurrySessionManager;

/**
 * Background agent for the Android SDK.
 */
public final class FlurryBackgroundAgent {
    private static final String TAG = FlurryBackgroundAgent.class.getSimpleName();

    /**
     * Notify the agent that a background session starts, to track the
     * background metrics.
     *
     * @param context
     *            The context (Activity, Service, etc) at the beginning of each session
     * @throws NullPointerException
     *             If context is null
     * @throws IllegalStateException
     *             If the SDK hasn't been initialized before
     */
    public static void onStartBackgroundSession(Context context) {
        // Below API 16 this returns before the null and init checks, so neither exception is
        // thrown on those devices and nothing is tracked.
        if (Build.VERSION.SDK_INT < 16) {
            Flog.e(TAG, "Device SDK Version older than 16");
            return;
        }
        if (context == null) {
            throw new NullPointerException("Null context");
        }
        if (FlurryCore.getInstance() == null) {
            throw new IllegalStateException("Flurry SDK must be initialized before starting a session");
        }

        try {
            // Any failure inside the session manager, Errors included, is logged and swallowed, so
            // callers only ever see the two precondition exceptions.
            FlurrySessionManager.getInstance().onStartSession(context.getApplicationContext(), true, true);
        } catch (Throwable t) {
            Flog.e(TAG, "", t);
        }
    }

    /**
     * Notify the agent that a background session ends.
     *
     * @param context
     *            The context (Activity, Service, etc) til the end of a session.
     * @throws NullPointerException
     *             If the context is null
     * @throws IllegalStateException
     *             If the SDK hasn't been initialized before.
     */
    public static void onEndBackgroundSession(Context context) {
        // This uses the same API 16 gate as the start call; keep both in step so start and end are
        // skipped together.
        if (Build.VERSION.SDK_INT < 16) {
            Flog.e(TAG, "Device SDK Version older than 16");
            return;
        }
        if (context == null) {
            throw new NullPointerException("Null context");
        }
        if (FlurryCore.getInstance() == null) {
            throw new IllegalStateException("Flurry SDK must be initialized before ending a session");
        }

        try {
            FlurrySessionManager.getInstance().onEndSession(context.getApplicationContext(), true, true);
        } catch (Throwable t) {
            Flog.e(TAG, "", t);
        }
    }
}
