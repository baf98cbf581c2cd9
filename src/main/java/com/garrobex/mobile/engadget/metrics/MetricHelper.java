package com.garrobex.mobile.engadget.metrics;

import com.garrobex.mobile.core.util.StringUtil;

import java.util.Hashtable;

/**
 * Thin wrappers that send every page view and event with amc.appFriendlyName = "engadget".
 */
public class MetricHelper {

    public static final String APP_FRIENDLY_NAME_VALUE = "engadget";
    public static final String APP_FRIENDLY_NAME_VARIABLE = "amc.appFriendlyName";
    public static final String INTERACTION_VARIABLE = "amc.interactionName";
    public static final String INTERACTION_DETAILS_VARIABLE = "amc.interactionDetail";
    public static final String EVENT_VARIABLE = "event1";

    /**
     * page view with events stored in data layer
     *
     * @param event the page name
     */
    public static void trackPageView(final String event) {
        // A null or empty page name sends nothing and gives no error.
        if (!StringUtil.isNullOrEmpty(event)) {
            final Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            MetricsCloudApplication.pageview(event, params);
        }
    }

    /**
     * event without details stored in data layer
     *
     * @param event the interaction name
     */
    public static void trackEvent(final String event) {
        if (!StringUtil.isNullOrEmpty(event)) {
            final Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            params.put(INTERACTION_VARIABLE, event);
            // The call always uses "event1" as its event name; the interaction name travels in
            // amc.interactionName.
            MetricsCloudApplication.event(EVENT_VARIABLE, params);
        }
    }

    /**
     * event with details stored in data layer
     *
     * @param event the interaction name
     * @param detail the interaction detail, skipped when null or empty
     */
    public static void trackEvent(final String event, final String detail) {

        if (!StringUtil.isNullOrEmpty(event)) {
            final Hashtable<String, String> params = new Hashtable<String, String>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            params.put(INTERACTION_VARIABLE, event);
            // An empty detail leaves the key out rather than sending a blank value. That keeps the
            // map at 3 entries at most, well under the 10-entry limit in MetricsCloudApplication.
            if (!StringUtil.isNullOrEmpty(detail)) {
                params.put(INTERACTION_DETAILS_VARIABLE, detail);
            }
            MetricsCloudApplication.event(EVENT_VARIABLE, params);
        }
    }
}
