/*
 * Exposes a process-wide facade over ConfigManager. getInstance lazily creates the single instance
 * and refuses with IllegalStateException while FlurryCore has no instance. Every other method
 * forwards to the shared manager: fetching, activation, listener registration and clearing go
 * straight to it. The typed getters read from the manager's current config, passing the caller's
 * default and namespace through unchanged.
 */
package com.flurry.android.config;

import android.os.Handler;

import com.flurry.android.FlurryConfigListener;
import com.flurry.android.impl.core.FlurryCore;

/**
 * The class {@code FlurryConfigInternal} is the entry point of the config module.
 * It delegates config fetch, activation and listener handling to {@link ConfigManager}.
 */

public final class FlurryConfigInternal {

    private static FlurryConfigInternal sFlurryConfigInternal;
    private ConfigManager mConfigManager;

    /**
     * Get an instance of {@link FlurryConfigInternal}
     *
     * @return the shared instance
     */
    public static synchronized FlurryConfigInternal getInstance() {
        // The method is synchronized, so concurrent first calls create only one instance; the
        // FlurryCore check runs only until creation succeeds and is never repeated after that.
        if (sFlurryConfigInternal == null) {
            if (FlurryCore.getInstance() == null) {
                throw new IllegalStateException("Flurry SDK must be initialized before starting config");
            }
            sFlurryConfigInternal = new FlurryConfigInternal();
        }
        return sFlurryConfigInternal;
    }

    private FlurryConfigInternal() {
        // The manager reference is captured once at construction, so every call through this
        // instance reaches the same ConfigManager.
        mConfigManager = ConfigManager.getInstance();
    }

    /**
     * Fetch config.
     */
    public void fetchConfig() {
        mConfigManager.fetch();
    }

    /**
     * Activate the latest config which has not been activated.
     *
     * @return true if config is activated,
     * otherwise false
     */
    public boolean activateConfig(Namespace namespace) {
        return mConfigManager.activateConfig(namespace);
    }

    public void resetState() {
        // Only the manager's state is cleared; this singleton and its manager reference stay in
        // place.
        mConfigManager.clear();
    }

    public void registerListener(FlurryConfigListener listener, Namespace namespace) {
        // Same as the three-argument overload called with a null Handler.
        registerListener(listener, namespace, null);
    }

    public void registerListener(FlurryConfigListener listener, Namespace namespace, Handler handler) {
        mConfigManager.registerListener(listener, namespace, handler);
    }

    public void unregisterListener(FlurryConfigListener listener) {
        mConfigManager.unregisterListener(listener);
    }

    public String getString(String key, String defaultValue, Namespace namespace) {
        // Each typed getter calls getConfig() anew, so it reads whichever config object the
        // manager returns at that moment.
        return mConfigManager.getConfig().getString(key, defaultValue, namespace);
    }

    public boolean getBoolean(String key, boolean defaultValue, Namespace namespace) {
        return mConfigManager.getConfig().getBoolean(key, defaultValue, namespace);
    }

    public int getInt(String key, int defaultValue, Namespace namespace) {
        return mConfigManager.getConfig().getInt(key, defaultValue, namespace);
    }

    public long getLong(String key, long defaultValue, Namespace namespace) {
        return mConfigManager.getConfig().getLong(key, defaultValue, namespace);
    }

    public double getDouble(String key, double defaultValue, Namespace namespace) {
        return mConfigManager.getConfig().getDouble(key, defaultValue, namespace);
    }

    public float getFloat(String key, float defaultValue, Namespace namespace) {
        return mConfigManager.getConfig().getFloat(key, defaultValue, namespace);
    }

}
