/*
 * Looks the name up on every call, so a name set later takes effect at once, with no cache to
 * clear.
 */
package com.flurry.android.impl.common.content;

import android.content.Context;
import android.content.pm.PackageManager;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.settings.FlurrySettings;

/**
 * The app's version name: the one set with FlurryAgent.setVersionName, else the package's.
 */
public final class VersionProvider {
    private static VersionProvider sInstance;

    private VersionProvider() {
    }

    public static synchronized VersionProvider getInstance() {
        if (sInstance == null) {
            sInstance = new VersionProvider();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public String getVersionName() {
        Object versionName = FlurrySettings.getInstance().getSetting(FlurrySettings.VERSION_NAME);
        // A setting of any other type, or no setting at all, falls through to the package's own
        // version.
        if (versionName instanceof String) {
            return (String) versionName;
        }
        Context context = FlurryCore.getInstance().getApplicationContext();
        try {
            // The manifest's versionName can itself be null. A package that cannot be found also
            // gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
