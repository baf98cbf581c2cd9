/*
 * Tracks one ad source through loading: the source it came from, the ad built so far, any error,
 * the total time spent and how many fetch steps were made. State starts as WORKING and moves to
 * DONE only through markDone, which nothing reverses. Loaders update an instance step by step
 * while they follow a chain of wrapper documents.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LoadResult<Ad, Source> {
    @NonNull
    private final Source source;
    /**
     * Callers sum step times here; VastAdLoader adds each successful step's delta but overwrites
     * the total on error.
     */
    private long duration;
    @Nullable
    private Ad ad;
    @Nullable
    private Exception error;
    @NonNull
    private LoadState state = LoadState.WORKING;
    /**
     * Incremented once per processed VAST document; VastAdLoader stops following wrappers when
     * this reaches 3.
     */
    private int attempts;

    public LoadResult(@NonNull final Source source) {
        this.source = source;
    }

    @NonNull
    public Source getSource() {
        return source;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void setError(@NonNull final Exception error) {
        this.error = error;
    }

    public void setAd(@Nullable final Ad ad) {
        this.ad = ad;
    }

    @Nullable
    public Ad getAd() {
        return ad;
    }

    public void markDone() {
        state = LoadState.DONE;
    }

    public boolean isWorking() {
        return state == LoadState.WORKING;
    }

    public boolean hasAd() {
        return ad != null;
    }

    public long getDuration() {
        return duration;
    }

    @Nullable
    public Exception getError() {
        return error;
    }

    public void incrementAttempts() {
        this.attempts++;
    }

    public int getAttempts() {
        return this.attempts;
    }

    enum LoadState {
        WORKING, DONE
    }
}
