/*
 * Immutable playlist plus autoplay flag, where the with-methods return a new PlayerModel instead
 * of changing this one.
 */
package com.garrobex.mobile.sdk.player.model;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.annotations.PublicApi;

import java.util.Collections;
import java.util.List;

@PublicApi
public final class PlayerModel {

    @NonNull
    public final List<PlaylistItem> videoModels;

    public final boolean isAutoplayOn;

    public PlayerModel(@NonNull List<PlaylistItem> videoModels, boolean isAutoplayOn) {
        // This is an unmodifiable view, not a copy: callers cannot change it through this field,
        // but changes to the passed list still show through.
        this.videoModels = Collections.unmodifiableList(videoModels);
        this.isAutoplayOn = isAutoplayOn;
    }

    @NonNull
    public PlayerModel withAutoplay(boolean isAutoplayOn) {
        return new PlayerModel(videoModels, isAutoplayOn);
    }

    @NonNull
    public PlayerModel withPlaylistItems(@NonNull List<PlaylistItem> videoModels) {
        return new PlayerModel(videoModels, isAutoplayOn);
    }
}
