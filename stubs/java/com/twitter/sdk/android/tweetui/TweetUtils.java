/*
 * Stand-in for Twitter Kit's tweet UI, which no registry serves: there is no network to the
 * tweet service, so loading a tweet answers through the callback, on the main thread, with a
 * failure.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {

    private TweetUtils() {
    }

    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Tweet " + tweetId + " not loaded: no connection to the tweet service"));
            }
        });
    }
}
