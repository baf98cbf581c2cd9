/*
 * Measures wall-clock play time per session and reports it once, after three seconds of playback,
 * through WatchTimeListener. handleProperties resets the counters when the session id changes,
 * then feeds updateWatchTime. updateWatchTime opens a timing interval while the video plays and
 * adds it to watchTime when play stops.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public class WatchTimeTracker implements PlayerStateObserver {

    @NonNull
    private WatchTimeListener listener;
    @Nullable
    private String sessionId;
    /**
     * Milliseconds accumulated over the closed playing intervals of the current session.
     */
    private long watchTime;
    /**
     * Start of the open playing interval, or 0 when no interval is open.
     */
    private long playStartTime;
    private boolean reported = false;

    public WatchTimeTracker(@NonNull WatchTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Playing at 1000 opens an interval, and a non-playing call at 4200 adds 3200 to watchTime;
     * repeated playing calls keep the first start, and repeated non-playing calls add nothing.
     */
    void updateWatchTime(long currentTime, boolean isPlaying) {
        if (isPlaying) {
            if (playStartTime == 0) {
                playStartTime = currentTime;
            }
        } else {
            if (playStartTime != 0) {
                watchTime += currentTime - playStartTime;
                playStartTime = 0;
            }
        }
    }

    void handleProperties(@NonNull Properties properties) {
        VideoProperties videoProps = properties.playlistItem.video;
        if (videoProps != null) {
            // A new session id clears the report flag and both timers, so time does not carry over
            // between sessions.
            if (!properties.session.id.equals(sessionId)) {
                sessionId = properties.session.id;
                reported = false;
                watchTime = 0;
                playStartTime = 0;
            }
            // Ad states close any open interval and do not open a new one.
            if (properties.viewState == Properties.ViewState.Ad) {
                updateWatchTime(System.currentTimeMillis(), false);
            } else {
                updateWatchTime(System.currentTimeMillis(), videoProps.isPlaying);
                // Reported once per session, after three seconds of playback
                if (!reported && properties.session.playbackDuration >= 3000) {
                    // Closes the open interval first, so the reported watch time includes play up
                    // to this moment.
                    updateWatchTime(System.currentTimeMillis(), false);
                    // A positive bitrate is divided by 1000, so 2500000 becomes 2500.0; 0 or less
                    // sends null.
                    @Nullable Double hlsBitrate = videoProps.hlsBitrate > 0 ? ((double) videoProps.hlsBitrate / 1000) : null;
                    // The seconds value comes from the current position for a static video with
                    // time data, otherwise from the session's playback duration, and is truncated,
                    // so 3450 ms gives 3. The last argument is the mute flag.
                    listener.onWatchTimeReport(properties.playlist.currentIndex, videoProps.uniqueVideoId, (int) watchTime,
                            (int) (videoProps.isStatic && videoProps.time != null
                                    ? videoProps.time.current / 1000f
                                    : (float) properties.session.playbackDuration / 1000f),
                            hlsBitrate,
                            properties.isMuted);
                    reported = true;
                }
            }
        }
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        handleProperties(properties);
    }

    public interface WatchTimeListener {
        void onWatchTimeReport(int index,
                               @NonNull String uniqueId,
                               int time,
                               int full,
                               @Nullable Double bitrate,
                               boolean fullyVisible);
    }
}
