package com.garrobex.metrics;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers of the metrics agents: building a collector URL from parameters and sending it, one
 * request at a time, off the calling thread.
 */
public class MetricsUtil {

    private static final String TAG = "MetricsUtil";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** @return the base URL with the parameters appended as a query, in key order */
    static String buildUrl(String baseUrl, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!isNullOrEmpty(e.getKey()) && e.getValue() != null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    /** Sends a GET to the URL in the background; failures are only logged. */
    static void send(final String url) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "Metrics request failed: " + url + " (" + e.getMessage() + ")");
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
