/*
 * Sends one midpoint event per ad when the ad's progress first reaches one half. The
 * halfwayReached flag blocks repeats while the ad goes on. It is cleared when an update has no ad
 * time, which lets the next ad report again.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties and executes midpoint callbacks.

public final class MidpointObserver implements PlayerStateObserver {

    private boolean halfwayReached;
    @NonNull private MidpointListener listener;

    public MidpointObserver(@NonNull MidpointListener listener) {
        this.listener = listener;
    }

    /**
     * Example: 0.49 gives false and 0.5 or more gives true.
     */
    boolean isHalfway(double progress) {
        return progress >= 0.5;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null)
            return;

        if (properties.ad.time == null) {
            halfwayReached = false;
        } else if (!halfwayReached) {
            boolean currentHalfway = isHalfway(properties.ad.time.progress); //naturally true if first prop change is already halfway reached
            if (currentHalfway) {
                listener.trackMidpoint(properties.playlist.currentIndex, properties.ad.source, properties.ad.type, properties.isAutoplay, "groupm", videoProperties.uniqueVideoId);
            }
            // Stays false while progress is below half, so a later update at or past half still
            // reports.
            halfwayReached = currentHalfway;
        }
    }

    public interface MidpointListener {
        void trackMidpoint(int currentIndex, @NonNull AdSource adSource, @Nullable String adType, boolean isAutoplay, @NonNull String event, @NonNull String videoId);
    }
}
