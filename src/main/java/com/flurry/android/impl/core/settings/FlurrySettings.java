package com.flurry.android.impl.core.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings the app gives the SDK through FlurryAgent (version name, user id, location
 * reporting, session timeout, consent ...), kept by name. They may be set before the SDK is
 * built.
 */
public final class FlurrySettings {
    public static final String VERSION_NAME = "VersionName";
    public static final String USER_ID = "UserId";
    public static final String REPORT_LOCATION = "ReportLocation";
    public static final String LOCATION_CRITERIA = "LocationCriteria";
    public static final String EXPLICIT_LOCATION = "ExplicitLocation";
    public static final String CONTINUE_SESSION_MILLIS = "ContinueSessionMillis";
    public static final String PULSE_ENABLED = "PulseEnabled";
    public static final String INCLUDE_BACKGROUND_SESSIONS_IN_METRICS = "IncludeBackgroundSessionsInMetrics";
    public static final String CONSENT = "Consent";
    public static final String INSTANT_APP_NAME = "InstantAppName";

    private static FlurrySettings sInstance;

    private final Map<String, Object> mSettings = new HashMap<String, Object>();

    private FlurrySettings() {
    }

    public static synchronized FlurrySettings getInstance() {
        if (sInstance == null) {
            sInstance = new FlurrySettings();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public synchronized void setSetting(String name, Object value) {
        mSettings.put(name, value);
    }

    /**
     * The value set under the name, or null.
     */
    public synchronized Object getSetting(String name) {
        return mSettings.get(name);
    }
}
