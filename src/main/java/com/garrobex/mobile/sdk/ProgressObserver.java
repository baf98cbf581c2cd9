/*
 * Reports progress deciles 1 to 10 for static videos. Tracking for a session starts only once that
 * session's video stream is playing. From then on, each rise in progress sends every decile passed
 * since the last one, and a new session id resets the count to decile 0.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties and executes progress callbacks.

public final class ProgressObserver implements PlayerStateObserver {

    private int lastDecile = 0;
    @Nullable private String sessionId;
    @NonNull private ProgressListener listener;

    public ProgressObserver(@NonNull ProgressListener listener) {
        this.listener = listener;
    }

    private void reportProgress(@NonNull Properties properties, @NonNull VideoProperties videoProperties) {
        // Non-static videos return here, so they never report deciles.
        if (!videoProperties.isStatic || videoProperties.time == null)
            return;

        int currentDecile = toDecile(videoProperties.time.progress);
        if (currentDecile > lastDecile) {
            // Example: with the last decile at 2 and progress at 0.57 (decile 5), deciles 3, 4 and
            // 5 are sent in order.
            for (int i = lastDecile + 1; i <= currentDecile; i++) {
                listener.onProgressDecile(properties.playlist.currentIndex, i, videoProperties.uniqueVideoId);
            }
            lastDecile = currentDecile;
        }
    }

    int toDecile(double progressPercent) {
        // Truncates, so 0.99 gives 9 and only 1.0 gives 10; the cap keeps any progress above 1 at
        // 10.
        return Math.min((int) (progressPercent * 10), 10);
    }

    public interface ProgressListener {
        void onProgressDecile(int currentIndex, int decile, @NonNull String videoId);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;

        if (properties.playlistItem.video == null)
            return;

        // Clears the session so that reporting waits until the new session's stream plays.
        if (!properties.session.id.equals(sessionId)) {
            sessionId = null;
            lastDecile = 0;
        }

        // The session id is latched on the first playing update; a later pause does not clear it.
        if (properties.playlistItem.video.isVideoStreamPlaying && sessionId == null)
            sessionId = properties.session.id;

        if (videoProperties.time != null && sessionId != null)
            reportProgress(properties, videoProperties);
    }
}
