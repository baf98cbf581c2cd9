/*
 * Reports how long each session played, at most once per session, through ProgressListener. Each
 * player state that has a video runs trackProgress, which compares it with the values remembered
 * from the previous state and then overwrites them. A report for a completed session uses the
 * current state's values, while a report caused only by a session change uses the remembered
 * values of the previous session.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public class PlaybackProgressTracker implements PlayerStateObserver {

    @NonNull
    private ProgressListener listener;

    @Nullable
    private Double lastProgress;
    @Nullable
    private String lastVideoId;
    @Nullable
    private String lastSessionId;
    private long lastPlaybackDuration;
    @Nullable
    private Integer lastPlaylistIndex;
    private boolean lastSessionCompleted;

    public PlaybackProgressTracker(@NonNull ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * With lastSessionCompleted false, the first completed state of a session reports its own
     * values, and a switch to a new session reports the old session's last values. For example, an
     * old session left at 12345 ms and index 2 reports index 2 and 12.345 seconds when the next
     * session id arrives. session.id must be non-null.
     */
    void trackProgress(@NonNull Properties properties, @NonNull VideoProperties videoProperties) {
        TimeProperties timeProps = videoProperties.time;
        boolean isCompleted = properties.isSessionCompleted;
        @Nullable Double progress = timeProps == null ? null : timeProps.progress;
        boolean sessionChanged = !properties.session.id.equals(lastSessionId);
        // A session already reported as completed is not reported again, neither on further
        // states nor on the change of session.
        if ((sessionChanged || isCompleted)
                && (!lastSessionCompleted || (sessionChanged && isCompleted))) {
            long duration = isCompleted ? properties.session.playbackDuration : lastPlaybackDuration;
            // Skips sessions with no playback; this also covers the very first state, where
            // lastPlaybackDuration is still 0.
            if (duration > 0) {
                int index = isCompleted ? properties.playlist.currentIndex :
                        lastPlaylistIndex == null ? properties.playlist.currentIndex : lastPlaylistIndex;
                @Nullable Double progressToReport = isCompleted ? progress : lastProgress;
                String videoId = isCompleted ? videoProperties.uniqueVideoId : lastVideoId;
                listener.onProgressReport(index, (float) duration / 1000, progressToReport, videoId);
            }
        }
        // Stored on every state, whether reported or not, so the next call can report this session
        // after it ends.
        lastSessionId = properties.session.id;
        lastProgress = progress;
        lastPlaybackDuration = properties.session.playbackDuration;
        lastPlaylistIndex = properties.playlist.currentIndex;
        lastVideoId = videoProperties.uniqueVideoId;
        lastSessionCompleted = isCompleted;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties != null) {
            trackProgress(properties, videoProperties);
        }
    }

    public interface ProgressListener {
        void onProgressReport(int index, float timePlayed, @Nullable Double progress, @Nullable String id);
    }
}
