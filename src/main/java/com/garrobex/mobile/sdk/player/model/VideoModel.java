/*
 * Describes one playable video: its URL, optional subtitles and title, a renderer id, a casting
 * flag, thumbnails and optional ad timings. The shorter constructors fill in defaults and pass
 * them down the chain to the eight-argument constructor, which does all the assignment. The
 * with-methods copy every field into a new instance and replace just one.
 */
package com.garrobex.mobile.sdk.player.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.garrobex.mobile.sdk.annotations.PublicApi;
import com.garrobex.mobile.sdk.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PublicApi
public final class VideoModel {

    /**
     * Keys are pairs of integers mapped to a string. The map is always a fresh HashMap filled by
     * putAll, so later changes to the caller's map do not show here, but the field itself can
     * still be changed.
     */
    @NonNull
    public final HashMap<Pair<Integer, Integer>, String> thumbnails = new HashMap<>();

    @NonNull
    public final String url;

    @Nullable
    public final String subtitlesUrl;

    /**
     * Unlike the other fields this one is not final, and it can be reassigned after construction.
     */
    @Nullable
    public String subtitlesLang;

    @Nullable
    public final String title;

    @NonNull
    public final String renderer;

    @Nullable
    public final List<Long> adTimings;

    @NonNull
    public final boolean isScreenCastingEnabled;

    public VideoModel(@NonNull String url,
                      @Nullable String subtitlesUrl,
                      @Nullable String title,
                      @NonNull String renderer,
                      boolean isScreenCastingEnabled,
                      @NonNull Map<Pair<Integer, Integer>, String> thumbnails) {
        // This form has no language parameter, so subtitlesLang is null and there are no ad
        // timings.
        this(url, null, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, null);
    }

    public VideoModel(@NonNull String url,
                      @Nullable String title,
                      boolean isScreenCastingEnabled) {
        // Thumbnails default to an empty map, which then takes the renderer default below.
        this(url, title, isScreenCastingEnabled, Collections.emptyMap());
    }

    public VideoModel(@NonNull String url,
                      @Nullable String title,
                      boolean isScreenCastingEnabled,
                      @NonNull Map<Pair<Integer, Integer>, String> thumbnails) {
        // Supplies the default renderer id and leaves subtitles unset.
        this(url, null, title, "com.onemobilesdk.videorenderer.flat@2.9", isScreenCastingEnabled, thumbnails);
    }

    public VideoModel(@NonNull String url,
                      @Nullable String subtitlesLang,
                      @Nullable String subtitlesUrl,
                      @Nullable String title,
                      @NonNull String renderer,
                      boolean isScreenCastingEnabled,
                      @NonNull Map<Pair<Integer, Integer>, String> thumbnails) {
        // Takes the language before the subtitles URL, matching the full constructor's order, and
        // leaves the ad timings null.
        this(url, subtitlesLang, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, null);
    }

    public VideoModel(@NonNull String url,
                      @Nullable String subtitlesLang,
                      @Nullable String subtitlesUrl,
                      @Nullable String title,
                      @NonNull String renderer,
                      boolean isScreenCastingEnabled,
                      @NonNull Map<Pair<Integer, Integer>, String> thumbnails,
                      List<Long> adTimes) {
        // The constructor chain ends here, so every constructor runs this URL check before any
        // field is set.
        Preconditions.checkArgument(url != null, "Url can not be null");

        this.url = url;
        this.subtitlesUrl = subtitlesUrl;
        this.subtitlesLang = subtitlesLang;
        this.title = title;
        this.renderer = renderer;
        this.isScreenCastingEnabled = isScreenCastingEnabled;
        this.thumbnails.putAll(thumbnails);
        // The ad-timings list is stored by reference, not copied, so copies made through the
        // with-methods share the same list.
        this.adTimings = adTimes;
    }

    @NonNull
    public VideoModel withRenderer(@NonNull String renderer) {
        // Each with-method passes the current thumbnails, which the constructor copies again, and
        // keeps every field except the one replaced.
        return new VideoModel(url, subtitlesLang, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, adTimings);
    }

    @NonNull
    public VideoModel withSubtitlesUrl(@Nullable String subtitlesUrl) {
        // Only the URL changes; subtitlesLang stays the same.
        return new VideoModel(url, subtitlesLang, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, adTimings);
    }

    @NonNull
    public VideoModel withThumbnails(@NonNull Map<Pair<Integer, Integer>, String> thumbnails) {
        return new VideoModel(url, subtitlesLang, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, adTimings);
    }

    @NonNull
    public VideoModel withTitle(@Nullable String title) {
        return new VideoModel(url, subtitlesLang, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, adTimings);
    }

    @NonNull
    public VideoModel withUrl(@NonNull String url) {
        return new VideoModel(url, subtitlesLang, subtitlesUrl, title, renderer, isScreenCastingEnabled, thumbnails, adTimings);
    }
}
