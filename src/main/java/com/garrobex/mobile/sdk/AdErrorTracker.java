/*
 * Forwards an ad error to the listener on every update that has a video and a non-null ad error
 * state. It keeps no state, so an error that stays set is reported again on each later update that
 * still carries it.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.properties.AdProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

//Observes player properties and executes ad error callbacks.

public final class AdErrorTracker implements PlayerStateObserver {

    @NonNull private AdErrorListener listener;

    public AdErrorTracker(@NonNull AdErrorListener listener) {
        this.listener = listener;
    }

    public interface AdErrorListener {
        void trackAdError(int currentIndex, @NonNull AdSource adSource, @Nullable String adType, @NonNull String errorName, @NonNull String phase, @NonNull TrackingPixels.AdPixels pixels, @NonNull String uniqueVideoId, @Nullable String txid, @Nullable String adId);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        // Without a video there is no uniqueVideoId to send, so updates for an empty playlist item
        // are ignored.
        if (properties.playlistItem.video == null)
            return;

        AdProperties adProperties = properties.ad;
        ErrorState errorState = adProperties.errorState;

        if (errorState != null) {
            // Example: CONNECTION_ERROR gives the phase "load", and every other ErrorState value
            // gives "start".
            String phase = errorState == ErrorState.CONNECTION_ERROR ? "load" : "start";
            listener.trackAdError(properties.playlist.currentIndex, adProperties.source, adProperties.type, errorState.name(), phase, adProperties.pixels, properties.playlistItem.video.uniqueVideoId, adProperties.txid, adProperties.adId);
        }

    }
}
