/*
 * Asks the connectivity service afresh on each call and keeps no state beyond the manager found at
 * construction. Both queries go through one helper, which turns a missing manager into null.
 */
package com.flurry.android.impl.common.content;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.impl.core.FlurryCore;

/**
 * Whether the device is online, and over what.
 */
public final class NetworkStateProvider {
    public enum NetworkType {
        NONE_OR_UNKNOWN,
        WIFI,
        CELL
    }

    private static NetworkStateProvider sInstance;

    private final ConnectivityManager mConnectivityManager;

    private NetworkStateProvider() {
        // This may be null when the service is unavailable. getActiveNetworkInfo then returns
        // null, and the device counts as offline.
        mConnectivityManager = (ConnectivityManager) FlurryCore.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkStateProvider getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStateProvider();
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    private NetworkInfo getActiveNetworkInfo() {
        try {
            return mConnectivityManager != null ? mConnectivityManager.getActiveNetworkInfo() : null;
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown.
            return null;
        }
    }

    public boolean isNetworkEnabled() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is present but still connecting counts as offline.
        return info != null && info.isConnected();
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE_OR_UNKNOWN;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as CELL.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.CELL;
    }
}
