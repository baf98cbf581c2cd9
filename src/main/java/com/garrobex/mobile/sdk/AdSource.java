/*
 * Abstract source of ad load requests that reports its progress to registered listeners;
 * subclasses supply loading, per-item requests, cancelling and releasing. addListener is
 * package-private, so listeners are added from inside the package, as AdQueue does.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/***
 * Data source which provides potentially multiple ad requests
 * and notifies registered {@code AdSourceListener}s of the fetch results.
 */
public abstract class AdSource<Ad, Source> {
    protected long timestamp;
    @NonNull
    protected List<AdSourceListener<Ad, Source>> listeners = new ArrayList<>();

    public abstract void load();

    void addListener(@NonNull final AdSourceListener<Ad, Source> listener) {
        listeners.add(listener);
    }

    public abstract void requestItem(@NonNull LoadResult<Ad, Source> item);

    public abstract void cancel();

    public abstract void release();

    public interface AdSourceListener<Ad, Source> {
        void onExhausted();

        void onItemUpdated(@NonNull LoadResult<Ad, Source> item);

        void onItemCompleted(@NonNull LoadResult<Ad, Source> item);

        /**
         * Delivers the request batches with an optional key/value metadata pair; either part may
         * be null.
         */
        void onBatchLoaded(@Nullable List<List<LoadResult<Ad, Source>>> batch, @Nullable String key, @Nullable String value);

        void onFailed();
    }
}
