/*
 * Destination for beacons: either one complete URL, or a base URL plus a parameter string.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

public interface PixelSink {

    @UiThread
    void send(@NonNull String url);

    @UiThread
    void send(@NonNull String requestId, @NonNull String bidId);
}
