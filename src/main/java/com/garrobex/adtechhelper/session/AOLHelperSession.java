package com.garrobex.adtechhelper.session;

import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;

/**
 * Counts the started screens that show ads. When the last one stops the session ends, and the
 * next screen starts a new session with a freshly fetched manifest.
 */
public class AOLHelperSession {

    private static AOLHelperSession instance;

    private int startedActivities;

    public static synchronized AOLHelperSession getInstance() {
        if (instance == null) {
            instance = new AOLHelperSession();
        }
        return instance;
    }

    public synchronized void onActivityStarted() {
        startedActivities++;
    }

    public synchronized void onActivityStopped() {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            AOLManifestProvider.getInstance().clear();
        }
    }
}
