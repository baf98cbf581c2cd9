/*
 * Copies a PlayerState into a Properties tree so observers see derived flags rather than raw
 * state. fillProperties is the entry point: it fills the playlist first, because the playlist item
 * step needs isLastVideo, then the item, ad, camera, viewport, session and top-level fields.
 * Nested TimeProperties and video objects are reused when present and created or set to null as
 * the state requires, so repeated calls update one tree in place. The play, pause, buffer and
 * finish flags are all derived in the same pass from shouldPlay, stream activity, errors and
 * position.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.PlaylistItem;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.AdProperties;
import com.garrobex.mobile.sdk.player.model.properties.CameraProperties;
import com.garrobex.mobile.sdk.player.model.properties.PlaylistItemProperties;
import com.garrobex.mobile.sdk.player.model.properties.PlaylistProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.SessionProperties;
import com.garrobex.mobile.sdk.player.model.properties.SubtitlesProperties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.model.properties.ViewportProperties;
import com.garrobex.mobile.sdk.player.model.properties.VoidVideoProperties;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.HashMap;
import java.util.Map;

public class PropertiesFiller {

    /**
     * Scale at which the thumbnail fits the target on both axes, the smaller of the width and
     * height ratios: 640x360 against 320x240 gives min(2.0, 1.5) = 1.5.
     */
    private static float fitScale(@NonNull Pair<Integer, Integer> size, @NonNull Pair<Integer, Integer> target) {
        return Math.min((float) size.first / target.first, (float) size.second / target.second);
    }

    @NonNull
    private static VideoProperties.Type resolveType(@Nullable PlaybackPosition position) {
        // With no position the type is UNKNOWN; a known position with zero duration counts as
        // LIVE, and any other as STATIC.
        return position != null ? position.getDuration() == 0 ? VideoProperties.Type.LIVE : VideoProperties.Type.STATIC : VideoProperties.Type.UNKNOWN;
    }

    @Nullable
    static String pickThumbnail(@NonNull HashMap<Pair<Integer, Integer>, String> thumbnailMap, @NonNull Pair<Integer, Integer> size) {
        // Returns null for an empty map or a target with a zero width or height.
        if (thumbnailMap.size() == 0 || size.first == 0 || size.second == 0)
            return null;
        String thumbnail = null;
        Float closest = null;
        // For a 320x240 target with candidates at scales 0.5, 1.5 and 2.0 the result is the 1.5
        // one in any order; with only 0.5 and 0.8 it is the 0.8 one.
        for (Map.Entry<Pair<Integer, Integer>, String> entry : thumbnailMap.entrySet()) {
            Pair<Integer, Integer> thumbnailSize = entry.getKey();
            String content = entry.getValue();
            float scale = fitScale(thumbnailSize, size);
            // Taken together, the branches prefer the smallest scale that covers the target, and
            // otherwise the largest scale below 1. On ties, the entry met first in
            // HashMap iteration order is kept.
            if (closest == null) {
                thumbnail = content;
                closest = scale;
            } else if (scale >= 1.0f && (closest < 1.0f || scale < closest)) {
                thumbnail = content;
                closest = scale;
            } else if (closest < 1.0f && closest < scale) {
                thumbnail = content;
                closest = scale;
            }
        }
        return thumbnail;
    }

    /**
     * Copies the ad fields from adState and derives the ad flags; shouldPlay also needs the app in
     * the foreground or casting, so backgrounding turns it false without changing
     * adState.shouldPlay.
     */
    static void fillAdProperties(@NonNull AdProperties properties, @NonNull PlayerState state) {
        TrackingState adState = state.adState;
        PlaybackPosition position = adState.position;
        properties.isVideoStreamPlaying = adState.isVideoStreamPlaying;
        properties.pixels = adState.pixels;
        properties.source = adState.source;
        properties.isAdClicked = adState.isAdClicked;
        properties.errorState = adState.errorState;
        properties.url = adState.url;
        properties.targetUrl = adState.targetUrl;
        properties.shouldPlay = state.adState.shouldPlay && (state.isOnForeground || state.isCasting);
        properties.txid = adState.txid;
        properties.slot = adState.slot;
        properties.type = adState.type;
        properties.adId = adState.adId;
        properties.adNum = adState.adNum;
        // Loading means no position yet and no error, so an ad with an error is never loading.
        properties.isLoading = position == null && properties.errorState == null;
        properties.isBuffering = properties.shouldPlay && !properties.isVideoStreamPlaying && properties.errorState == null;
        properties.isPlaying = properties.shouldPlay && properties.isVideoStreamPlaying && properties.errorState == null;
        // Finished only at progress exactly 1, which PlaybackPosition reaches at the end of a
        // non-zero duration.
        properties.isFinished = position != null && position.getProgress() == 1;
        // Playable when not already meant to play and not finished, loading or buffering; any
        // error other than CONTENT_ERROR still allows play.
        properties.canBePlayed = !properties.shouldPlay && !properties.isFinished && !properties.isLoading && !properties.isBuffering && properties.errorState != ErrorState.CONTENT_ERROR;
        // Unlike canBePlayed, pausing needs no error at all.
        properties.canBePaused = properties.shouldPlay && !properties.isFinished && !properties.isLoading && !properties.isBuffering && properties.errorState == null;
        properties.isScalable = adState.isScalable;
        properties.isMaintainAspectRatio = adState.isMaintainAspectRatio;
        // time is reused across calls and dropped when there is no position; ads never get a
        // seekPosition because seekFraction is passed as null.
        if (position != null) {
            if (properties.time == null)
                properties.time = new TimeProperties();
            fillTime(properties.time, position, null);
        } else {
            properties.time = null;
        }
    }

    static void fillCameraProperties(@NonNull CameraProperties properties, @NonNull PlayerState state) {
        // Reads through GeoPoint getters, so the values are already normalized and clamped.
        properties.longitude = state.location.getLongitude();
        properties.latitude = state.location.getLatitude();
    }

    /**
     * Fills only one of video and voidVideo, depending on which model the current entry carries,
     * and sets the other to null; an entry with neither throws IllegalStateException.
     */
    private static void fillPlaylistItem(@NonNull PlaylistItemProperties properties, @NonNull PlayerState state, boolean isFinished) {
        PlaylistItem item = state.model.videoModels.get(state.currentIndex);
        if (item.videoModel != null) {
            properties.voidVideo = null;
            if (properties.video == null)
                properties.video = new VideoProperties();
            fillVideo(properties.video, state, item.videoModel, isFinished);
        } else if (item.voidVideoModel != null) {
            properties.video = null;
            if (properties.voidVideo == null)
                properties.voidVideo = new VoidVideoProperties();
            properties.voidVideo.uniqueVideoId = state.uniqueVideoId;
            properties.voidVideo.reason = item.voidVideoModel.reason;
        } else {
            throw new IllegalStateException("Can not update PlaylistItemProperties");
        }
    }

    /**
     * With currentIndex 2 of 3 videos, isLastVideo is true, hasNextVideo is false and
     * hasPreviousVideo is true.
     */
    static void fillPlaylist(@NonNull PlaylistProperties properties, @NonNull PlayerState state) {
        properties.model = state.model;
        properties.count = properties.model.videoModels.size();
        properties.currentIndex = state.currentIndex;
        properties.isFirstVideo = properties.currentIndex == 0;
        properties.isLastVideo = properties.currentIndex == properties.count - 1;
        properties.hasNextVideo = !properties.isLastVideo;
        properties.hasPreviousVideo = !properties.isFirstVideo;
    }

    public static void fillProperties(@NonNull Properties properties, @NonNull PlayerState state) {
        fillPlaylist(properties.playlist, state);
        // Must run after fillPlaylist, since it passes the fresh isLastVideo as the replay
        // condition.
        fillPlaylistItem(properties.playlistItem, state, properties.playlist.isLastVideo);
        fillAdProperties(properties.ad, state);
        fillCameraProperties(properties.camera, state);
        fillViewport(properties.viewport, state);
        fillSession(properties.session, state);
        fillPlayerState(properties, state);
    }

    private static void fillSession(@NonNull SessionProperties properties, @NonNull PlayerState state) {
        // Only the id and the accumulated playbackDuration are exposed; segmentStart stays inside
        // the session.
        properties.id = state.session.sessionId;
        properties.playbackDuration = state.session.playbackDuration;
    }

    /**
     * Subtitle data exists only for real video entries; void entries clear all three fields.
     */
    static void fillSubtitles(@NonNull SubtitlesProperties properties, @NonNull PlayerState state) {
        PlaylistItem item = state.model.videoModels.get(state.currentIndex);
        if (item.videoModel != null) {
            properties.url = item.videoModel.subtitlesUrl;
            properties.lang = item.videoModel.subtitlesLang;
            properties.currentSubtitle = state.currentSubtitle;
        } else {
            properties.url = null;
            properties.lang = null;
            properties.currentSubtitle = null;
        }
    }

    /**
     * seekPosition is the rounded pending seek in time units. decile and quartile come from
     * truncating progress: progress 0.75 gives decile 7 and quartile 75 / 25 = 3, and progress 1.0
     * gives decile 10 and quartile 4.
     */
    static void fillTime(@NonNull TimeProperties properties, @NonNull PlaybackPosition position, @Nullable Double seekFraction) {
        properties.seekPosition = seekFraction == null ? null : Math.round(position.getDuration() * seekFraction);
        properties.duration = position.getDuration();
        properties.current = position.getPosition();
        properties.remaining = position.getRemaining();
        properties.progress = position.getProgress();
        properties.decile = (int) (position.getProgress() * 10.0);
        properties.quartile = (int) (position.getProgress() * 100.0) / 25;
    }

    /**
     * The isFinished parameter is the playlist's last-video flag and only gates canBeReplayed.
     */
    static void fillVideo(@NonNull VideoProperties properties, @NonNull PlayerState state, @NonNull VideoModel model, boolean isFinished) {
        properties.model = model;
        properties.isVideoStreamPlaying = state.isVideoStreamPlaying;

        // Playback is intended when autoplay is requested and the app is in the foreground or
        // casting; fillPlayerState applies the same rule.
        boolean shouldPlay = state.shouldAutoplay && (state.isOnForeground || state.isCasting);
        properties.uniqueVideoId = state.uniqueVideoId;
        properties.url = model.url;
        Pair<Integer, Integer> size = Pair.create(state.contentWidth, state.contentHeight);
        // Thumbnail chosen for the current content size; null while that size is still zero.
        properties.thumbnailUrl = pickThumbnail(properties.model.thumbnails, size);
        final PlaybackPosition playbackPosition = state.position;
        properties.type = resolveType(playbackPosition);
        // Time is filled only when the duration is known and non-zero, so live and unknown videos
        // carry null time.
        if (playbackPosition != null && playbackPosition.getDuration()!=0) {
            if (properties.time == null)
                properties.time = new TimeProperties();
            fillTime(properties.time, playbackPosition, state.seekFraction);
        } else {
            properties.time = null;
        }
        properties.isLive = properties.type == VideoProperties.Type.LIVE;
        properties.isStatic = properties.type == VideoProperties.Type.STATIC;
        // Live streams are never finished; other videos finish only at progress exactly 1.
        properties.isFinished = playbackPosition != null && properties.isLive == false && playbackPosition.getProgress() == 1f;
        properties.isBuffering = shouldPlay && !properties.isVideoStreamPlaying && state.errorState == null && !properties.isFinished;
        properties.isPlaying = shouldPlay && properties.isVideoStreamPlaying && state.errorState == null;
        properties.isPaused = !shouldPlay && !properties.isVideoStreamPlaying;
        properties.isSeeking = state.seekState != SeekState.NONE;
        properties.isLoading = playbackPosition == null && state.errorState == null;
        // An error makes the video playable again even while shouldPlay is true, except
        // CONTENT_ERROR, which blocks play entirely.
        properties.canBePlayed = (!shouldPlay || state.errorState != null) && !properties.isFinished && !properties.isSeeking && !properties.isLoading && state.errorState != ErrorState.CONTENT_ERROR;
        properties.canBePaused = shouldPlay && !properties.isFinished && !properties.isSeeking && !properties.isLoading && !properties.isBuffering && state.errorState == null;
        // Replay is offered only on the last playlist entry, once it is finished or has an error,
        // and not while seeking.
        properties.canBeReplayed = isFinished && (properties.isFinished || state.errorState != null) && !properties.isSeeking;
        // Seeking needs a static video whose playback was started or set to autoplay, and no seek
        // already in progress.
        properties.canBeSeek = properties.isStatic && (state.model.isAutoplayOn || state.isPlaybackStarted) && !properties.isSeeking;
        properties.bufferedPercentage = state.bufferedPercentage;
        properties.title = properties.model.title;
        properties.renderer = properties.model.renderer;
        properties.hlsBitrate = state.hlsBitrate;

        // Both lists are cleared and refilled on each call, so tracks from a previous item do not
        // stay behind.
        properties.audioTrackList.clear();
        properties.textTrackList.clear();
        // Audio tracks are listed only when there is more than one; a single track leaves the list
        // empty and nothing selected. The first selected track becomes the selection.
        if (state.audioTracks.size() > 1) {
            properties.audioTrackList.addAll(state.audioTracks);
            properties.selectedAudioTrack = null;
            for (AudioTrack track : state.audioTracks)
                if (track.isSelected) {
                    properties.selectedAudioTrack = track;
                    break;
                }
        } else {
            properties.selectedAudioTrack = null;
        }
        // Text tracks are always listed, even a single one, and the first one flagged isSelected
        // becomes the selection.
        properties.textTrackList.addAll(state.textTracks);
        properties.selectedTextTrack = null;
        for (TextTrack track : state.textTracks)
            if (track.isSelected) {
                properties.selectedTextTrack = track;
                break;
            }
        properties.isScreenCastingEnabled = model.isScreenCastingEnabled;

        fillSubtitles(properties.subtitles, state);
    }

    static void fillViewport(@NonNull ViewportProperties properties, @NonNull PlayerState state) {
        // The ad's size is used while an ad is shown, and the content size otherwise.
        switch (state.viewTarget) {
            case Ad:
                properties.width = state.adState.width;
                properties.height = state.adState.height;
                break;
            case Content:
                properties.width = state.contentWidth;
                properties.height = state.contentHeight;
                break;
        }
    }

    /**
     * Top-level flags mirror PlayerState, and shouldPlay uses the same foreground-or-casting rule
     * as fillVideo.
     */
    private static void fillPlayerState(@NonNull Properties properties, @NonNull PlayerState state) {
        properties.errorState = state.errorState;
        properties.isAutoplay = state.model.isAutoplayOn;
        properties.isMuted = state.isMuted;
        properties.isSessionCompleted = state.isSessionCompleted;
        properties.isPlaybackStarted = state.isPlaybackStarted;
        properties.shouldPlay = state.shouldAutoplay && (state.isOnForeground || state.isCasting);
        properties.isCasting = state.isCasting;
        properties.isOnForeground = state.isOnForeground;

        switch (state.viewTarget) {
            case Ad:
                properties.viewState = Properties.ViewState.Ad;
                break;
            case Content:
                properties.viewState = Properties.ViewState.Content;
                break;
        }
    }
}
