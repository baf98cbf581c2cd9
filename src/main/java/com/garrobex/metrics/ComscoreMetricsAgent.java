/*
 * Counts started screens and sends a "start" hit when the count leaves zero and a "close" hit when
 * it returns to zero. It also sends a "view" hit for each named page view and ignores events.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the app's use to the audience-measurement collector: the start and end of each visit
 * (the first start and the last stop of the app's screens) and each page view.
 */
public class ComscoreMetricsAgent implements AOLMetrics.AOLMetricsAgent {

    public static final String COLLECTOR_URL = "http://metrics.news.example/comscore/v1/hit";

    private final String appPackage;
    private int startedScreens;

    public ComscoreMetricsAgent(Context context) {
        appPackage = context.getPackageName();
    }

    @Override
    public void init() {
        startedScreens = 0;
    }

    @Override
    public void start(Context context) {
        // Post-increment compares the old count, so only the 0 to 1 step sends; two starts and one
        // stop leave 1 and send no close.
        if (startedScreens++ == 0) {
            send("start", null);
        }
    }

    @Override
    public void stop(Context context) {
        // The positive check keeps the count from going below zero when stop comes without a
        // start.
        if (startedScreens > 0 && --startedScreens == 0) {
            send("close", null);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void event(String event, Map<String, String> args) {
    }

    @Override
    public void pageview(String pageName, Map<String, String> args) {
        if (!MetricsUtil.isNullOrEmpty(pageName)) {
            send("view", pageName);
        }
    }

    private void send(String eventType, String pageName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ns_ap_ev", eventType);
        params.put("ns_ap_an", appPackage);
        // Null for start and close hits, so buildUrl leaves name out of the query; ns_ts is the
        // send time in epoch milliseconds.
        params.put("name", pageName);
        params.put("ns_ts", String.valueOf(System.currentTimeMillis()));
        MetricsUtil.send(MetricsUtil.buildUrl(COLLECTOR_URL, params));
    }
}
