/*
 * Detects once, via init, whether the running app is an instant app, and keeps the answer in a
 * singleton flag that stays false until init runs or when the instant-apps library class cannot be
 * loaded. That flag then decides whether getInstantAppName returns any name at all.
 */
package com.flurry.android.impl.core.instantAppSupport;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.impl.core.activity.ActivityLifecycleProvider;
import com.flurry.android.impl.core.log.Flog;
import com.google.android.instantapps.InstantApps;

/**
 * Class that manages Instant Apps and gives information whether our app is an instant app
 * If the dependency is not imported, we assume we are not an instant app because we can't tell
 */
public final class FlurryInstantAppManager {
    private static final String kLogTag = FlurryInstantAppManager.class.getSimpleName();
    private static final String CLASS_NAME_INSTANT_APP = "com.google.android.instantapps.InstantApps";


    private boolean fIsInstantApp = false;

    private static FlurryInstantAppManager sInstance = null;

    private FlurryInstantAppManager() {
    }


    public static synchronized FlurryInstantAppManager getInstance() {
        if (sInstance == null) {
            sInstance = new FlurryInstantAppManager();
        }
        return sInstance;
    }


    public void init(Context context) {
        try {
            // Loading the class by name first turns an absent library into a
            // ClassNotFoundException, caught below, so the flag keeps its default false.
            Class.forName(CLASS_NAME_INSTANT_APP);
            fIsInstantApp = InstantApps.isInstantApp(context);
            Flog.d(kLogTag, "isInstantApp: " + fIsInstantApp);
        } catch (ClassNotFoundException e) {
            Flog.d(kLogTag, "isInstantApps dependency is not added");
        }
    }


    public boolean isInstantApp() {
        return fIsInstantApp;
    }


    public synchronized String getInstantAppName() {
        if (!isInstantApp()) {
            return null;
        } else if (FlurryAgent.getInstantAppName() != null) {
            return FlurryAgent.getInstantAppName();
        } else {
            return ActivityLifecycleProvider.getInstance().getFirstActivityName();
        }
    }
}
