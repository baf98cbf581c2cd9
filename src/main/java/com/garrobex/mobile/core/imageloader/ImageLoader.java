package com.garrobex.mobile.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network on a small worker pool and hands each result to its listener on
 * the main thread. Decoded images are kept in a memory cache keyed by URL.
 */
public final class ImageLoader {

    public interface Listener {
        /**
         * @param url the requested URL
         * @param image the decoded image, or null when the URL is empty or the load failed
         */
        void onResult(String url, Bitmap image);
    }

    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private ImageLoader() {
    }

    public static void load(final String url, final Listener listener) {
        Bitmap cached = url == null ? null : sCache.get(url);
        if (url == null || url.length() == 0 || cached != null) {
            deliver(listener, url, cached);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(listener, url, loadNow(url));
            }
        });
    }

    /**
     * Blocking load for callers already off the main thread. Returns null on failure.
     */
    public static Bitmap loadNow(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap image = sCache.get(url);
        if (image != null) {
            return image;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (image != null) {
                sCache.put(url, image);
            }
        } catch (Exception e) {
            image = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return image;
    }

    private static void deliver(final Listener listener, final String url, final Bitmap image) {
        if (listener == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(url, image);
            }
        });
    }
}
