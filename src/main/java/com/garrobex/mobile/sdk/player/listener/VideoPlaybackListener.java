/*
 * Turns full player-state snapshots into discrete playback events by comparing each snapshot with
 * fields remembered from the one before. Each snapshot runs three checks in a fixed order:
 * loading, then play, pause, end and error, then quartile. Each check looks only at the current
 * video item, so a snapshot without one skips that check and leaves its remembered values as they
 * were. The started flag links the play check across snapshots, so the first play of an item
 * reports as started and later plays report as play.
 */
package com.garrobex.mobile.sdk.player.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PublicApi;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.VideoModel;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

@PublicApi
@MainThread
public abstract class VideoPlaybackListener implements PlayerStateObserver {

    public enum Quartile {
        FIRST, SECOND, THIRD, FORTH, UNKNOWN;

        /**
         * Overloads the enum's built-in valueOf(String). Values 0 to 3 map to the four quarters,
         * and anything else, such as -1 or 4, maps to UNKNOWN.
         */
        public static Quartile valueOf(int quartile) {
            switch (quartile) {
                case 0:
                    return FIRST;
                case 1:
                    return SECOND;
                case 2:
                    return THIRD;
                case 3:
                    return FORTH;
                default:
                    return UNKNOWN;
            }
        }
    }

    @Nullable
    private Boolean lastPlaying;

    @Nullable
    private Boolean lastLoading;

    /**
     * Set on the first play and cleared on end; it is what separates onVideoStarted from
     * onVideoPlay.
     */
    private boolean started;

    @Nullable
    private Integer lastQuartile;

    @Nullable
    private Integer lastPlaylistIndex;

    @Nullable
    private ErrorState lastErrorState;

    @Override
    public final void onPlayerStateChanged(@NonNull Properties props) {
        // Loading runs first, so a snapshot that ends buffering and starts playback reports
        // loading-ended before play.
        checkLoading(props);
        checkPlaybackState(props);
        checkQuartile(props);
    }

    private void checkPlaybackState(@NonNull Properties props) {
        VideoProperties video = props.playlistItem.video;
        if (video != null) {
            VideoModel model = video.model;
            ErrorState errorState = props.errorState;
            boolean isPlaying = video.isPlaying;
            int playlistIndex = props.playlist.currentIndex;
            // True on the first snapshot seen, or whenever the playlist index differs from the
            // last one.
            boolean isNewMedia = lastPlaylistIndex == null || lastPlaylistIndex != playlistIndex;
            // Nothing fires while the playing flag stays the same, so only changes of that flag
            // produce events.
            if (lastPlaying == null || lastPlaying != isPlaying) {
                if (isPlaying) {
                    if (started) {
                        onVideoPlay(model);
                    } else {
                        started = true;
                        onVideoStarted(video.model);
                    }
                } else if (!isNewMedia && !video.isFinished) {
                    onVideoPause(model);
                } else {
                    started = false;
                    onVideoEnded(model);
                }
            }
            // Fires whenever a non-null error is not the same object as the last one; the check
            // compares references, not equals.
            if ((lastErrorState == null && errorState != null) || (lastErrorState != errorState && errorState != null)) {
                onPlaybackError(model, errorState);
            }
            lastPlaylistIndex = playlistIndex;
            lastPlaying = isPlaying;
            lastErrorState = errorState;
        }
    }

    private void checkQuartile(@NonNull Properties props) {
        VideoProperties video = props.playlistItem.video;
        // Quartiles are tracked only for videos flagged static that have time data.
        if (video != null && video.isStatic) {
            TimeProperties time = video.time;
            if (time != null) {
                int quartile = time.quartile;
                if (lastQuartile == null || lastQuartile != quartile) {
                    VideoModel model = video.model;
                    Quartile q = Quartile.valueOf(time.quartile);
                    if (q != Quartile.UNKNOWN) {
                        onVideoQuartilePlayed(model, q);
                    }
                }
                lastQuartile = quartile;
            } else {
                // Clearing the memory when time data is missing means the next quartile reports
                // even if it matches the earlier one.
                lastQuartile = null;
            }
        }
    }

    private void checkLoading(@NonNull Properties props) {
        VideoProperties video = props.playlistItem.video;
        if (video != null) {
            // Buffering counts as loading, so a change from loading to buffering fires no event.
            boolean isLoading = video.isLoading || video.isBuffering;
            VideoModel model = video.model;
            if (lastLoading == null || lastLoading != isLoading) {
                if (isLoading) {
                    onVideoLoadingStarted(model);
                } else {
                    onVideoLoadingEnded(model);
                }
            }
            lastLoading = isLoading;
        }
    }

    public abstract void onVideoLoadingStarted(@NonNull VideoModel videoModel);

    public abstract void onVideoLoadingEnded(@NonNull VideoModel videoModel);

    public abstract void onVideoStarted(@NonNull VideoModel videoModel);

    public abstract void onVideoPlay(@NonNull VideoModel videoModel);

    public abstract void onVideoPause(@NonNull VideoModel videoModel);

    public abstract void onVideoEnded(@NonNull VideoModel videoModel);

    public abstract void onVideoQuartilePlayed(@NonNull VideoModel videoModel, @NonNull Quartile quartile);

    public abstract void onPlaybackError(@NonNull VideoModel videoModel, @NonNull ErrorState errorState);
}
