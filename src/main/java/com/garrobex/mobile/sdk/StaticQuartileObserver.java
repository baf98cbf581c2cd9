/*
 * Reports the quartiles of static videos. A session is tracked from the first update where its
 * stream is playing. Each rise in quartile sends every quartile in between, and a new session id
 * resets the count to zero.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties and executes static quartile callbacks.

public final class StaticQuartileObserver implements PlayerStateObserver {

    private int lastQuartile = START_QUARTILE;
    private static final int START_QUARTILE = 0;
    @Nullable private String sessionId;
    @NonNull private StaticQuartileListener listener;

    public interface StaticQuartileListener {
        void onQuartile(int currentIndex, int quartile, @NonNull String videoId);
    }

    public StaticQuartileObserver(@NonNull StaticQuartileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;

        if (videoProperties == null)
            return;

        // A changed session clears the latched id, so quartiles wait until the new session's
        // stream plays.
        if (!properties.session.id.equals(sessionId)) {
            sessionId = null;
            lastQuartile = START_QUARTILE;
        }

        if (videoProperties.isVideoStreamPlaying && sessionId == null)
            sessionId = properties.session.id;

        if (videoProperties.time != null && sessionId != null && videoProperties.isStatic) {
            TimeProperties time = videoProperties.time;
            // Example: with the last quartile at 1 and the current at 3, quartiles 2 and 3 are
            // sent. There is no cap, so quartile 4 is sent whenever time reports it.
            if (time.quartile > lastQuartile) {
                for (int i = lastQuartile + 1; i <= time.quartile; i++) {
                    listener.onQuartile(properties.playlist.currentIndex, i, videoProperties.uniqueVideoId);
                }
                lastQuartile = time.quartile;
            }
        }
    }
}
