/*
 * Stand-in for the Urban Airship SDK, which no registry serves: take-off by the app's autopilot
 * class, named in the manifest's application meta-data "com.urbanairship.autopilot". The
 * autopilot gives the config options; its onAirshipReady runs afterwards on the main thread.
 * AutopilotProvider starts it when the process starts.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

public class Autopilot {

    private static final String TAG = "Autopilot";
    public static final String AUTOPILOT_META_DATA = "com.urbanairship.autopilot";

    public static void automaticTakeOff(@NonNull Context context) {
        final Application application = (Application) context.getApplicationContext();
        if (UAirship.isFlying() && UAirship.getApplicationContext() == application) {
            return;
        }
        final Autopilot autopilot;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String className = info.metaData != null ? info.metaData.getString(AUTOPILOT_META_DATA) : null;
            if (className == null) {
                Log.e(TAG, "No " + AUTOPILOT_META_DATA + " meta-data in the manifest; no take-off");
                return;
            }
            autopilot = (Autopilot) Class.forName(className, true, application.getClassLoader()).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Unable to make the autopilot", e);
            return;
        }
        final UAirship airship = UAirship.takeOff(application, autopilot.createAirshipConfigOptions(application));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                autopilot.onAirshipReady(airship);
            }
        });
    }

    /**
     * Null takes the default options.
     */
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context) {
        return null;
    }

    public void onAirshipReady(UAirship airship) {
    }
}
