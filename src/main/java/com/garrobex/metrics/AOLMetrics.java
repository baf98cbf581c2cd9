package com.garrobex.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sends every page view, event and session step to each of its agents. The first start of the
 * process also sends the first-launch event when the application found this to be the app's
 * first launch (see {@link #FIRST_TIME_APP_LAUNCH_ELIGIBLE}).
 */
public class AOLMetrics {

    /** Where an app's private files live: PATH_DATA_PACKAGE + package name + PATH_SHARED_PREFS. */
    public static final String PATH_DATA_PACKAGE = "/data/data/";
    public static final String PATH_SHARED_PREFS = "/shared_prefs";
    /** Key in the "MetricsPrefs" preferences: true when this launch is the app's first. */
    public static final String FIRST_TIME_APP_LAUNCH_ELIGIBLE = "firstTimeAppLaunchEligible";
    public static final String EVENT_FIRST_TIME_APP_LAUNCH = "FirstTimeAppLaunch";

    private static final String PREFS_NAME = "MetricsPrefs";

    /** One analytics service the app reports to. */
    public interface AOLMetricsAgent {
        void init();

        void start(Context context);

        void stop(Context context);

        void pause();

        void resume();

        void event(String event, Map<String, String> args);

        void pageview(String pageName, Map<String, String> args);
    }

    private List<AOLMetricsAgent> agents;
    private boolean started;

    public AOLMetrics(List<AOLMetricsAgent> agents) {
        setAgents(agents);
    }

    public synchronized void setAgents(List<AOLMetricsAgent> agents) {
        this.agents = agents == null ? Collections.<AOLMetricsAgent>emptyList() : new ArrayList<AOLMetricsAgent>(agents);
    }

    public synchronized void init() {
        for (AOLMetricsAgent agent : agents) {
            agent.init();
        }
    }

    public synchronized void start(Context context) {
        for (AOLMetricsAgent agent : agents) {
            agent.start(context);
        }
        if (!started) {
            started = true;
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
            if (settings.getBoolean(FIRST_TIME_APP_LAUNCH_ELIGIBLE, false)) {
                settings.edit().putBoolean(FIRST_TIME_APP_LAUNCH_ELIGIBLE, false).apply();
                event(EVENT_FIRST_TIME_APP_LAUNCH);
            }
        }
    }

    public synchronized void stop(Context context) {
        for (AOLMetricsAgent agent : agents) {
            agent.stop(context);
        }
    }

    public synchronized void pause() {
        for (AOLMetricsAgent agent : agents) {
            agent.pause();
        }
    }

    public synchronized void resume() {
        for (AOLMetricsAgent agent : agents) {
            agent.resume();
        }
    }

    public void event(String event) {
        event(event, null);
    }

    public synchronized void event(String event, Map<String, String> args) {
        for (AOLMetricsAgent agent : agents) {
            agent.event(event, args);
        }
    }

    public void pageview(String pageName) {
        pageview(pageName, null);
    }

    public synchronized void pageview(String pageName, Map<String, String> args) {
        for (AOLMetricsAgent agent : agents) {
            agent.pageview(pageName, args);
        }
    }
}
