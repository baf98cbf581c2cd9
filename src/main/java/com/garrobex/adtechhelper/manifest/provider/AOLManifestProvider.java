/*
 * Loads the ad manifest JSON over HTTP on a background thread and hands it to callbacks on the
 * main thread, keeping it until clear() drops it. provideManifest either posts the kept manifest
 * at once or queues the callback and starts one fetch thread. The fetching flag keeps overlapping
 * requests to a single download. fetch stores the result and takes and empties the queue under the
 * instance lock, then posts one runnable that gives each queued callback the manifest or the
 * failure.
 */
package com.garrobex.adtechhelper.manifest.provider;

import android.os.Handler;
import android.os.Looper;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.manifest.Manifest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the ad manifest once per session and hands it to every waiting callback on the main
 * thread. {@link #clear()} (called when the session ends) makes the next request fetch it again.
 */
public class AOLManifestProvider {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AOLManifestProvider.class);

    /** The manifest server. */
    public static final String MANIFEST_URL = "http://adtech.news.example/manifest/v1/android.json";

    private static AOLManifestProvider instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for the fetch in progress; guarded by the instance lock and emptied by
     * fetch.
     */
    private final List<ManifestProviderCallback> callbacks = new ArrayList<ManifestProviderCallback>();
    private Manifest manifest;
    /**
     * True from the start of a fetch thread until fetch stores its result, so a request made
     * during the download only queues its callback.
     */
    private boolean fetching;

    public static synchronized AOLManifestProvider getInstance() {
        if (instance == null) {
            instance = new AOLManifestProvider();
        }
        return instance;
    }

    /**
     * Gives the callback the session's manifest, fetching it first when there is none yet.
     */
    public synchronized void provideManifest(final ManifestProviderCallback callback) {
        // Even with a kept manifest the callback runs later on the main thread, never inside this
        // call, and removeCallback does not cancel this posting.
        if (manifest != null) {
            final Manifest current = manifest;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onManifestProvided(current);
                }
            });
            return;
        }
        // A callback equal to one already queued is not added again, so it is told once per fetch.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (!fetching) {
            fetching = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }, "AOLManifestProvider").start();
        }
    }

    /** The callback is no longer told of a manifest that is still being fetched. */
    public synchronized void removeCallback(ManifestProviderCallback callback) {
        callbacks.remove(callback);
    }

    /** Drops the session's manifest. */
    public synchronized void clear() {
        manifest = null;
    }

    /**
     * Runs on the fetch thread; any exception from the download or the JSON parsing becomes the
     * failure and leaves fetched null.
     */
    private void fetch() {
        Manifest fetched = null;
        Throwable failure = null;
        try {
            fetched = new Manifest(new JSONObject(download(MANIFEST_URL)));
        } catch (Exception e) {
            failure = e;
        }

        final List<ManifestProviderCallback> waiting;
        synchronized (this) {
            fetching = false;
            // On failure this stores null, so the next provideManifest starts a new fetch; a
            // clear() made during the download does not stop this store.
            manifest = fetched;
            // Copying and clearing under the lock means callbacks queued after this point wait for
            // the next fetch, not this result.
            waiting = new ArrayList<ManifestProviderCallback>(callbacks);
            callbacks.clear();
        }

        final Manifest result = fetched;
        final Throwable error = failure;
        if (error != null) {
            LOGGER.w("Manifest request failed: " + error);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ManifestProviderCallback callback : waiting) {
                    if (result != null) {
                        callback.onManifestProvided(result);
                    } else {
                        callback.onFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Any response other than 200 is thrown as an IOException, so a 404 gives "HTTP 404 for" plus
     * the address. The body is read in 4096-byte chunks and decoded as UTF-8.
     */
    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Connecting and reading may each wait up to 15 seconds before failing with an exception
        // that fetch reports to the callbacks.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
