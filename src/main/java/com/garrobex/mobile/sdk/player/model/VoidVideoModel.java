/*
 * Stands in for a playlist entry that has no playable video, keeping only the reason text.
 */
package com.garrobex.mobile.sdk.player.model;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.annotations.PublicApi;

@PublicApi
public final class VoidVideoModel {

    @NonNull
    public final String reason;

    public VoidVideoModel(@NonNull String reason) {
        this.reason = reason;
    }
}
