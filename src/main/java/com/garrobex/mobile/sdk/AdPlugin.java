/*
 * Builds, for one video provider response, the set of observers that track an ad. All of them
 * share one TrackingContext, built from a new TrackingSession, the response's tracking context,
 * new clock and viewport providers, and the resources. setPlayer must be called before
 * provideObservers. The player is handed to the ProgressTimer and then cleared, so a second call
 * without a new setPlayer returns an empty array.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.Plugin;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

//Provides tracking observers for a player.

public final class AdPlugin implements Plugin {

    @Nullable private Player player;
    @NonNull private final AdConfig adConfig;
    @NonNull private final ResourceProvider resources;

    public AdPlugin(@NonNull AdConfig adConfig, @NonNull ResourceProvider resources) {
        this.adConfig = adConfig;
        this.resources = resources;
    }

    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @NonNull @Override
    public PlayerStateObserver[] provideObservers(@NonNull VideoProviderResponse videoProviderResponse) {
        // Without a player no observers are created at all, including the ones that do not use the
        // player.
        if (player == null)
            return new PlayerStateObserver[0];

        // Each call gets its own session instance, so observer sets built from different responses
        // do not share a session.
        TrackingSession trackingSession = new TrackingSession(adConfig);
        TrackingContext trackingContext = new TrackingContext(trackingSession, videoProviderResponse.trackingContext, new ClockProvider(), new ViewportProvider(), resources);

        PlayerStateObserver[] stateObservers = new PlayerStateObserver[]{new AdStartObserver(trackingContext), new QuartileObserver(trackingContext), new MidpointObserver(trackingContext), new AdErrorTracker(trackingContext), new AdEventTracker(trackingContext), new TrackingObserver(trackingContext),   new ProgressTimer(adConfig.AdPlayerConfig, TrackingFactory.create(videoProviderResponse), player, 500L, 2000L, trackingContext)};
        player = null; //the player is used for one set of observers only

        return stateObservers;
    }
}
