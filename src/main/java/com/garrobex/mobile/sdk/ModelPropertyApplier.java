/*
 * Defines one operation that applies a set of Properties to a PlayerState.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.model.properties.Properties;

public interface ModelPropertyApplier {
    void applyProperties(@NonNull PlayerState model, @NonNull Properties properties);
}
