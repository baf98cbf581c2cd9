/*
 * Delivers beacons by handing each URL to the AdConfig client, together with a default filter and
 * formatter created once per sender. Empty or null inputs are dropped before any request is made.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

public class PixelSender implements PixelSink {

    @NonNull
    private final AdConfig client;
    @NonNull
    private final UrlFilter urlFilter = new DefaultUrlFilter();
    @NonNull
    private final UrlFormatter urlFormatter = new DefaultUrlFormatter();

    public PixelSender(@NonNull AdConfig client) {
        this.client = client;
    }

    @Override
    @UiThread
    public void send(@NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            client.execute(url, urlFilter, urlFormatter);
        }
    }

    @Override
    @UiThread
    public void send(@NonNull String url, @NonNull String parameters) {
        if (!TextUtils.isEmpty(parameters) && !TextUtils.isEmpty(url)) {
            client.execute(url + "/" + parameters, urlFilter, urlFormatter);
        }
    }
}
