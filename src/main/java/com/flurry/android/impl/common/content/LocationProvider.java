/*
 * Caches the last location found by updateLocation(), and getLocation() returns that cache. Both
 * methods are synchronized on the instance, so a read never overlaps an update. The settings are
 * read afresh on each update.
 */
package com.flurry.android.impl.common.content;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.settings.FlurrySettings;

/**
 * The device's location, only when the app lets the SDK report it
 * (FlurryAgent.setReportLocation). A location the app set with FlurryAgent.setLocation wins;
 * otherwise the last known one of the provider that best meets the app's criteria is taken.
 */
public final class LocationProvider {
    private static final String TAG = LocationProvider.class.getSimpleName();

    private static LocationProvider sInstance;

    private Location mLocation;

    private LocationProvider() {
    }

    public static synchronized LocationProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LocationProvider();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public synchronized void updateLocation() {
        FlurrySettings settings = FlurrySettings.getInstance();
        // Only an explicit TRUE allows reporting. An unset or false setting clears the cache, so
        // turning reporting off takes effect at the next update.
        if (!Boolean.TRUE.equals(settings.getSetting(FlurrySettings.REPORT_LOCATION))) {
            mLocation = null;
            return;
        }
        Object explicit = settings.getSetting(FlurrySettings.EXPLICIT_LOCATION);
        // This is checked before any system service is asked, so a location given by the app needs
        // no location permission.
        if (explicit instanceof Location) {
            mLocation = (Location) explicit;
            return;
        }
        LocationManager locationManager = (LocationManager) FlurryCore.getInstance().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            // When the service is missing, the previous location is kept.
            return;
        }
        Object criteria = settings.getSetting(FlurrySettings.LOCATION_CRITERIA);
        try {
            // A default Criteria is used when the app set none or set a value of another type. The
            // true argument limits the search to enabled providers, and a null result leaves the
            // old location in place.
            String provider = locationManager.getBestProvider(
                    criteria instanceof Criteria ? (Criteria) criteria : new Criteria(), true);
            if (provider != null) {
                // This may set null when the chosen provider has no fix yet.
                mLocation = locationManager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            // When location permission is missing, the previous location is kept and nothing
            // fails.
            Flog.d(TAG, "No location permission");
        }
    }

    /**
     * The last location found, or null.
     */
    public synchronized Location getLocation() {
        return mLocation;
    }
}
