/*
 * Stand-in for the Urban Airship SDK, which no registry serves: the process-wide instance made at
 * take-off (see Autopilot), holding the config options and the PushManager.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sShared;

    private final Application mApplication;
    private final AirshipConfigOptions mOptions;
    private final PushManager mPushManager;

    private UAirship(Application application, AirshipConfigOptions options) {
        mApplication = application;
        mOptions = options;
        mPushManager = new PushManager(application);
    }

    /**
     * Makes the shared instance for this application, once; options may be null for defaults.
     */
    public static synchronized UAirship takeOff(@NonNull Application application, AirshipConfigOptions options) {
        if (sShared == null || sShared.mApplication != application) {
            sShared = new UAirship(application, options != null ? options : new AirshipConfigOptions.Builder().build());
        }
        return sShared;
    }

    public static synchronized boolean isFlying() {
        return sShared != null;
    }

    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("UAirship.takeOff (or Autopilot.automaticTakeOff) must run before shared()");
        }
        return sShared;
    }

    public static Context getApplicationContext() {
        return shared().mApplication;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return mOptions;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
