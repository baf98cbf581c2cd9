/*
 * Listens to an ad source loading cycle and forwards each outcome to a Reporter, tagged with the
 * request index, source mode and ad id. It keeps a status code, changed by onExhausted and
 * onFailed, and a host string taken from the last batch. Both go into later reports, so what a
 * report carries depends on which callbacks arrived before it.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.SocketTimeoutException;
import java.util.List;

public class RequestHandler implements AdSourceListener<VastAd, AdSource> {

    @NonNull
    private final Reporter reporter;

    private final String adId;
    private final int retryCount;
    private final int requestIndex;
    @NonNull
    private final String source;

    // 0 while loading, 1 once exhausted, 2 once failed
    private int status = 0;
    /**
     * Taken from the batch type in onBatchLoaded and null until then; sent as the bidder in
     * completion and failure reports.
     */
    private String host;

    public RequestHandler(String adId, int requestIndex, int retryCount, @NonNull String source, @NonNull Reporter reporter) {
        this.requestIndex = requestIndex;
        this.source = source;
        this.adId = adId;
        this.retryCount = retryCount;
        this.reporter = reporter;
    }

    @Override
    public void onExhausted() {
        status = 1;
    }

    @Override
    public void onItemUpdated(@NonNull LoadResult<VastAd, AdSource> item) {
        // No error gives "yes", a SocketTimeoutException gives "timeout" and any other error gives
        // "no"; only timeouts carry a limit of 500, and all others carry 0.
        String success = item.getError() == null ? "yes" : item.getError() instanceof SocketTimeoutException ? "timeout" : "no";
        reporter.reportCompleted(requestIndex, item.getSource(), source, success, item.getDuration(), success.equals("timeout") ? 500L : 0L, status, adId, host);
    }

    @Override
    public void onBatchLoaded(@Nullable List<List<LoadResult<VastAd, AdSource>>> items, @Nullable String type, @Nullable String reason) {
        host = type;
        // Passes source and the batch type in the Reporter's type and reason slots, and retryCount
        // + 1 as the attempt count.
        reporter.reportRetry(requestIndex, source, type, retryCount + 1, adId);
    }

    @Override
    public void onFailed() {
        status = 2;
    }

    @Override
    public void onItemCompleted(@NonNull LoadResult<VastAd, AdSource> item) {
        reporter.reportFailed(requestIndex, item.getSource(), source, adId, host);
        reporter.reportCancelled(item.getSource(), adId);
    }

    /**
     * Receives request outcomes, including the mode string, the status code and the bidder host
     * gathered by RequestHandler.
     */
    public interface Reporter {
        void reportCompleted(int requestIndex, @NonNull AdSource source, @NonNull String mode, @NonNull String process, long duration, long limit, int status, @NonNull String id, @Nullable String bidder);

        void reportFailed(int requestIndex, @NonNull AdSource source, @NonNull String mode, @NonNull String id, @Nullable String bidder);

        void reportRetry(int requestIndex, @Nullable String type, @Nullable String reason, int retryCount, @NonNull String id);

        void reportCancelled(@NonNull AdSource source, @NonNull String id);
    }
}
