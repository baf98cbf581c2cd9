/*
 * Sends named page views and events, plus a pause hit with the seconds since the last resume, as
 * GET queries built and sent by MetricsUtil.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports page views and events to the web-analytics collector, page views under their page name
 * and events with their variables; the time between resume and pause is sent as the time spent
 * with the pause.
 */
public class AdobeMetricsAgent implements AOLMetrics.AOLMetricsAgent {

    public static final String COLLECTOR_URL = "http://metrics.news.example/omniture/v1/hit";

    private final String appPackage;
    /**
     * Wall-clock milliseconds of the last resume; 0 means no resume is pending, so a pause without
     * a resume sends nothing.
     */
    private long resumedAt;

    public AdobeMetricsAgent(Context context) {
        appPackage = context.getPackageName();
    }

    @Override
    public void init() {
        resumedAt = 0;
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void stop(Context context) {
    }

    @Override
    public void pause() {
        if (resumedAt > 0) {
            Map<String, String> params = new HashMap<String, String>();
            // Whole seconds by integer division: a resume 90500 ms before the pause gives "90".
            params.put("timeSpent", String.valueOf((System.currentTimeMillis() - resumedAt) / 1000));
            send("pause", null, params);
            resumedAt = 0;
        }
    }

    @Override
    public void resume() {
        resumedAt = System.currentTimeMillis();
    }

    @Override
    public void event(String event, Map<String, String> args) {
        if (!MetricsUtil.isNullOrEmpty(event)) {
            send("event", event, args);
        }
    }

    @Override
    public void pageview(String pageName, Map<String, String> args) {
        if (!MetricsUtil.isNullOrEmpty(pageName)) {
            send("pageview", pageName, args);
        }
    }

    /**
     * The caller's args are copied first, so hitType, pageName and app overwrite any arg with the
     * same key. A null name, as in the pause hit, is left out of the query by buildUrl.
     */
    private void send(String type, String name, Map<String, String> args) {
        Map<String, String> params = new HashMap<String, String>();
        if (args != null) {
            params.putAll(args);
        }
        params.put("hitType", type);
        params.put("pageName", name);
        params.put("app", appPackage);
        MetricsUtil.send(MetricsUtil.buildUrl(COLLECTOR_URL, params));
    }
}
