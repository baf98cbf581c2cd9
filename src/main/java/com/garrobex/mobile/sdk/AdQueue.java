/*
 * Picks an ad from batches of load requests and reports it, or null, through AdQueueCallback. The
 * constructor registers a listener on the AdSource that drives a small state machine. start calls
 * load, and onBatchLoaded queues the batches and requests every item of the first non-empty one.
 * Each onItemUpdated or onExhausted then re-checks the head batch: a success reports that ad, an
 * all-failed batch is dropped and the next one requested, and progress waits. Running out of
 * batches or onFailed reports null, and every report goes through notifyResult, which calls finish
 * to release the source.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class AdQueue<Ad, Source> {
    /**
     *  List of requests we are to process.
     */
    @NonNull
    private final LinkedList<List<LoadResult<Ad, Source>>> pendingBatches = new LinkedList<>();
    /**
     * While true, resolveIndex stops at the first item still in progress, so an earlier item in
     * the batch keeps priority over a later success; onExhausted clears it so any success in the
     * batch is taken.
     */
    private boolean initialLoad = true;
    /**
     * Set by finish; afterwards item updates no longer drive processHead.
     */
    private boolean loadFinished = false;

    @NonNull
    private final AdQueueCallback<Ad> adListener;

    @NonNull
    private final AdSource<Ad, Source> adSource;

    public AdQueue(@NonNull final AdSource<Ad, Source> adSource,
                   @NonNull final AdQueueCallback<Ad> adListener,
                   @Nullable AdSource.AdSourceListener<Ad, Source> secondaryListener) {
        this.adListener = adListener;

        this.adSource = adSource;
        if (secondaryListener != null) {
            // Added to the source's listener list ahead of the queue's own listener.
            this.adSource.addListener(secondaryListener);
        }

        /*
         * Initiating FSM via listening for updates
         */
        this.adSource.addListener(new AdSource.AdSourceListener<Ad, Source>() {
            @Override
            public void onExhausted() {
                // From here on resolveIndex scans the whole head batch instead of stopping at the
                // first item still in progress.
                initialLoad = false;
                processHead();
            }

            @Override
            public void onItemUpdated(@NonNull LoadResult<Ad, Source> update) {
                // Ignored after finish, so a late update cannot report a second ad.
                if (!loadFinished) { processHead(); }
            }

            @Override
            public void onItemCompleted(@NonNull LoadResult<Ad, Source> update) {}

            @Override
            public void onBatchLoaded(@Nullable List<List<LoadResult<Ad, Source>>> requests,
                                      @Nullable String key,
                                      @Nullable String value) {
                // Metadata is forwarded only when both key and value are present.
                if (value != null && key != null) { adListener.onMetadataReceived(key, value); }
                if (requests != null) { pendingBatches.addAll(requests); }
                // The source is cancelled before advance issues requests for the first non-empty
                // batch.
                adSource.cancel();
                advance();
            }

            @Override
            public void onFailed() {
                // A failed source ends the queue with a null ad, which also releases the source
                // through finish.
                notifyResult(null);
            }
        });
    }

    /**
     * Returns the index of the first successful status, -1 while loading is still in progress,
     * or -2 if none of the statuses can succeed.
     */
    static int resolveIndex(@NonNull final List<FetchStatus> statuses, boolean stopOnProgress) {
        // For [FAILURE, PROGRESS, SUCCESS] with stopOnProgress true the loop breaks at index 1 and
        // returns -1, and with false it returns 2; [FAILURE, FAILURE] and an empty list both give
        // -2.
        boolean sawProgress = false;
        for (FetchStatus status : statuses) {
            // indexOf finds the first SUCCESS, which is this element, since the loop returns at
            // the first one.
            if (status == FetchStatus.SUCCESS) { return statuses.indexOf(status); }
            if (status == FetchStatus.PROGRESS) {
                sawProgress = true;
                if (stopOnProgress) { break; }
            }
        }
        return sawProgress ? -1 : -2;
    }

    @NonNull
    private FetchStatus statusOf(@NonNull final LoadResult<Ad, Source> state) {
        // A result still working counts as progress even if it already has an ad; once done,
        // having an ad means success.
        return state.isWorking()
                ? FetchStatus.PROGRESS
                : (state.hasAd() ? FetchStatus.SUCCESS : FetchStatus.FAILURE);
    }

    @NonNull
    private ArrayList<FetchStatus> statusesOf(@NonNull final List<LoadResult<Ad, Source>> states) {
        ArrayList<FetchStatus> statuses = new ArrayList<>(states.size());
        for (final LoadResult<Ad, Source> state : states) { statuses.add(statusOf(state)); }
        return statuses;
    }

    private void notifyResult(@Nullable final LoadResult<Ad, Source> data) {
        // The callback receives null when no ad was found.
        if (data != null) { adListener.onItemReady(data.getAd()); } else adListener.onItemReady(null);
        finish();
    }

    private void advance() {
        // Empty batches are discarded; the first non-empty batch stays at the head for processHead
        // to inspect while all its items are requested.
        while (!pendingBatches.isEmpty()) {
            final List<LoadResult<Ad, Source>> batch = pendingBatches.peek();
            if (batch.isEmpty()) { pendingBatches.remove(); }
            else {
                for (final LoadResult<Ad, Source> data : batch) adSource.requestItem(data);
                return;
            }
        }
        // No batch is left to try, so the queue ends without an ad.
        notifyResult(null);
    }

    /**
     * FSM's driver: analyzes {@code pendingBatches.peek()} for FetchStatuses
     * and acts accordingly.
     */
    private void processHead(){
        final List<LoadResult<Ad, Source>> batch = pendingBatches.peek();
        final List<FetchStatus> statusesOfBatch = statusesOf(batch);
        final int index = resolveIndex(statusesOfBatch, initialLoad);
        switch (index) {
            // Every item in the head batch failed, so it is dropped and the next batch is
            // requested.
            case -2: pendingBatches.remove(); advance(); break;
            // Still waiting on an item; a later update or onExhausted runs this check again.
            case -1: break;
            // The index is valid for batch because the statuses were built in the same order.
            default: notifyResult(batch.get(index));
        }
    }

    /**
     * Interface to notify client of the loaded ad and metadata
     *
     * @param <A> Ad
     */
    public interface AdQueueCallback<A> {
        void onItemReady(@Nullable A data);
        void onMetadataReceived(@Nullable String key, @Nullable String value);
    }

    public void start() {
        // Results arrive through the listener registered in the constructor.
        adSource.load();
    }

    /**
     * Stops processing and releases the ad source.
     */
    public final void finish() {
        // After this, onItemUpdated no longer triggers processHead.
        this.loadFinished = true;
        adSource.release();
    }

    enum FetchStatus {
        PROGRESS, SUCCESS, FAILURE
    }
}
