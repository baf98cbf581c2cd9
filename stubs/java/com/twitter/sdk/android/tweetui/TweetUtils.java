/*
 * Stand-in for Twitter Kit's tweet UI, which no registry serves: loads a tweet by id from the tweet
 * service's statuses/show.json on a worker thread, and answers through the callback on the main
 * thread. In runs and tests the service's host resolves to the stub server (stubs/hosts).
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TweetUtils {

    private static final String SHOW_URL = "https://api.twitter.example/1.1/statuses/show.json?id=";

    private TweetUtils() {
    }

    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Tweet tweet = parse(new JSONObject(get(SHOW_URL + tweetId)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(new Result<>(tweet));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(new TwitterException("Tweet " + tweetId + " not loaded: " + e));
                        }
                    });
                }
            }
        }, "tweet-" + tweetId).start();
    }

    private static String get(String url) throws Exception {
        // The request is a plain GET with no authorization header, whereas Twitter Kit sends its
        // API calls with a guest or user session.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new TwitterException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Tweet parse(JSONObject json) throws Exception {
        JSONObject user = json.getJSONObject("user");
        return new Tweet(json.getLong("id"), json.getString("text"), json.getString("created_at"),
                user.getString("name"), user.getString("screen_name"));
    }
}
