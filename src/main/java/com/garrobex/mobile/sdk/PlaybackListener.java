/*
 * Receives playback events from a video renderer, covering position, buffering, tracks, errors and
 * other stream changes. PlayerEventHandler implements it, and VideoCallbackForwarder relays
 * renderer callbacks to it.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.List;

public interface PlaybackListener {
    void onSeekPerformed();
    void onCameraDirectionChanged(double longitude, double latitude);
    void onVideoBufferUpdated(int bufferedPercent);
    void onViewportResized(int contentWidth, int contentHeight);
    void onDurationReceived(long duration);
    void onErrorOccurred(@NonNull ErrorState error);
    void onSubtitleUpdated(@Nullable CharSequence subtitle);
    void onTrackInfoAvailable(@NonNull List<AudioTrack> audioTrackList, @NonNull List<TextTrack> textTrackList);
    void onVideoPlaybackFlagUpdated(boolean isPlaying);
    void onVideoEnded();
    void onVideoPositionUpdated(long positionMs);
    void onHlsBitrateUpdated(long hlsBitrate);
}
