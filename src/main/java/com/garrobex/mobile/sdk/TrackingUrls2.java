/*
 * Mutable set of tracking URL lists, one array for each ad event such as start, the quartiles,
 * pause, skip, click, error and mute. Each array starts empty, so readers can loop over it without
 * null checks.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

public class TrackingUrls2 {

    @NonNull
    public String[] startUrls = new String[0];

    @NonNull
    public String[] firstQuartileUrls = new String[0];

    @NonNull
    public String[] midpointUrls = new String[0];

    @NonNull
    public String[] thirdQuartileUrls = new String[0];

    @NonNull
    public String[] completeUrls = new String[0];

    @NonNull
    public String[] pauseUrls = new String[0];

    @NonNull
    public String[] resumeUrls = new String[0];

    @NonNull
    public String[] skipUrls = new String[0];

    @NonNull
    public String[] clickUrls = new String[0];

    @NonNull
    public String[] errorUrls = new String[0];

    @NonNull
    public String[] muteUrls = new String[0];
}
