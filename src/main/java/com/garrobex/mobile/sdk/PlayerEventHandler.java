/*
 * Turns playback events into updates of the Player's PlayerStateController, then asks the Player
 * to notify observers. Each handler calls one controller setter followed by notifyStateChanged,
 * except camera direction, which goes straight to the Player, and bitrate, which is only stored
 * without notifying.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.List;

public class PlayerEventHandler implements PlaybackListener {
    @NonNull
    private final Player player;
    @NonNull
    private final PlayerStateController model;

    public PlayerEventHandler(@NonNull Player player) {
        this.player = player;
        // Uses the Player's own controller, so updates here change the same state the Player
        // notifies about.
        this.model = player.stateController;
    }

    @Override
    public void onSeekPerformed() {
        // A completed seek drops the stored seek fraction.
        model.clearPosition();
        player.notifyStateChanged();
    }

    @Override
    public void onCameraDirectionChanged(double longitude, double latitude) {
        player.setCameraDirection(longitude, latitude);
    }

    @Override
    public void onVideoBufferUpdated(int bufferedPercent) {
        model.setBufferedPercentage(bufferedPercent);
        player.notifyStateChanged();
    }

    @Override
    public void onViewportResized(int contentWidth, int contentHeight) {
        model.setViewport(contentWidth, contentHeight);
        player.notifyStateChanged();
    }

    @Override
    public void onDurationReceived(long duration) {
        model.setDuration(duration);
        player.notifyStateChanged();
    }

    @Override
    public void onErrorOccurred(@NonNull ErrorState error) {
        model.setError(error);
        player.notifyStateChanged();
    }

    @Override
    public void onSubtitleUpdated(@Nullable CharSequence subtitle) {
        model.setSubtitle(subtitle);
        player.notifyStateChanged();
    }

    @Override
    public void onTrackInfoAvailable(@NonNull List<AudioTrack> audioTrackList, @NonNull List<TextTrack> textTrackList) {
        model.setTracks(audioTrackList, textTrackList);
        player.notifyStateChanged();
    }

    @Override
    public void onVideoPlaybackFlagUpdated(boolean isPlaying) {
        // The playing flag is stored through setBuffering, which also records it in the session
        // timing.
        model.setBuffering(isPlaying);
        player.notifyStateChanged();
    }

    @Override
    public void onVideoEnded() {
        model.finishVideo();
        player.notifyStateChanged();
    }

    @Override
    public void onVideoPositionUpdated(long positionMs) {
        // Takes effect only while the stream is playing, autoplay is on and a duration is known.
        model.seekWithinBuffer(positionMs);
        player.notifyStateChanged();
    }

    @Override
    public void onHlsBitrateUpdated(long hlsBitrate) {
        // Stored as hlsBitrate through setLastPosition; no state change is notified for bitrate.
        model.setLastPosition(hlsBitrate);
    }
}
