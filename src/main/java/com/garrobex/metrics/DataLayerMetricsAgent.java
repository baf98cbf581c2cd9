/*
 * Forwards each named page view and event, with its variables, to the data-layer collector as a
 * GET query; the lifecycle calls send nothing.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports page views and events with all their data-layer variables to the data-layer collector.
 * Each hit carries the hit type, its name, the app package and the variables.
 */
public class DataLayerMetricsAgent implements AOLMetrics.AOLMetricsAgent {

    public static final String COLLECTOR_URL = "http://metrics.news.example/datalayer/v1/hit";

    private final String appPackage;

    public DataLayerMetricsAgent(Context context) {
        appPackage = context.getPackageName();
    }

    @Override
    public void init() {
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void stop(Context context) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void event(String event, Map<String, String> args) {
        send("event", event, args);
    }

    @Override
    public void pageview(String pageName, Map<String, String> args) {
        send("pageview", pageName, args);
    }

    private void send(String type, String name, Map<String, String> args) {
        // Checked here for both kinds, so a null or empty name sends nothing.
        if (MetricsUtil.isNullOrEmpty(name)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Args may be null. They are copied first, so type, name and app overwrite any variable
        // with those keys, and the caller's map is not changed.
        if (args != null) {
            params.putAll(args);
        }
        params.put("type", type);
        params.put("name", name);
        params.put("app", appPackage);
        MetricsUtil.send(MetricsUtil.buildUrl(COLLECTOR_URL, params));
    }
}
