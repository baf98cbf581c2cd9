/*
 * Watches the current playlist index across player-state snapshots and reports a step of one
 * forward or back. Each callback gets the item at the new index, wrapped as a PlaylistItem.
 * Subclasses implement the two callbacks; the state-change entry point is final.
 */
package com.garrobex.mobile.sdk.player.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PublicApi;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.PlaylistItem;
import com.garrobex.mobile.sdk.player.model.VoidVideoModel;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.model.properties.VoidVideoProperties;

@PublicApi
@MainThread
public abstract class PlaylistListener implements PlayerStateObserver {

    @Nullable
    private Integer lastIndex;

    @Override
    public final void onPlayerStateChanged(@NonNull Properties props) {
        int index = props.playlist.currentIndex;
        // The first snapshot only records the index, so nothing fires until a second snapshot
        // arrives.
        if (lastIndex != null) {
            VideoProperties videoPlaylistItem = props.playlistItem.video;
            VoidVideoProperties voidPlaylistItem = props.playlistItem.voidVideo;
            // A real video item wraps its model; otherwise the void item's reason becomes a
            // VoidVideoModel.
            PlaylistItem playlistItem = videoPlaylistItem != null
                    ? new PlaylistItem(videoPlaylistItem.model)
                    : new PlaylistItem(new VoidVideoModel(voidPlaylistItem.reason));
            // Only a change of exactly one counts. From lastIndex 3, an index of 4 fires next and
            // 2 fires previous, while a jump to 6 or staying at 3 fires neither.
            if (lastIndex + 1 == index) {
                onNextInPlaylist(playlistItem);
            }
            if (lastIndex - 1 == index) {
                onPreviousInPlaylist(playlistItem);
            }
        }
        lastIndex = index;
    }

    public abstract void onNextInPlaylist(@NonNull PlaylistItem videoModel);

    public abstract void onPreviousInPlaylist(@NonNull PlaylistItem videoModel);

}
