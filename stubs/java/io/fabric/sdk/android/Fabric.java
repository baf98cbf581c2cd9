/*
 * Stand-in for the Fabric SDK, which no registry serves: Fabric.with records that the kits were
 * started, so that isInitialized tells the app's metrics code that Answers may be used.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    /**
     * Starts Fabric once; later calls return the running instance. The kits here need no start.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }
}
