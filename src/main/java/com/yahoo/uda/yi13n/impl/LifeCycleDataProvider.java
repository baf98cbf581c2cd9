/*
 * Turns activity lifecycle events from the whole application into LifeCycleData snapshots for
 * observers. forceRefresh queues the registration of an ActivityLifecycleCallbacks instance on the
 * Application. After that, started, resumed, paused and stopped events each queue a task that
 * replaces mData with the matching state and notifies observers. Created, destroyed and save-state
 * events reach empty hooks. No event is reported before forceRefresh has run at least once.
 */
package com.yahoo.uda.yi13n.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.LifeCycleData;

import java.util.Properties;

public class LifeCycleDataProvider extends ProviderBase {
    /**
     * Kept so that init can register the callbacks, because the base class receives only the
     * application context.
     */
    protected Application mApplication;
    protected boolean mIsInitialized = false;

    public LifeCycleDataProvider(String name, QueueBase queue, Properties properties,
            Application application) {
        super(name, queue, properties, application.getApplicationContext());
        mApplication = application;
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                if (!mIsInitialized) {
                    init();
                }
                if (callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    private void init() {
        mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
    }

    /**
     * Created, destroyed and save-instance events produce no data here. They exist as hooks that a
     * subclass can override.
     */
    protected void handleActivityCreated() {
    }

    protected void handleActivityDestroyed() {
    }

    /**
     * Lifecycle callbacks arrive from the platform, so the new state is written through runAsync,
     * like every other mData change in this provider.
     */
    protected void handleActivityPaused() {
        runAsync(new Runnable() {
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_PAUSED);
                notifyObservers();
            }
        });
    }

    protected void handleActivityResumed() {
        runAsync(new Runnable() {
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_RESUMED);
                notifyObservers();
            }
        });
    }

    protected void handleActivityStarted() {
        runAsync(new Runnable() {
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_STARTED);
                notifyObservers();
            }
        });
    }

    protected void handleActivityStopped() {
        runAsync(new Runnable() {
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_STOPPED);
                notifyObservers();
            }
        });
    }

    protected void handleActivitySaveInstance() {
    }

    /**
     * Application.ActivityLifecycleCallbacks exists from API 14 on. Each callback ignores its
     * activity and bundle and only forwards to the matching handler, so a subclass changes
     * behaviour by overriding the handlers.
     */
    @TargetApi(14)
    private class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            handleActivityCreated();
        }

        public void onActivityDestroyed(Activity activity) {
            handleActivityDestroyed();
        }

        public void onActivityPaused(Activity activity) {
            handleActivityPaused();
        }

        public void onActivityResumed(Activity activity) {
            handleActivityResumed();
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            handleActivitySaveInstance();
        }

        public void onActivityStarted(Activity activity) {
            handleActivityStarted();
        }

        public void onActivityStopped(Activity activity) {
            handleActivityStopped();
        }
    }
}
