/*
 * Stand-in for the Instant Apps library, which no registry serves: asks the platform whether
 * this app runs as an instant app (possible from Android 8.0 on).
 */
package com.google.android.instantapps;

import android.content.Context;
import android.os.Build;

public final class InstantApps {

    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }
}
