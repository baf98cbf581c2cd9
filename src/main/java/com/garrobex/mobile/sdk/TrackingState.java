/*
 * Mutable holder for one tracking state, with public fields and no behaviour.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.ErrorState;

import java.util.HashMap;

public final class TrackingState {
    public boolean started;
    public boolean completed;
    public int playlistIndex;
    public int playbackDuration;

    /**
     * visible and enabled start true, while every other flag starts false.
     */
    public boolean visible = true;
    public boolean enabled = true;

    public boolean muted;

    public int viewState;

    /**
     * Both fields start as fresh instances, with adPixels built over an empty map, so they are
     * non-null from construction.
     */
    @NonNull
    public AdSource pixels = new AdSource();
    @NonNull
    public AdTracking.AdPixels adPixels = new AdTracking.AdPixels(new HashMap<>());

    @Nullable public String sessionId;
    @Nullable public String videoId;

    @Nullable public String mediaUrl;
    @Nullable public ErrorState errorState;
    @Nullable public String errorMessage;
    @Nullable public String trackingUrl;
    @Nullable public String adUrl;

    @Nullable public PlaybackPosition timeProperties;
}
