package com.garrobex.mobile.engadget;

import android.content.Context;
import android.util.Log;

import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.quatador.mobile.analytics.Config;

import java.util.Map;

/**
 * Extends MultiDexApplication, so onCreate must keep calling super first.
 */
public class EngadgetMetricsApplication extends Engadget {
    private static final String TAG = EngadgetMetricsApplication.class.getSimpleName();

    public static void init() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Call in each onResume method
     *
     * @param context Current activity's {@link android.content.Context}
     */
    public static void resume(Context context) {
    }

    /**
     * Call in each onPause method
     */
    public static void pause() {
    }

    /**
     * Call in each onStart method
     *
     * @param context Current activity's {@link Context}
     */
    public static void start(Context context) {
        // Throws IllegalArgumentException on a null context.
        if (context == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Call in each onStop method
     *
     * @param context Current activity's {@link Context}
     */
    public static void stop(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Track a click on a View without parameters.
     *
     * @param clickedElementId
     */
    public static void click(String clickedElementId) {
        // Same as a click with no parameters; params is passed as null.
        click(clickedElementId, null);
    }


    /**
     * Track a click on a View with parameters.
     *
     * @param clickedElementId
     * @param params           {@link Map} of parameters
     */
    public static void click(String clickedElementId, Map<String, String> params) {
        MetricsHelper.sendOathAnalyticsEvent(clickedElementId, params, Config.EventTrigger.TAP, Config.EventType.STANDARD);
    }

    /**
     * Track an event with parameters. At most 10 parameters are accepted.
     *
     * @param eventId Unique ID
     * @return True if the event was sent
     */
    public static boolean event(String eventId, Map<String, String> params) {
        // Null params count as zero. More than 10 logs a warning and returns false without sending
        // anything; 10 itself is sent.
        int paramSize = 0;
        if (params != null) {
            paramSize = params.size();
        }
        if (paramSize > 10) {
            Log.w(TAG, "Please pass 10 or fewer parameters to MetricsApplication.pageview()");
        } else {
            MetricsHelper.sendOathAnalyticsEvent(eventId, params, Config.EventTrigger.UNCATEGORIZED, Config.EventType.STANDARD);
            return true;
        }
        return false;
    }

    /**
     * Track a page view with parameters. At most 10 parameters are accepted.
     *
     * @param eventId Unique ID
     * @return True if the page view was sent
     */
    public static boolean pageview(String eventId, Map<String, String> params) {
        // Same limit as event(); sent with the SCREEN_VIEW trigger, so 11 parameters drop the page
        // view.
        int paramSize = 0;
        if (params != null) {
            paramSize = params.size();
        }
        if (paramSize > 10) {
            Log.w(TAG, "Please pass 10 or fewer parameters to MetricsApplication.pageview()");
        } else {
            MetricsHelper.sendOathAnalyticsEvent(eventId, params, Config.EventTrigger.SCREEN_VIEW, Config.EventType.STANDARD);
            return true;
        }
        return false;
    }

    private void isCandidateForFirstTimeLaunchEvent() {
    }
}
