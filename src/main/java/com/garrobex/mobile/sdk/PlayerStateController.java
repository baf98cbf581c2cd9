/*
 * Holds the PlayerState for a playlist of videos and applies playback, seek, track and ad changes
 * to it. The model must have at least one video; a fresh id comes from the VvuidGenerator at
 * construction and whenever the current video changes. Each switch of video first resets per-video
 * state: ad and camera tracking data, tracks, session, position and errors. startSeek and endSeek
 * must alternate, and pause and resume are ignored while seeking. Ad metadata is copied into both
 * the adState tracking record and the cameraState.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.VvuidGenerator;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.PlayerModel;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PlayerStateController {
    @NonNull
    private final VvuidGenerator vvuidGenerator;
    @NonNull
    public final PlayerState state;

    public PlayerStateController(@NonNull PlayerModel playerModel, @NonNull VvuidGenerator vvuidGenerator) {
        // Rejects a model with no videos, so lookups at currentIndex have a video to read.
        Preconditions.checkArgument(
                playerModel.videoModels.size() > 0,
                "PlayerModel must have at least 1 video");
        this.vvuidGenerator = vvuidGenerator;
        this.state = new PlayerState(playerModel, vvuidGenerator.generate());
    }

    /**
     * Restores per-video defaults before the current index changes; autoplay and playback-started
     * are set true, and tracks become empty unmodifiable lists until new ones are reported.
     */
    private void resetState() {
        this.resetModels();
        this.useContentMode();
        this.state.textTracks = Collections.unmodifiableList(Collections.<TextTrack>emptyList());
        this.state.audioTracks = Collections.unmodifiableList(Collections.<AudioTrack>emptyList());
        this.state.session.reset();
        this.state.isPlaybackStarted = true;
        this.state.position = null;
        this.state.bufferedPercentage = 0;
        this.state.shouldAutoplay = true;
        this.state.location.set(0.0, 0.0);
        this.state.isVideoStreamPlaying = false;
        this.state.errorState = null;
        this.state.seekState = SeekState.NONE;
        this.state.hlsBitrate = 0L;
    }

    private void updateCastingState() {
        // Casting is switched off when the current video has no model or does not enable screen
        // casting, and is left unchanged otherwise.
        VideoModel videoModel = state.model.videoModels.get(state.currentIndex).videoModel;
        if (videoModel == null || !videoModel.isScreenCastingEnabled) {
            this.setLoading(false);
        }
    }

    public void playNext() {
        final int videosCount = state.model.videoModels.size();
        // At the last video nothing is reset, but updateCastingState still runs.
        if (state.currentIndex + 1 < videosCount) {
            this.resetState();
            this.state.currentIndex++;
            this.state.uniqueVideoId = vvuidGenerator.generate();
        }
        updateCastingState();
    }

    void setDuration(long duration) {
        // Only the first duration creates the position; later ones are ignored until resetState
        // clears it.
        if (state.position == null)
            state.position = new PlaybackPosition(duration);
    }

    /**
     * The fraction is recorded in seekFraction even before a duration is known.
     */
    public void setCurrentPosition(double currentPosition) {
        if (state.position != null)
            state.position.seekToProgress(currentPosition);
        this.state.seekFraction = currentPosition;
    }

    public void setCameraDirection(double lng, double lat) {
        state.location.set(lng, lat);
    }

    public void selectVideo(int i) {
        final int videosCount = state.model.videoModels.size();
        // Out-of-range indices and the current index are ignored, so selecting the current video
        // does not reset it.
        if (i >= 0 && i < videosCount && state.currentIndex != i) {
            this.resetState();
            this.state.currentIndex = i;
            this.state.uniqueVideoId = vvuidGenerator.generate();
        }
        updateCastingState();
    }

    void setViewport(int contentWidth, int contentHeight) {
        this.state.contentWidth = contentWidth;
        this.state.contentHeight = contentHeight;
    }

    public void setAd(@NonNull VastAd ad) {
        // adState is marked not started and its time properties cleared until setBufferedDuration
        // supplies a new duration.
        TrackingState adState = this.state.adState;
        adState.timeProperties = null;
        adState.sessionId = ad.sessionId;
        adState.videoId = ad.videoId;
        adState.started = false;
        adState.adPixels = ad.trackingUrls;
        adState.pixels = ad.getAdInfo();
        adState.errorMessage = ad.errorMessage;
        adState.adSystem = ad.adSystem;
        adState.adTitle = ad.adTitle;

        CameraState cameraState = this.state.cameraState;
        cameraState.sessionId = ad.sessionId;
        cameraState.videoId = ad.videoId;
        cameraState.errorMessage = ad.errorMessage;
        cameraState.adSystem = ad.adSystem;
        cameraState.adTitle = ad.adTitle;
        // Each URL is copied into the TrackingUrls2 object already held by cameraState.
        cameraState.trackingUrls.impression = ad.trackingUrls.impression;
        cameraState.trackingUrls.start = ad.trackingUrls.start;
        cameraState.trackingUrls.firstQuartile = ad.trackingUrls.firstQuartile;
        cameraState.trackingUrls.midpoint = ad.trackingUrls.midpoint;
        cameraState.trackingUrls.thirdQuartile = ad.trackingUrls.thirdQuartile;
        cameraState.trackingUrls.complete = ad.trackingUrls.complete;
        cameraState.trackingUrls.click = ad.trackingUrls.click;
        cameraState.trackingUrls.pause = ad.trackingUrls.pause;
        cameraState.trackingUrls.resume = ad.trackingUrls.resume;
        cameraState.trackingUrls.mute = ad.trackingUrls.mute;
        cameraState.trackingUrls.unmute = ad.trackingUrls.unmute;

        AdInfo adInfo = ad.getAdInfo();
        cameraState.contentInfo.id = adInfo.getId();
        cameraState.contentInfo.title = adInfo.getTitle();
        cameraState.contentInfo.description = adInfo.getDescription();
        cameraState.contentInfo.advertiser = adInfo.getAdvertiser();
        cameraState.contentInfo.campaign = adInfo.getCampaign();
        cameraState.contentInfo.creative = adInfo.getCreative();
        cameraState.contentInfo.duration = adInfo.getDuration();
    }

    void setError(@NonNull ErrorState error) {
        this.state.errorState = error;
    }

    public void selectAudioTrack(@NonNull AudioTrack track) {
        // Membership is checked with equals, while the loop marks as selected only the element
        // that is the same instance as track; every other track is copied unselected.
        if (!state.audioTracks.contains(track)) {
            throw new IllegalArgumentException("Audio track is not in list");
        }
        LinkedList<AudioTrack> tracks = new LinkedList<>();
        for (AudioTrack audioTrack : state.audioTracks) {
            if (audioTrack == track) {
                tracks.add(audioTrack.withSelected(true));
                continue;
            }
            tracks.add(audioTrack.withSelected(false));
        }
        // The list is rebuilt from withSelected copies rather than changed in place, and published
        // as a new unmodifiable list.
        this.state.audioTracks = Collections.unmodifiableList(tracks);
    }

    public void selectTextTrack(@NonNull TextTrack track) {
        if (!state.textTracks.contains(track)) {
            throw new IllegalArgumentException("Cc track is not in list");
        }
        LinkedList<TextTrack> tracks = new LinkedList<>();
        for (TextTrack textTrack : state.textTracks) {
            if (textTrack == track) {
                tracks.add(textTrack.withSelected(true));
                continue;
            }
            tracks.add(textTrack.withSelected(false));
        }
        this.state.textTracks = Collections.unmodifiableList(tracks);
    }

    void setSubtitle(@Nullable CharSequence subtitle) {
        this.state.subtitle = subtitle;
    }

    public void setAdId(@NonNull String adId) {
        this.state.cameraState.adId = adId;
    }

    public void setTrackingIds(@Nullable String trackingUrl, @Nullable String mediaUrl, @Nullable String adUrl) {
        TrackingState adState = this.state.adState;
        adState.trackingUrl = trackingUrl;
        adState.mediaUrl = mediaUrl;
        adState.adUrl = adUrl;
        // Incremented on every call.
        ++adState.viewState;

        CameraState cameraState = this.state.cameraState;
        cameraState.trackingUrl = trackingUrl;
        cameraState.mediaUrl = mediaUrl;
    }

    void setTracks(@NonNull List<AudioTrack> audioTrackList, @NonNull List<TextTrack> textTrackList) {
        this.state.audioTracks = Collections.unmodifiableList(audioTrackList);
        this.state.textTracks = Collections.unmodifiableList(textTrackList);
    }

    void setBuffering(boolean buffering) {
        this.state.isVideoStreamPlaying = buffering;
        // Each change of the playing flag is also recorded in the session with the current
        // wall-clock time.
        this.state.session.update(this.state.isVideoStreamPlaying, System.currentTimeMillis());
    }

    public void playPrevious() {
        // At the first video nothing is reset, but updateCastingState still runs.
        if (state.currentIndex - 1 >= 0) {
            this.resetState();
            this.state.currentIndex--;
            this.state.uniqueVideoId = vvuidGenerator.generate();
        }
        updateCastingState();
    }

    public void adjustCameraDirection(double lng, double lat) {
        state.location.adjust(lng, lat);
    }

    void setBufferedPercentage(int bufferedPercentage) {
        // For example, 101 or -1 fails this check.
        Preconditions.checkArgument(
                bufferedPercentage >= 0 && bufferedPercentage <= 100,
                "bufferedPercentage should be in range 0..100");
        if (this.state.bufferedPercentage != bufferedPercentage) {
            this.state.bufferedPercentage = bufferedPercentage;
        }
    }

    void setVideoResolution(int videoWidth, int videoHeight) {
        this.state.adState.playlistIndex = videoWidth;
        this.state.adState.playbackDuration = videoHeight;
    }

    void setBufferedDuration(long duration) {
        this.state.adState.timeProperties = new PlaybackPosition(duration);
    }

    void setLastError(@NonNull ErrorState error) {
        this.state.adState.errorState = error;
    }

    void setPrepared(boolean completed) {
        this.state.adState.started = completed;
    }

    public void resume() {
        // Ignored during a seek, because endSeek restores autoplay then. In content mode any error
        // is cleared and playback marked started; in either mode autoplay is enabled and
        // lockPlayback sets adState.muted.
        if (state.seekState == SeekState.NONE) {
            if (state.viewTarget == PlayerState.ViewTarget.Content) {
                if (state.errorState != null)
                    this.state.errorState = null;
                this.state.isPlaybackStarted = true;
            }
            this.state.shouldAutoplay = true;
            this.lockPlayback();
        }
    }

    void seekWithinBuffer(long x) {
        // Applied only while playing with autoplay on and a known duration. With a duration of
        // 60000, x of 61000 does not move the position, but the session is still updated.
        if (this.state.isVideoStreamPlaying
                && state.shouldAutoplay
                && state.position != null) {
            if (x <= state.position.getDuration())
                state.position.seekTo(x);
            this.state.session.update(this.state.isVideoStreamPlaying, System.currentTimeMillis());
        }
    }

    public void setLoading(boolean loading) {
        this.state.isCasting = loading;
    }

    public void lockPlayback() {
        this.state.adState.muted = true;
    }

    public void setMuted(boolean muted) {
        if (state.isMuted != muted)
            state.isMuted = muted;
    }

    void seekBuffered(long msec) {
        // Ignored until setBufferedDuration has created adState's time properties, and for values
        // past their duration.
        if (this.state.adState.timeProperties != null &&
                msec <= this.state.adState.timeProperties.getDuration()) {
            this.state.adState.timeProperties.seekTo(msec);
        }
    }

    public void pause() {
        // Ignored during a seek; otherwise autoplay is turned off and unlockPlayback clears
        // adState.muted.
        if (state.seekState == SeekState.NONE) {
            this.state.shouldAutoplay = false;
            this.unlockPlayback();
        }
    }

    void setLastPosition(long hlsBitrate) {
        this.state.hlsBitrate = hlsBitrate;
    }

    public void setFullscreen(boolean onForeground) {
        if (this.state.isOnForeground != onForeground) {
            this.state.isOnForeground = onForeground;
        }
    }

    void unlockPlayback() {
        this.state.adState.muted = false;
    }

    public void replay() {
        // Not allowed mid-seek; it rewinds to fraction 0, restarts the session and clears any
        // error so playback begins again.
        Preconditions.checkState(
                state.seekState == SeekState.NONE,
                "Player can not replay while is seeking");
        this.setCurrentPosition(0.0);
        this.state.session.reset();
        this.state.shouldAutoplay = true;
        this.state.errorState = null;
    }

    public void startSeek() {
        Preconditions.checkState(state.seekState == SeekState.NONE, "Already seeking");
        // Remembers whether playback was autoplaying so endSeek can restore it; autoplay stays off
        // while seeking.
        this.state.seekState = state.shouldAutoplay
                ? SeekState.SEEKING_WITH_RESUME
                : SeekState.SEEKING;
        this.state.shouldAutoplay = false;
    }

    public void endSeek() {
        Preconditions.checkState(state.seekState != SeekState.NONE, "StartSeek is not called");
        // For example, a seek started while autoplaying ends with autoplay back on, while one
        // started paused leaves it off.
        this.state.shouldAutoplay = state.seekState == SeekState.SEEKING_WITH_RESUME;
        this.state.seekState = SeekState.NONE;
    }

    void clearPosition() {
        this.state.seekFraction = null;
    }

    void finishVideo() {
        // Before the last video, end of playback advances through playNext, which resets state; at
        // the last video the position is marked finished and autoplay stops.
        Preconditions.checkState(
                state.position != null,
                "Video duration is not set, but end of playback reached");
        if (state.model.videoModels.size() - 1 != state.currentIndex) {
            this.playNext();
        } else {
            state.position.finish();
            this.state.shouldAutoplay = false;
        }
    }

    public void markInitialized() {
        if (!state.isSessionCompleted) {
            this.state.isSessionCompleted = true;
        }
    }

    /**
     * Replaces the ad and camera tracking data with new empty objects and nulls; viewState, muted,
     * completed, adSystem and adTitle are left as they were.
     */
    void resetModels() {
        TrackingState adState = this.state.adState;
        adState.timeProperties = null;
        adState.sessionId = null;
        adState.videoId = null;
        adState.errorState = null;
        adState.started = false;
        adState.adPixels = new VastAd.TrackingUrls(new HashMap<>());
        adState.pixels = new AdInfo();
        adState.errorMessage = null;
        adState.trackingUrl = null;
        adState.mediaUrl = null;
        adState.adUrl = null;

        CameraState cameraState = this.state.cameraState;
        cameraState.adId = null;
        cameraState.sessionId = null;
        cameraState.videoId = null;
        cameraState.errorMessage = null;
        cameraState.trackingUrls = new TrackingUrls2();
        cameraState.contentInfo = new ContentInfo();
        cameraState.trackingUrl = null;
        cameraState.mediaUrl = null;
    }

    /**
     * Also applied by resetState on every change of video.
     */
    public void useContentMode() {
        this.state.viewTarget = PlayerState.ViewTarget.Content;
    }

    public void useAdMode() {
        this.state.viewTarget = PlayerState.ViewTarget.Ad;
    }

    public void markReady() {
        this.state.adState.completed = true;
    }
}
