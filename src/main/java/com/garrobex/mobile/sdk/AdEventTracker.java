/*
 * Turns ad state updates into named ad events for the listener. A "win" and a "loaded" event are
 * sent together when an ad id appears after an update without one. A "started" or "finished" event
 * is sent when ad progress changes to exactly 0 or exactly 1. The last ad id and last progress are
 * kept between calls so that each change is reported once, so one instance must see the updates of
 * one player in order.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.AdProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties and executes ad event callbacks.
public class AdEventTracker implements PlayerStateObserver {

    /**
     * Progress from the previous update, compared with the current one so that progress events
     * fire only when the value changes.
     */
    private Double lastProgress; //null means unknown
    private String lastAdId;
    @NonNull private AdEventListener listener;

    public AdEventTracker(@NonNull AdEventListener listener) {
        this.listener = listener;
    }

    public interface AdEventListener {
        void trackAdEvent(int currentIndex, @NonNull AdSource adSource, @Nullable String adType, int width, int height, boolean isAutoplay, @NonNull String event, @NonNull TrackingPixels.AdPixels pixels, @NonNull String uniqueVideoId, @Nullable String txid, @Nullable String adId);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        if (properties.playlistItem.video == null)
            return;

        AdProperties adProperties = properties.ad;
        int currentIndex = properties.playlist.currentIndex;
        VideoProperties videoProperties = properties.playlistItem.video;
        Double adProgress = adProperties.time == null ? null : adProperties.time.progress;

        // Only a change from no ad id to an ad id fires these two events; a switch from one ad id
        // straight to another does not, because lastAdId is then non-null.
        if (lastAdId == null && properties.ad.adId != null) {
            listener.trackAdEvent(currentIndex, adProperties.source, adProperties.type, properties.viewport.width, properties.viewport.height, properties.isAutoplay, "win", adProperties.pixels, videoProperties.uniqueVideoId, adProperties.txid, adProperties.adId);
            listener.trackAdEvent(currentIndex, adProperties.source, adProperties.type, properties.viewport.width, properties.viewport.height, properties.isAutoplay, "loaded", adProperties.pixels, videoProperties.uniqueVideoId, adProperties.txid, adProperties.adId);
        }
        // Stored before the progress check so that the ad id is tracked even on updates where
        // progress is unchanged and the method returns early.
        lastAdId = properties.ad.adId;
        if (ValueUtils.areEqual(adProgress, lastProgress))
            return;

        lastProgress = adProgress;
        if (adProgress == null) {
            //unknown event skip
        } else if (adProgress == 1) {
            listener.trackAdEvent(currentIndex, adProperties.source, adProperties.type, properties.viewport.width, properties.viewport.height, properties.isAutoplay, "finished", adProperties.pixels, videoProperties.uniqueVideoId, adProperties.txid, adProperties.adId);
        } else if (adProgress == 0) {
            listener.trackAdEvent(currentIndex, adProperties.source, adProperties.type, properties.viewport.width, properties.viewport.height, properties.isAutoplay, "started", adProperties.pixels, videoProperties.uniqueVideoId, adProperties.txid, adProperties.adId);
        }
    }
}
