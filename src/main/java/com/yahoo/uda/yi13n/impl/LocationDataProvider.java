/*
 * Collects the device's last known location and nearby Wi-Fi access points into a LocationData
 * snapshot for observers. Nothing is read until forceRefresh runs init, which gets the location
 * and Wi-Fi managers and connects a Google Play services client. A successful or failed connection
 * then re-runs updateData, and a suspension reconnects. updateData checks okToTrack, keeps the
 * newest of the passive, network and fused fixes, and publishes null when tracking is off or there
 * is no fix. forceOverride instead patches the previous snapshot with a caller's Location.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.LocationData;

import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDataProvider extends ProviderBase implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LocationDataProvider";
    protected GoogleApiClient mLocationClient;
    protected LocationManager mLocationManager;
    protected WifiManager mWifiManager;

    protected boolean mIsInitialized = false;
    /**
     * Starts as true. The constructor's queued task then sets it from a property, and
     * enableLocationTracking can change it later.
     */
    protected boolean mIsLocationTrackingEnabled = true;

    public LocationDataProvider(String name, QueueBase queue, Properties properties,
            Context context) {
        super(name, queue, properties, context);

        runAsync(new Runnable() {
            public void run() {
                // Only an explicit "false", in any case, disables logging; a missing key or any
                // other value keeps it enabled.
                if (mProperties.getProperty("enable_location_logging", "true")
                        .equalsIgnoreCase("false")) {
                    mIsLocationTrackingEnabled = false;
                } else {
                    mIsLocationTrackingEnabled = true;
                }
            }
        });
    }

    /**
     * Reconnects the same client through runAsync; the cause code i is only logged.
     */
    public void onConnectionSuspended(int i) {
        Logger.w(TAG, "GP Location connection suspended :" + i);
        runAsync(new Runnable() {
            public void run() {
                mLocationClient.connect();
            }
        });
    }

    /**
     * mIsInitialized becomes true only here, so forceRefresh keeps calling init until the client
     * connects. init reuses existing objects, so repeated calls only reconnect.
     */
    public void onConnected(Bundle arg0) {
        Logger.d(TAG, "GP Location connection has been established");
        runAsync(new Runnable() {
            public void run() {
                mIsInitialized = true;
                updateData();
            }
        });
    }

    /**
     * A failed connection still runs updateData. The fused lookup returns null when the client is
     * not connected, so the data falls back to the LocationManager providers.
     */
    public void onConnectionFailed(ConnectionResult arg0) {
        Logger.w(TAG, "GP Location connection failed :" + arg0);
        runAsync(new Runnable() {
            public void run() {
                updateData();
            }
        });
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                if (!mIsInitialized) {
                    init();
                }
                updateData();
                if (callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    /**
     * Starts from the current snapshot and replaces each field for which loc holds a non-zero
     * value, so zero means "not supplied". Time is in milliseconds and is stored in seconds. With
     * no previous snapshot, the result is all zeros with an empty PageParams, and loc and pp are
     * not used.
     */
    protected void forceOverride(final Location loc, final PageParams pp,
            final Callback.LocationDataForceOverrideCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                double latitude = 0.0;
                double longtitude = 0.0;
                double altitude = 0.0;
                float horizontalAccuracy = 0.0f;
                float speed = 0.0f;
                float dirAngle = 0.0f;
                long timeStamp = 0L;
                JSONArray surroundings = new JSONArray();
                PageParams additionalFields = new PageParams();
                if (mData != null) {
                    LocationData oldData = (LocationData) mData;
                    latitude = oldData.mLatitude;
                    longtitude = oldData.mLongitude;
                    altitude = oldData.mAltitude;
                    horizontalAccuracy = oldData.mHorizontalAccuracy;
                    speed = oldData.mSpeed;
                    dirAngle = oldData.mDirAngle;
                    timeStamp = oldData.mTimestamp;
                    // The Wi-Fi list from the previous snapshot is not carried over; the result
                    // always has empty surroundings.
                    surroundings = new JSONArray();
                    additionalFields = pp;

                    if (loc != null && loc.getLatitude() != 0.0) {
                        latitude = loc.getLatitude();
                    }

                    if (loc != null && loc.getLongitude() != 0.0) {
                        longtitude = loc.getLongitude();
                    }

                    if (loc != null && loc.getAltitude() != 0.0) {
                        altitude = loc.getAltitude();
                    }

                    if (loc != null && loc.getAccuracy() != 0.0f) {
                        horizontalAccuracy = loc.getAccuracy();
                    }

                    if (loc != null && loc.getSpeed() != 0.0f) {
                        speed = loc.getSpeed();
                    }

                    if (loc != null && loc.getBearing() != 0.0f) {
                        dirAngle = loc.getBearing();
                    }

                    if (loc != null && loc.getTime() != 0L) {
                        // Milliseconds to seconds, for example 1500000 becomes 1500.
                        timeStamp = loc.getTime() / 1000;
                    }
                }

                mData = new LocationData(latitude, longtitude, altitude, horizontalAccuracy, speed,
                        dirAngle, timeStamp, surroundings, additionalFields);
                notifyObservers();
                if (callback != null) {
                    // The callback receives the snapshot that was just published.
                    callback.onCompleted(0, (LocationData) mData);
                }

            }
        });
    }

    @Override
    protected void updateData() {
        super.updateData();
        // mData is cleared and observers are notified instead of keeping old data, so observers
        // can tell that tracking is unavailable.
        if (!okToTrack()) {
            mData = null;
            notifyObservers();
            return;
        }

        Location lastLocationByPassiveProvider = getLastKnownLocationByPassiveProvider();
        Location lastLocationByNetworkProvider = getLastKnownNetworkLocation();
        Location lastGPServiceLocation = getLastKnownGPServiceLocation();
        // The newest fix is chosen by getTime, first passive against fused and then the winner
        // against network. Ties go to the second argument, so equal times favour the fused fix and
        // then the network fix.
        Location finalLocation = freshestLocation(lastLocationByPassiveProvider,
                lastGPServiceLocation);
        finalLocation = freshestLocation(finalLocation, lastLocationByNetworkProvider);

        if (finalLocation == null) {
            mData = null;
            notifyObservers();
            return;
        }

        JSONArray surroundings = new JSONArray();
        // The BSSID of the connected network, used to mark the matching scan entry with
        // connected=1.
        String bssid_connected = mWifiManager.getConnectionInfo().getBSSID();
        List<ScanResult> scanResults = null;
        try {
            // getScanResults can throw, for example a SecurityException. In that case surroundings
            // stays empty while the location is still published.
            scanResults = mWifiManager.getScanResults();
        } catch (Exception e) {
        }

        if (scanResults != null) {
            for (ScanResult oneResult : scanResults) {
                JSONObject ap = new JSONObject();
                // Each access point records SSID, signal level as a string, and BSSID. If a put
                // fails, the partly filled object is still appended.
                try {
                    ap.put("ssid", oneResult.SSID);
                    ap.put("ss", Integer.toString(oneResult.level));
                    ap.put("mac", oneResult.BSSID);
                    if (oneResult.BSSID.equals(bssid_connected)) {
                        ap.put("connected", 1);
                    }
                } catch (Exception ex) {
                    Logger.w(TAG, "Error happened when constructing one ap :", ex);
                }
                surroundings.put(ap);
            }
        }

        // This constructor takes no PageParams. Time is converted from milliseconds to seconds.
        mData = new LocationData(finalLocation.getLatitude(), finalLocation.getLongitude(),
                finalLocation.getAltitude(), finalLocation.getAccuracy(), finalLocation.getSpeed(),
                finalLocation.getBearing(), finalLocation.getTime() / 1000, surroundings);
        notifyObservers();
    }

    /**
     * Each manager and the client are created only when null, but connect is called every time. A
     * failure building or connecting the client is logged, and the LocationManager lookups stay
     * available.
     */
    protected void init() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        if (mWifiManager == null) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        try {
            if (mLocationClient == null) {
                mLocationClient = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            mLocationClient.connect();
        } catch (Exception e) {
            Logger.w(TAG, "Error happened when trying to initialize the gp location client", e);
        }
    }

    /**
     * True only if Wi-Fi state permission is granted, fine or coarse location permission is
     * granted, and the network or GPS provider is enabled. Any RuntimeException, including one
     * from a missing manager, counts as not permitted.
     */
    protected boolean hasLocationTrackingPermission() {
        boolean hasPermission = false;
        boolean networkPVEnabled = false;
        try {
            networkPVEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
        }
        boolean gpsPVEnabled = false;
        try {
            gpsPVEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (RuntimeException e) {
        }
        try {
            int res1 = mContext
                    .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            int res2 = mContext
                    .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int res3 = mContext
                    .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE);
            if ((res3 == PackageManager.PERMISSION_GRANTED) &&
                    (res1 == PackageManager.PERMISSION_GRANTED
                    || res2 == PackageManager.PERMISSION_GRANTED)
                    && (networkPVEnabled || gpsPVEnabled)) {
                hasPermission = true;
            }
        } catch (RuntimeException e) {
        }
        return hasPermission;
    }

    /**
     * The network provider needs fine or coarse permission and an enabled network provider.
     * Exceptions give false.
     */
    private boolean hasNetworkPVPermission() {
        boolean hasPermission = false;

        try {
            int res1 = mContext
                    .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            int res2 = mContext
                    .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if ((res1 == PackageManager.PERMISSION_GRANTED
                    || res2 == PackageManager.PERMISSION_GRANTED)
                    && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                hasPermission = true;
            }
        } catch (RuntimeException e) {
        }

        return hasPermission;
    }

    /**
     * The passive provider is read only with fine location permission and an enabled passive
     * provider.
     */
    private boolean hasPassivePVPermission() {
        boolean hasPermission = false;

        try {
            int res1 = mContext
                    .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (res1 == PackageManager.PERMISSION_GRANTED
                    && mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                hasPermission = true;
            }
        } catch (RuntimeException e) {
        }

        return hasPermission;
    }

    protected boolean locationLoggingEnabled() {
        return mIsLocationTrackingEnabled;
    }

    /**
     * Checked before every read. Tracking is refused if both location sources are null (init has
     * not run), if mWifiManager is null, if logging is disabled, or if permissions are missing.
     */
    protected boolean okToTrack() {
        return (mLocationManager != null || mLocationClient != null) && (mWifiManager != null)
                && locationLoggingEnabled() && hasLocationTrackingPermission();
    }

    private boolean isLocationClientAvailable() {
        // A client that exists but is not connected counts as unavailable.
        return (mLocationClient == null ? false : mLocationClient.isConnected());
    }

    private Location getLastKnownGPServiceLocation() {
        Location loc = null;

        // Errors from the fused API are logged and give null, so the other providers can still
        // supply the fix.
        if (okToTrack() && isLocationClientAvailable()) {
            try {
                loc = LocationServices.FusedLocationApi.getLastLocation(
                        mLocationClient);
            } catch (IllegalStateException e1) {
                Logger.w(TAG, "GP service location data retrieval error " + e1.toString());
            } catch (Exception e2) {
                Logger.w(TAG, "GP service location data retrieval error " + e2.toString());
            }
        }

        return loc;
    }

    private Location getLastKnownLocationByPassiveProvider() {
        Location loc = null;

        // The passive provider needs both the general tracking check and its own fine-permission
        // check.
        if (okToTrack() && hasPassivePVPermission()) {
            String locationProvider = LocationManager.PASSIVE_PROVIDER;
            loc = mLocationManager.getLastKnownLocation(locationProvider);
        }

        return loc;
    }

    private Location getLastKnownNetworkLocation() {
        Location loc = null;

        if (okToTrack() && hasNetworkPVPermission()) {
            String locationProvider = LocationManager.NETWORK_PROVIDER;
            loc = mLocationManager.getLastKnownLocation(locationProvider);
        }

        return loc;
    }

    /**
     * Returns whichever argument is non-null, or the one with the larger getTime. Equal times
     * return location2; for example, times 1000 and 2000 also return location2.
     */
    protected Location freshestLocation(Location location1, Location location2) {
        if (location1 == null && location2 != null) {
            return location2;
        }

        if (location1 != null && location2 == null) {
            return location1;
        }

        if (location1 == null && location2 == null) {
            return null;
        }

        if (location1 != null && location2 != null) {
            if (location1.getTime() > location2.getTime()) {
                return location1;
            }
        }

        return location2;
    }

    /**
     * Queues the flag change and then a forceRefresh, which queues init if needed and then
     * updateData. Disabling therefore publishes a null snapshot, and enabling re-reads the
     * location.
     */
    protected void enableLocationTracking(final boolean flag) {
        runAsync(new Runnable() {
            public void run() {
                mIsLocationTrackingEnabled = flag;
                forceRefresh(null);
            }
        });
    }

}
