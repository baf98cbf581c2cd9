/*
 * Reports an ad slot once the content or an ad actually starts playing. Slot, txid and type are
 * captured from the ad properties while the observer is not done. The report fires on the first
 * update where the video plays in content view or the ad plays in ad view. After that the captured
 * values are cleared, and the observer stays done until the session id changes or the view
 * switches from content to ad.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties and executes ad slot callbacks.

public final class AdSlotObserver implements PlayerStateObserver {

    @NonNull private AdSlotListener listener;
    /**
     * True after a playing update has been handled; while true, values are neither captured nor
     * reported.
     */
    private boolean done = false;
    private String sessionId;
    private Properties.ViewState lastViewState;
    private String slot;
    private String txid;
    private String adType;

    public AdSlotObserver(@NonNull AdSlotListener listener) {
        this.listener = listener;
    }

    public interface AdSlotListener {
        void onAdSlotReady(int currentIndex, @NonNull String uniqueVideoId, int width, @NonNull String txid, @NonNull String adSlot, @NonNull String customType);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;

        if (videoProperties == null)
            return;

        // Also true on the first call, because sessionId starts as null.
        if (!properties.session.id.equals(sessionId)) {
            sessionId = properties.session.id;
            done = false;
        }

        if (lastViewState == Properties.ViewState.Content && properties.viewState == Properties.ViewState.Ad) //switched from content to ad
            done = false;

        // All three values must be present together; a partial set leaves the values captured
        // earlier in place.
        if (properties.ad.slot != null && properties.ad.txid != null && properties.ad.type != null && !done) {
            slot = properties.ad.slot;
            txid = properties.ad.txid;
            adType = properties.ad.type;
        }

        boolean isPlayingInContent = videoProperties.isPlaying && properties.viewState == Properties.ViewState.Content;
        boolean isPlayingInAd = properties.ad.isPlaying && properties.viewState == Properties.ViewState.Ad;

        // A playing update without all three values still sets done and drops what was captured,
        // so slot data that arrives later in the same phase is not reported.
        if ((isPlayingInContent || isPlayingInAd) && !done) {
            if (slot != null && txid != null && adType != null) {
                String uniqueVideoId = videoProperties.uniqueVideoId;
                listener.onAdSlotReady(properties.playlist.currentIndex, uniqueVideoId, properties.viewport.width, txid, slot, adType);
            }
            slot = null;
            txid = null;
            adType = null;
            done = true;
        }

        // Kept so that the next update can detect the switch from content to ad.
        lastViewState = properties.viewState;
    }
}
