/*
 * Immutable ad plan holding an id, exactly one pre-roll, one post-roll and any number of
 * mid-rolls, each described by a VideoProviderResponse.AdInfo.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.VideoProviderResponse;

import java.util.Collections;
import java.util.List;

public final class AdSchedule {

    @NonNull
    public final String id;

    @NonNull
    public final List<VideoProviderResponse.AdInfo> midRolls;

    @NonNull
    public final VideoProviderResponse.AdInfo preRoll;

    @NonNull
    public final VideoProviderResponse.AdInfo postRoll;

    public AdSchedule(@NonNull String id, @NonNull VideoProviderResponse.AdInfo preRoll, @NonNull VideoProviderResponse.AdInfo postRoll, @NonNull List<VideoProviderResponse.AdInfo> midRolls) {
        this.id = id;
        this.preRoll = preRoll;
        this.postRoll = postRoll;
        // Collections.unmodifiableList wraps the caller's list without copying it, so later
        // changes to that list still show through, while midRolls itself rejects changes.
        this.midRolls = Collections.unmodifiableList(midRolls);
    }
}
