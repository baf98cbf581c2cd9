/*
 * Ad source that first loads a JSON batch of ad entries from its URL, then loads each entry's VAST
 * document on request and reports progress to its listeners. load sends the batch request and
 * passes the parsed groups, or nulls on any failure, to onBatchLoaded. requestItem either parses
 * inline VAST XML or fetches it, and applyResult follows wrapper URLs, merging each level into the
 * same LoadResult until an inline ad, an error or the step limit ends the chain. Pending network
 * tasks are kept in a set so that release can cancel them.
 */
package com.garrobex.mobile.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class VastAdLoader extends AdSource<VastAd, AdInfo> {

    @NonNull
    private final String url;
    @Nullable
    private final String slot;
    /**
     * Holds tasks that are running or have recently finished; finished ones are removed whenever a
     * new VAST fetch is added, and all of them are cancelled on release.
     */
    @NonNull
    private final HashSet<AsyncTask<String, Void, byte[]>> pendingTasks = new HashSet<>();

    @NonNull
    private final TimeoutTimer refreshTimer;

    public VastAdLoader(@NonNull final String url, @Nullable final String slot,
                        final long softRefreshTimeout, final long hardRefreshTimeout, @NonNull Handler handler) {
        // refreshTimeout is inherited and takes the hard timeout value.
        refreshTimeout = hardRefreshTimeout;
        this.url = url;
        this.slot = slot;
        refreshTimer = new TimeoutTimer(softRefreshTimeout, hardRefreshTimeout, handler);
        // A soft expiry sends onExhausted and a hard expiry sends onFailed to every listener; only
        // cancel starts this timer.
        refreshTimer.setListener(new TimeoutTimer.TimeoutListener() {
            @Override
            public void onSoftTimeout() {
                for (AdSourceListener listener : listeners) {
                    listener.onExhausted();
                }
            }

            @Override
            public void onHardTimeout() {
                for (AdSourceListener listener : listeners) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * The first call stores the ad and tags it with the entry's AdInfo; later calls merge the
     * newly fetched level into the stored ad, so tracking builds up along the chain and durations
     * add up. Every level counts as an attempt. With three wrappers in a row, the third brings
     * attempts to 3, so the item is marked done while it is still a wrapper.
     */
    private void applyResult(@NonNull LoadResult<VastAd, AdInfo> loadResult, @Nullable VastAd vastAd, long delta) {
        loadResult.incrementAttempts();
        final VastAd currentAd = loadResult.getAd();
        // A null first result leaves the ad null, so listeners receive a done item whose hasAd is
        // false.
        if (currentAd == null) {
            loadResult.setAd(vastAd);
            if (vastAd != null) {
                vastAd.setAdInfo(loadResult.getSource());
            }
        } else {
            // merge with a null vastAd returns currentAd unchanged.
            loadResult.setAd(currentAd.merge(vastAd));
        }
        loadResult.setDuration(loadResult.getDuration() + delta);
        if (vastAd != null && vastAd.wrapperUrl != null && loadResult.getAttempts() < 3) {
            fetchFromVast(loadResult, vastAd.wrapperUrl);
        } else {
            loadResult.markDone();
            for (AdSourceListener<VastAd, AdInfo> listener : listeners) {
                listener.onItemUpdated(loadResult);
            }
        }
    }

    /**
     * A failure at any level discards the ads merged so far and replaces the summed duration with
     * this step's delta.
     */
    private void applyError(@NonNull LoadResult<VastAd, AdInfo> loadResult, @NonNull Exception e, long delta) {
        loadResult.setAd(null);
        loadResult.setError(e);
        loadResult.setDuration(delta);
        loadResult.markDone();
        for (AdSourceListener<VastAd, AdInfo> listener : listeners) {
            listener.onItemUpdated(loadResult);
        }
    }

    /**
     * Each success goes back into applyResult, which may call this method again for the next
     * wrapper level.
     */
    private void fetchFromVast(@NonNull final LoadResult<VastAd, AdInfo> loadResult, @Nullable String url) {
        final VastFetcher.FetchListener listener = new VastFetcher.FetchListener() {
            @Override
            public void onSuccess(@NonNull VastAd vastAd, long delta) {
                applyResult(loadResult, vastAd, delta);
            }

            @Override
            public void onFailure(@NonNull Exception e, long delta) {
                applyError(loadResult, e, delta);
            }
        };
        final AsyncTask<String, Void, byte[]> task = VastFetcher.fetch(url, slot, listener);
        // Removes finished tasks before adding the new one, so the set does not hold every task
        // created during the loader's lifetime.
        for (Iterator<AsyncTask<String, Void, byte[]>> it = pendingTasks.iterator(); it.hasNext(); ) {
            if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
                it.remove();
            }
        }
        pendingTasks.add(task);

    }

    @Override
    public void load() {
        // The batch task is tracked as well, so release can cancel it. HTTP failures and JSON
        // errors both report onBatchLoaded with all arguments null.
        pendingTasks.add(HttpRequest.execute(url, slot, new HttpRequest.Callback() {
            @Override
            public void onFailure(@NonNull final Exception e) {
                for (AdSourceListener listener : listeners) {
                    listener.onBatchLoaded(null, null, null);
                }
            }

            @Override
            public void onSuccess(@NonNull final byte[] body) {
                ResponseParser.parseAndNotify(body, new ResponseParser.ResponseListener() {
                    @Override
                    public void onError(@NonNull Exception e) {
                        for (AdSourceListener listener : listeners) {
                            listener.onBatchLoaded(null, null, null);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull List<List<LoadResult<VastAd, AdInfo>>> ads,
                                          @Nullable String txid, @Nullable String slot) {
                        for (AdSourceListener listener : listeners) {
                            listener.onBatchLoaded(ads, txid, slot);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Listeners receive onItemCompleted before loading starts. An entry without inline XML is
     * fetched from its url, which may be null; inline XML is parsed on the calling thread and
     * timed with the wall clock.
     */
    @Override
    public void requestItem(@NonNull final LoadResult<VastAd, AdInfo> loadResult) {

        for (final AdSourceListener<VastAd, AdInfo> listener : listeners) {
            listener.onItemCompleted(loadResult);
        }

        if (TextUtils.isEmpty(loadResult.getSource().getVastXml())) {
            fetchFromVast(loadResult, loadResult.getSource().getUrl());
        } else {
            final long requestTime = System.currentTimeMillis();
            try {
                final VastAd vastAd = VastParser.parse(loadResult.getSource().getVastXml());
                applyResult(loadResult, vastAd, System.currentTimeMillis() - requestTime);
            } catch (Exception e) {
                applyError(loadResult, e, System.currentTimeMillis() - requestTime);
            }
        }
    }

    /**
     * Starts the refresh timer instead of stopping work; listeners later receive onExhausted and
     * then onFailed unless release cancels the timer first.
     */
    @Override
    public void cancel() {
        this.refreshTimer.start();
    }

    @Override
    public void release() {
        // cancel(true) may interrupt tasks that are running; the set is then emptied and the
        // refresh timer is stopped.
        for (AsyncTask<String, Void, byte[]> task : pendingTasks) {
            task.cancel(true);
        }
        pendingTasks.clear();
        refreshTimer.cancel();
    }
}
