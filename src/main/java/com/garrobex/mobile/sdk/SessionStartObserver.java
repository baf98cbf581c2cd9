/*
 * Calls the listener once per session id. The call happens on the first update of that session
 * where the video plays in content view or the ad plays in ad view.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes properties and executes callback on session start

public final class SessionStartObserver implements PlayerStateObserver {

    @NonNull private SessionListener listener;
    private String lastSessionId = null;

    public SessionStartObserver(@NonNull SessionListener listener) {
        this.listener = listener;
    }

    public interface SessionListener {
        void onSessionStarted(int currentIndex, @NonNull String uniqueVideoId);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties video = properties.playlistItem.video;
        if (video == null)
            return;

        // This session has already been reported.
        if (properties.session.id.equals(lastSessionId))
            return;

        boolean isPlayingInContent = video.isPlaying && properties.viewState == Properties.ViewState.Content;
        boolean isPlayingInAd = properties.ad.isPlaying && properties.viewState == Properties.ViewState.Ad;

        // The session id is stored only on a playing update, so updates before playback starts do
        // not use up the single report.
        if (isPlayingInContent || isPlayingInAd) {
            lastSessionId = properties.session.id;
            listener.onSessionStarted(properties.playlist.currentIndex, video.uniqueVideoId);
        }
    }
}
