/*
 * Sends a playback report for content video each time the session's playback duration passes the
 * next 20-second step, starting at 20 seconds. Between reports it adds up the time spent
 * buffering: activeSince marks the start of the current buffering stretch and accumulatedMs holds
 * the total. Ad updates close the stretch and static videos are ignored. A new session id restarts
 * the steps and the totals.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes properties and executes playback time callbacks.

public final class PlaybackTimeObserver implements PlayerStateObserver {

    @NonNull private final PlaybackTimeListener listener;
    private String sessionId;
    private long lastReportedSeconds;
    private long accumulatedMs;
    private long activeSince;

    public PlaybackTimeObserver(@NonNull PlaybackTimeListener listener) {
        this.listener = listener;
    }

    public interface PlaybackTimeListener {
        void onPlaybackReport(int playlistIndex, @NonNull String uniqueVideoId, int bufferSeconds, int durationSeconds, int width, int height, int duration, @Nullable Double hlsBitrate, boolean muted);
    }

    /**
     * When reverse is true, a stretch is opened if none is open; when it is false, an open stretch
     * is closed and its length is added. Example: opened at 1000 and closed at 1800 adds 800 ms. 0
     * means no stretch is open.
     */
    void updateTimer(long timeMs, boolean reverse) {
        if (reverse) {
            if (activeSince == 0) {
                activeSince = timeMs;
            }
        } else {
            if (activeSince != 0) {
                accumulatedMs += timeMs - activeSince;
                activeSince = 0;
            }
        }
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null) {
            return;
        }

        if (properties.viewState == Properties.ViewState.Ad) {
            // Ad time is not counted: any open buffering stretch is closed before returning.
            updateTimer(System.currentTimeMillis(), false);
            return;
        }

        if (videoProperties.isStatic) {
            return;
        }

        // Also covers the first session, while sessionId is still null.
        if (sessionId == null && properties.session.id != null || sessionId != null && !sessionId.equals(properties.session.id)) {
            sessionId = properties.session.id;
            lastReportedSeconds = 20;
            accumulatedMs = 0;
            activeSince = 0;
        }

        // Opens a stretch while the video is buffering and closes it once buffering ends.
        updateTimer(System.currentTimeMillis(), videoProperties.isBuffering);

        // Example: with the step at 20, a playbackDuration of 41500 gives 41, which sends a report
        // and moves the step to 40. The next update also reports, because 41 >= 40. A jump past
        // several steps therefore gives one report per update until the step catches up.
        if (properties.session.playbackDuration / 1000 >= lastReportedSeconds) {
            // Closes any open stretch so that buffering up to now is included in this report's
            // total.
            updateTimer(System.currentTimeMillis(), false);
            // Divided by 1000, so 2500000 becomes 2500.0; zero or a negative value sends null.
            Double hlsBitrateKbps = videoProperties.hlsBitrate > 0 ? videoProperties.hlsBitrate / 1000. : null;
            listener.onPlaybackReport(properties.playlist.currentIndex, videoProperties.uniqueVideoId, (int)(properties.session.playbackDuration/1000), (int)(properties.session.playbackDuration/1000), properties.viewport.width, properties.viewport.height, (int)accumulatedMs, hlsBitrateKbps, properties.isMuted);
            // The buffering total restarts after each report.
            accumulatedMs = 0;
            lastReportedSeconds += 20;
        }

    }
}
