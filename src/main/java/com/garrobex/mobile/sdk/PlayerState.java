/*
 * Mutable record of what the player knows about playback, ads, camera, tracks and view, which
 * PropertiesFiller reads to build Properties. Fields are public and written directly. The
 * constructor takes the autoplay flags from the PlayerModel and starts with empty track lists, no
 * seek, the content view and a fresh PlaybackSession.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.PlayerModel;
import com.garrobex.mobile.sdk.renderer.AudioTrack;
import com.garrobex.mobile.sdk.renderer.TextTrack;

import java.util.Collections;
import java.util.List;

public class PlayerState {

    /**
     * Chooses whether PropertiesFiller reports the viewport size and view state of the content or
     * of the ad.
     */
    public enum ViewTarget {Content, Ad}

    @NonNull
    public final TrackingState adState;

    @NonNull
    public final GeoPoint location;

    @NonNull
    public final CameraState cameraState;

    @NonNull
    public final PlayerModel model;

    @NonNull
    public final PlaybackSession session = new PlaybackSession();

    public boolean shouldAutoplay;

    public boolean isPlaybackStarted;

    public boolean isVideoStreamPlaying;

    public boolean isSessionCompleted;

    @Nullable
    public ErrorState errorState;

    public boolean isMuted;

    public boolean isOnForeground = true;
    public boolean isCasting;

    /**
     * Content size in pixels, used as the Content viewport size and as the target when picking a
     * thumbnail.
     */
    public int contentWidth, contentHeight;
    /**
     * Index into model.videoModels; PropertiesFiller reads it with get, so it must stay in range.
     */
    public int currentIndex;
    @NonNull
    public String uniqueVideoId;
    @Nullable
    public PlaybackPosition position;
    public long hlsBitrate;
    /**
     * Pending seek as a fraction of duration, turned into TimeProperties.seekPosition by fillTime;
     * null means no seek is pending.
     */
    @Nullable
    public Double seekFraction;
    public int bufferedPercentage;
    @NonNull
    public SeekState seekState;
    @NonNull
    public List<TextTrack> textTracks;
    @NonNull
    public List<AudioTrack> audioTracks;
    @Nullable
    public CharSequence currentSubtitle;
    @NonNull
    public ViewTarget viewTarget = ViewTarget.Content;

    public PlayerState(@NonNull PlayerModel model, @NonNull String uniqueVideoId) {
        this.model = model;
        shouldAutoplay = model.isAutoplayOn;
        this.uniqueVideoId = uniqueVideoId;
        location = new GeoPoint();
        adState = new TrackingState();
        cameraState = new CameraState();
        // Read-only empty lists, so readers need no null checks before any tracks are known.
        textTracks = Collections.unmodifiableList(Collections.<TextTrack>emptyList());
        audioTracks = Collections.unmodifiableList(Collections.<AudioTrack>emptyList());
        seekState = SeekState.NONE;
        // When autoplay is on, playback counts as started from the outset, in step with
        // shouldAutoplay.
        isPlaybackStarted = model.isAutoplayOn;
    }
}
