/*
 * Adapts VideoVM.Callbacks from a video renderer to a PlaybackListener. Each callback is passed on
 * unchanged except errors, whose VideoVM kinds are mapped to ErrorState values.
 * PlayerStateRenderer creates one forwarder for the ad listener and one for the content listener.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;
import com.garrobex.mobile.sdk.renderer.viewmodel.VideoVM;

import java.util.List;

public final class VideoCallbackForwarder implements VideoVM.Callbacks {
    @NonNull
    private final PlaybackListener listener;

    public VideoCallbackForwarder(@NonNull PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCameraDirectionChanged(double longitude, double latitude) {
        listener.onCameraDirectionChanged(longitude, latitude);
    }

    @Override
    public void onDurationReceived(long duration) {
        listener.onDurationReceived(duration);
    }

    @Override
    public void onErrorOccurred(@NonNull VideoVM.Callbacks.Error error) {
        // CONTENT maps to CONTENT_ERROR and CONNECTION to CONNECTION_ERROR; any other error kind
        // matches no case and is not forwarded.
        switch (error) {
            case CONTENT:
                listener.onErrorOccurred(ErrorState.CONTENT_ERROR);
                break;
            case CONNECTION:
                listener.onErrorOccurred(ErrorState.CONNECTION_ERROR);
                break;
        }
    }

    @Override
    public void onHlsBitrateUpdated(long bitrate) {
        listener.onHlsBitrateUpdated(bitrate);
    }

    @Override
    public void onSeekPerformed() {
        listener.onSeekPerformed();
    }

    @Override
    public void onSubtitleUpdated(@Nullable CharSequence subtitle) {
        listener.onSubtitleUpdated(subtitle);
    }

    @Override
    public void onTrackInfoAvailable(@NonNull List<AudioTrack> audioTrackList, @NonNull List<TextTrack> textTrackList) {
        listener.onTrackInfoAvailable(audioTrackList, textTrackList);
    }

    @Override
    public void onVideoBufferUpdated(int bufferedPercent) {
        listener.onVideoBufferUpdated(bufferedPercent);
    }

    @Override
    public void onVideoEnded() {
        listener.onVideoEnded();
    }

    @Override
    public void onVideoPlaybackFlagUpdated(boolean isVideoStreamPlaying) {
        // Passed on as isPlaying; PlayerEventHandler stores it through setBuffering.
        listener.onVideoPlaybackFlagUpdated(isVideoStreamPlaying);
    }

    @Override
    public void onVideoPositionUpdated(long positionMilliseconds) {
        listener.onVideoPositionUpdated(positionMilliseconds);
    }

    @Override
    public void onViewportResized(int contentWidth, int contentHeight) {
        listener.onViewportResized(contentWidth, contentHeight);
    }
}
