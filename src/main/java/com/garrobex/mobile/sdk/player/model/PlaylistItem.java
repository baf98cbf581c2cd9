/*
 * One playlist entry holding either a playable VideoModel or a VoidVideoModel. Which constructor
 * is called decides which field is set, and the other field is always null.
 */
package com.garrobex.mobile.sdk.player.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PublicApi;

@PublicApi
public final class PlaylistItem {

    @Nullable
    public final VideoModel videoModel;

    @Nullable
    public final VoidVideoModel voidVideoModel;

    public PlaylistItem(@NonNull VideoModel videoModel) {
        this.videoModel = videoModel;
        voidVideoModel = null;
    }

    public PlaylistItem(@NonNull VoidVideoModel voidVideoModel) {
        videoModel = null;
        this.voidVideoModel = voidVideoModel;
    }
}
