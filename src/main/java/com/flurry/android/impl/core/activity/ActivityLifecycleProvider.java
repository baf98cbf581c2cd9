/*
 * The first getInstance() call, made once by FlurryAgent's build, registers the callbacks on the
 * application. From then on the callbacks feed FlurrySessionManager and record the first
 * activity's class name. FlurryCore must be built before that first call.
 */
package com.flurry.android.impl.core.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.session.FlurrySessionManager;

/**
 * Follows the app's activities: each one that comes to the front starts (or resumes) the session
 * and each one that leaves ends its part of it.
 */
public final class ActivityLifecycleProvider {
    private static ActivityLifecycleProvider sInstance;

    private String mFirstActivityName;

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The activity is noted on create as well as on start, so the first one is recorded
            // even before it is visible.
            noteActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            noteActivity(activity);
            // Start and stop drive the session, not resume and pause. An activity that is only
            // partly covered, such as one under a dialog activity, therefore keeps its part of the
            // session.
            FlurrySessionManager.getInstance().onStartSession(activity, false, false);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            FlurrySessionManager.getInstance().onEndSession(activity, false, false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ActivityLifecycleProvider() {
        Context context = FlurryCore.getInstance().getApplicationContext();
        // When the context is not an Application, no callbacks are registered, so activities never
        // start or end sessions.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(mCallbacks);
        }
    }

    public static synchronized ActivityLifecycleProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLifecycleProvider();
        }
        return sInstance;
    }

    private synchronized void noteActivity(Activity activity) {
        // Only the first name is kept. Later activities never replace it, even after the first one
        // is destroyed.
        if (mFirstActivityName == null) {
            mFirstActivityName = activity.getClass().getName();
        }
    }

    /**
     * The class name of the first activity seen, or null.
     */
    public synchronized String getFirstActivityName() {
        return mFirstActivityName;
    }
}
