/*
 * Reports the ad quartile events q1 to q3 while an ad has time properties. Every quartile between
 * the last one sent and the current one is sent in order. An update without ad time resets the
 * count to the start, so the next ad reports from q1 again.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;

//Observes player properties and executes quartile callbacks.

public final class QuartileObserver implements PlayerStateObserver {

    private int lastQuartile = START_QUARTILE;
    private static final int START_QUARTILE = 0;
    /**
     * Quartile 4 is never sent by this observer.
     */
    private static final int CAPPED_QUARTILE = 3;
    @NonNull private ProgressTimer.QuartileListener listener;

    public QuartileObserver(@NonNull ProgressTimer.QuartileListener listener) {
        this.listener = listener;
    }

    private void reportQuartiles(@NonNull TimeProperties time, @NonNull Properties property, @NonNull String videoId) {
        int currentQuartile = Math.min(time.quartile, CAPPED_QUARTILE); //never go above CAPPED_QUARTILE
        if (currentQuartile > lastQuartile) {
            // Example: from 0 with time.quartile at 2, "q1" and "q2" are sent; a later quartile of
            // 4 is capped to 3 and sends only "q3".
            for (int i = lastQuartile + 1; i <= currentQuartile; i++) {
                listener.onQuartileReached(property.playlist.currentIndex, property.ad.source, property.ad.type, property.viewport.width, property.viewport.height, property.isAutoplay, "q" + i, property.ad.pixels, videoId, property.ad.txid, property.ad.adId);
            }
            lastQuartile = currentQuartile;
        }
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        if (properties.playlistItem.video == null)
            return;

        TimeProperties time = properties.ad.time;
        String uniqueVideoId = properties.playlistItem.video.uniqueVideoId;

        if (time == null) {
            // The reset happens whenever ad time is missing, including between ads and during
            // content.
            lastQuartile = START_QUARTILE;
        } else {
            reportQuartiles(time, properties, uniqueVideoId);
        }
    }
}
