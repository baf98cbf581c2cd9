/*
 * Downloads a VAST document on a shared thread pool, parses it, and reports either the parsed ad
 * or the error along with the elapsed time. Each call creates a new HttpRequest.Task, starts it on
 * the executor and returns it so the caller can cancel it.
 */
package com.garrobex.mobile.sdk;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

public class VastFetcher {

    /**
     * Core size is 10 and maximum is 20; because the LinkedBlockingQueue is unbounded, the pool
     * does not grow past its 10 core threads, and extra fetches wait in the queue.
     */
    @NonNull
    private static Executor executor = new ThreadPoolExecutor(10, 20, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static AsyncTask<String, Void, byte[]> fetch(@Nullable final String url,
                                                        @Nullable final String updateId,
                                                        @NonNull final FetchListener listener) {
        final HttpRequest.Task task = new HttpRequest.Task(new HttpRequest.Callback() {

            // Recorded when the callback is created, just before the task starts, so the deltas
            // include queue wait and network time.
            final long startTime = System.currentTimeMillis();

            @Override
            public void onFailure(@NonNull final Exception e) {
                listener.onFailure(e, System.currentTimeMillis() - startTime);
            }

            @Override
            public void onSuccess(@NonNull final byte[] data) {
                try {
                    final VastAd vastAd = VastParser.parse(new String(data));
                    // A document with neither a media file nor a wrapper URL, or a sequenced ad,
                    // parses to null and is reported as a failure.
                    if (vastAd == null) {
                        throw new SdkException();
                    } else {
                        listener.onSuccess(vastAd, System.currentTimeMillis() - startTime);
                    }
                } catch (SdkException | XmlPullParserException | IOException e) {
                    listener.onFailure(e, System.currentTimeMillis() - startTime);
                }
            }
        }, updateId, 500, 500);

        task.executeOnExecutor(executor, url);
        return task;
    }

    public interface FetchListener {
        void onSuccess(@NonNull final VastAd vastAd, final long delta);

        void onFailure(@NonNull final Exception e, long delta);
    }
}
