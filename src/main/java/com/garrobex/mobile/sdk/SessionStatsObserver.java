/*
 * Builds session totals and reports them once, when the player marks the session completed. The
 * totals are the number of sessions whose stream was seen playing, the summed playback time in
 * seconds, and the number of ads. The playback time of earlier sessions is added when a different
 * session id shows up, and the current session's time is added at completion.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties and executes session stats callbacks.

public final class SessionStatsObserver implements PlayerStateObserver {

    private int playCount = 0;
    private long totalPlaybackMs;
    private long lastPlaybackMs;
    private int adCount;
    private String sessionId;
    private boolean completed = false;
    @NonNull private SessionStatsListener listener;
    private boolean inAd = false;

    public interface SessionStatsListener {
        void onSessionCompleted(int numberOfPlays, float totalPlayTimeSeconds, int adCount, @NonNull String uniqueVideoId);
    }

    public SessionStatsObserver(@NonNull SessionStatsListener listener) {
        this.listener = listener;
    }

    void updateStats(@NonNull Properties properties, @NonNull VideoProperties videoProperties) {
        // A new session id is counted as a play and stored only once its stream is playing.
        if (!properties.session.id.equals(sessionId)) {
            if (lastPlaybackMs != 0)
                totalPlaybackMs += lastPlaybackMs; //add previous session time
            if (videoProperties.isVideoStreamPlaying) {
                playCount++;
                sessionId = properties.session.id;
            }
        }

        lastPlaybackMs = properties.session.playbackDuration;

        // An ad is counted when ad time appears, and inAd blocks further counts until ad time goes
        // away. Example: updates with ad time, ad time, none, ad time count 2 ads.
        if (properties.ad.time != null && !inAd) {
            adCount++;
            inAd = true;
        }

        if(properties.ad.time == null)
            inAd = false;

        // completed is never cleared, so this observer reports at most once.
        if (!completed && properties.isSessionCompleted) {
            completed = true;
            totalPlaybackMs += lastPlaybackMs; //lastPlaybackMs has duration of current session
            // Example: a total of 90500 ms is sent as 90.5 seconds.
            listener.onSessionCompleted(playCount, totalPlaybackMs / 1000f, adCount, videoProperties.uniqueVideoId);
        }
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;

        if (videoProperties == null)
            return;

        updateStats(properties, videoProperties);
    }
}
