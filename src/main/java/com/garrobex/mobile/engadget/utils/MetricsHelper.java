/*
 * Sends each screen view and user event to three analytics sinks: the app's own
 * EngadgetApplication.pageview or event hooks, OathAnalytics through sendOathAnalyticsEvent, and
 * Answers when Fabric is initialized. Each public track method starts a fresh Hashtable holding
 * the app friendly-name pair, adds the interaction name and detail for events, then merges the
 * caller's params last. Before the OathAnalytics call, sendOathAnalyticsEvent strips the "EVENT:"
 * or "SCREEN:" style prefix from the name and an "amc." prefix from each key. The only shared
 * state is the two static patterns; every other value is built per call.
 */
package com.garrobex.mobile.engadget.utils;

import android.text.TextUtils;
import android.util.Log;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.helper.EventParamMap;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helper class for logging metrics
 */
public class MetricsHelper {

    /**
     * Log tag for the warning written when the OathAnalytics call throws.
     */
    private static final String TAG = MetricsHelper.class.getSimpleName();

    /**
     * Keys and fixed value put first into the map of every page view and event built by the track
     * methods; because caller params are merged after them, a caller key with the same name
     * replaces them.
     */
    private static final String APP_FRIENDLY_NAME_VARIABLE = "amc_appFriendlyName";
    private static final String APP_FRIENDLY_NAME_VALUE = "engadget";
    /**
     * INTERACTION_VARIABLE carries the event name and INTERACTION_DETAILS_VARIABLE the trimmed
     * eventData; page views set neither.
     */
    private static final String INTERACTION_VARIABLE = "amc_interactionName";
    private static final String INTERACTION_DETAILS_VARIABLE = "amc_interactionDetail";


    //Events
    public static final String ALERT_READ = "EVENT: Alert Read";
    /**
     * Like ALERT_READ above, each event name begins with "EVENT: ", which nameCleanupPattern
     * removes for OathAnalytics while EngadgetApplication and Answers get the full string.
     */
    public static final String APP_SHARED = "EVENT: App Shared";
    public static final String ARTICLE_BOOKMARKED_FROM_FEED = "EVENT: Article Bookmarked from Feed";
    public static final String ARTICLE_SHARED = "EVENT: Article Shared";
    public static final String CACHE_CONTENT_CLEARED = "EVENT: Cached Content Cleared";
    public static final String CONDENSED_FEED_VIEW_ENABLED = "EVENT: Condensed Feed View Enabled";
    public static final String CONDENSED_FEED_VIEW_DISABLED = "EVENT: Condensed Feed View Disabled";
    public static final String DO_NOT_DISTURB_ENABLED = "EVENT: Do Not Disturb Enabled";
    public static final String DO_NOT_DISTURB_DISABLED = "EVENT: Do Not Disturb Disabled";
    public static final String FEEDBACK_SENT = "EVENT: Feedback Sent";
    public static final String INLINE_AD_SELECTED = "EVENT: Inline Ad Selected";
    public static final String MORE_STORIES_ARTICLE_SELECTED = "EVENT: More Stories Article Selected";
    public static final String PRIVACY_DASHBOARD_SELECTED = "EVENT: Privacy Dashboard Selected";
    public static final String PUSH_NOTIFICATIONS_ENABLED = "EVENT: Push Notifications Enabled";
    public static final String PUSH_NOTIFICATIONS_DISABLED = "EVENT: Push Notifications Disabled";
    public static final String PUSH_NOTIFICATION_RECEIVED = "EVENT: Push Notification Received";
    public static final String PUSH_NOTIFICATION_OPENED = "EVENT: Push Notification Opened";
    public static final String ARTICLE_SAVED_FROM_PUSH = "EVENT: Article Saved from Push Notification";
    public static final String SEARCHED_PERFORMED = "EVENT: Search Performed";
    public static final String TAG_SELECTED_FROM_FEED = "EVENT: Tag Selected from Feed";
    public static final String VIDEO_PLAYED_FROM_FEED = "EVENT: Video Played from Feed";
    public static final String ONBOARDING_CLOSE_BUTTON_SELECTED = "EVENT: Onboarding Close Button Selected";
    public static final String ONBOARDING_NEXT_BUTTON_SELECTED = "EVENT: Onboarding Next Button Selected";
    public static final String SAVE_BUTTON_SELECTED = "EVENT: Customize Save Button Selected";
    public static final String NEXT_BUTTON_SELECTED = "EVENT: Customize Next Button Selected";
    public static final String SETTINGS_BUTTON_SELECTED = "EVENT: Settings Button Selected";
    public static final String SEARCH_BUTTON_SELECTED = "EVENT: Search Button Selected";
    public static final String SEARCH_CANCELLED = "EVENT: Search Cancel Button Selected";
    public static final String SOCIAL_MEDIA_FOLLOW_US_MODULE_SELECTED = "EVENT: Follow Us Button Selected";
    public static final String SETTINGS_SELECTED_FROM_TOGGLE_FEED_BANNER = "EVENT: Settings Selected from Toggle Feed Banner";
    public static final String ARTICLE_BACK_BUTTON_SELECTED = "EVENT: Article Back Button Selected";
    public static final String ENABLE_ALERTS_BUTTON_SELECTED = "EVENT: Enable Alerts Enable Button Selected";
    public static final String NOT_NOW_BUTTON_SELECTED = "EVENT: Enable Alerts Not Now Selected";
    public static final String ENABLE_ALERTS_SCREEN_DISMISSED = "EVENT: Enable Alerts Dismissed";
    public static final String ARTICLE_SHARE_BUTTON_SELECTED = "EVENT: Article Share Button Selected";
    public static final String ARTICLE_BOOKMARKED = "EVENT: Article Bookmarked";
    public static final String ARTICLE_TAG_SELECTED = "EVENT: Article Tag Selected";
    public static final String ARTICLE_LINK_SELECTED = "EVENT: Article Link Selected";
    public static final String CLEAR_CACHE_CONTENT_SELECTED = "EVENT: Clear Cached Content Selected";
    public static final String FEATURED_CATEGORY_SELECTED = "EVENT: Featured Category Selected";
    public static final String GALLERY_SELECTED = "EVENT: Gallery Selected";
    public static final String LATEST_FEED_SELECTED = "EVENT: Latest Feed Button Selected";
    public static final String LATEST_REVIEW_SELECTED = "EVENT: Latest Review Selected";
    public static final String LATEST_VIDEO_SELECTED = "EVENT: Latest Video Selected";
    public static final String ONBOARDING_BANNER_DISMISSED = "EVENT: Onboarding Banner Dismissed";
    public static final String ONBOARDING_STARTED = "EVENT: Onboarding Started from Banner";
    public static final String ONBOARDING_TOPIC_FOLLOWED = "EVENT: Onboarding Topic Followed";
    public static final String POPULAR_FEED_SELECTED = "EVENT: Most Popular Feed Button Selected";
    public static final String PRIVACY_POLICY_SELECTED = "EVENT: Privacy Policy Selected";
    public static final String PROVIDE_FEEDBACK_SELECTED = "EVENT: Provide Feedback Selected";
    public static final String RATE_APP_SELECTED = "EVENT: Rate App Selected";
    public static final String SHARE_APP_SELECTED = "EVENT: Share App Selected";
    public static final String TAB_SELECTED = "EVENT: Tab Selected";
    public static final String TERMS_OF_SERVICE_SELECTED = "EVENT: Terms of Service Selected";
    public static final String TOGGLE_FEED_LAYOUT_BANNER_DISMISSED = "EVENT: Toggle Feed Layout Banner Dismissed";
    public static final String TOPIC_FOLLOWED = "EVENT: Topic Followed";
    public static final String TOPIC_UNFOLLOWED = "EVENT: Topic Unfollowed";
    public static final String TOP_STORY_SELECTED = "EVENT: Top Story Selected";
    public static final String VIDEO_PLAYED = "EVENT: Video Played";
    public static final String ARTICLE_SELECTED = "EVENT: Article Selected";

    // Page Views
    public static final String PAGE_VIEW_ALERTS = "SCREEN: Alerts";
    /**
     * Like PAGE_VIEW_ALERTS above, each screen name begins with "SCREEN: ", so OathAnalytics
     * receives " Article" for PAGE_VIEW_ARTICLE.
     */
    public static final String PAGE_VIEW_ARTICLE = "SCREEN: Article";
    public static final String PAGE_VIEW_CUSTOMIZE = "SCREEN: Customize Topics";
    public static final String PAGE_VIEW_ENABLE_ALERTS = "SCREEN: Enable Alerts";
    public static final String PAGE_VIEW_FEEDBACK = "SCREEN: Feedback";
    public static final String PAGE_VIEW_FOR_YOU = "SCREEN: For You";
    public static final String PAGE_VIEW_HOME = "SCREEN: Home";
    public static final String PAGE_VIEW_MY_NEWS = "SCREEN: My News";
    public static final String PAGE_VIEW_ONBOARDING = "SCREEN: Onboarding";
    public static final String PAGE_VIEW_PRIVACY_POLICY = "SCREEN: Privacy Policy";
    public static final String PAGE_VIEW_SAVED = "SCREEN: Saved";
    public static final String PAGE_VIEW_SEARCH = "SCREEN: Search";
    public static final String PAGE_VIEW_SETTINGS = "SCREEN: Settings";
    public static final String PAGE_VIEW_SLIDESHOW = "SCREEN: Gallery";
    public static final String PAGE_VIEW_TAG = "SCREEN: Tag";
    public static final String PAGE_VIEW_TOS = "SCREEN: Terms of Service";
    public static final String PAGE_VIEW_VIDEO = "SCREEN: Video Player";
    public static final String PAGE_VIEW_WEB_VIEW = "SCREEN: Web View";


    /**
     * Log a view of a screen or activity
     *
     * @param viewName name of the screen
     * @param params   Hashtable of parameters to pass to OMA for this screen view
     */
    public static void trackPageView(String viewName, Hashtable<String, String> params) {
        // A null or empty view name sends nothing to any sink.
        if (!TextUtils.isEmpty(viewName)) {
            Hashtable<String, String> passedParams = new Hashtable<>();
            passedParams.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            if (params != null) {
                // Merged after the default, so a caller entry keyed amc_appFriendlyName overrides
                // "engadget".
                passedParams.putAll(params);
            }
            // For trackPageView(PAGE_VIEW_HOME, null), the app hook and Answers get "SCREEN:
            // Home", and OathAnalytics gets " Home" as a SCREEN_VIEW with only the friendly-name
            // param.
            EngadgetApplication.pageview(viewName, passedParams);
            sendOathAnalyticsEvent(viewName, passedParams, Config.EventTrigger.SCREEN_VIEW, Config.EventType.STANDARD);
            logContentViewEvent(viewName);
        }

    }

    /**
     * Log a standard defined event
     *
     * @param eventName name of the event
     */
    public static void trackEvent(String eventName) {
        // A null or empty event name sends nothing.
        if (!TextUtils.isEmpty(eventName)) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            params.put(INTERACTION_VARIABLE, eventName);
            EngadgetApplication.event(eventName, params);
            // Events go to OathAnalytics as UNCATEGORIZED and STANDARD, unlike page views, which
            // use SCREEN_VIEW.
            sendOathAnalyticsEvent(eventName, params, Config.EventTrigger.UNCATEGORIZED, Config.EventType.STANDARD);
            // Answers receives only the event name here, with no attributes.
            logCustomEvent(eventName);
        }
    }

    /**
     * Log a custom event with a name and a value
     *
     * @param eventName name of the event
     * @param eventData short text value
     * @param params    Hashtable of parameters
     */
    public static void trackEvent(String eventName, String eventData, Hashtable<String, String> params) {
        // Trimmed before any other check: a 130-character detail keeps characters 0 to 99, and one
        // of 100 or fewer is left whole.
        if (eventData.length() > 100) {
            eventData = eventData.substring(0, 100);
        }

        // The name is checked after trimming, so an empty name sends nothing even when eventData
        // is set.
        if (!TextUtils.isEmpty(eventName)) {
            Hashtable<String, String> passedParams = new Hashtable<>();
            passedParams.put(APP_FRIENDLY_NAME_VARIABLE, APP_FRIENDLY_NAME_VALUE);
            passedParams.put(INTERACTION_VARIABLE, eventName);
            // Answers is called only inside this branch, so an event with empty eventData reaches
            // the app hook and OathAnalytics but not Answers.
            if (!TextUtils.isEmpty(eventData)) {
                passedParams.put(INTERACTION_DETAILS_VARIABLE, eventData);
                logCustomEventWithAttributes(eventName, eventData);
            }

            // Merged last, so caller keys such as "ID" and "Topic" are added and any equal to the
            // interaction keys replace them.
            if (params != null) {
                passedParams.putAll(params);
            }
            // The app hook gets the full name and map; OathAnalytics then gets the same map with
            // cleaned keys and name.
            EngadgetApplication.event(eventName, passedParams);
            sendOathAnalyticsEvent(eventName, passedParams, Config.EventTrigger.UNCATEGORIZED, Config.EventType.STANDARD);
        }
    }

    private static void logContentViewEvent(String eventName) {
        // When Fabric is not initialized the Answers call is skipped without error; the two
        // methods below use the same guard.
        if (Fabric.isInitialized()) {
            final ContentViewEvent event = new ContentViewEvent();
            event.putContentName(eventName);
            Answers.getInstance().logContentView(event);
        }
    }

    private static void logCustomEvent(String eventName) {
        if (Fabric.isInitialized()) {
            final CustomEvent event = new CustomEvent(eventName);
            Answers.getInstance().logCustom(event);
        }
    }

    private static void logCustomEventWithAttributes(String eventName, String interactionDetail) {
        if (Fabric.isInitialized()) {
            final CustomEvent event = new CustomEvent(eventName);
            // The attribute key matches the one in the map sent to the other sinks, so the detail
            // is recorded under one name everywhere.
            event.putCustomAttribute(INTERACTION_DETAILS_VARIABLE, interactionDetail);
            Answers.getInstance().logCustom(event);
        }
    }

    /**
     * Public so callers can choose trigger and type directly; unlike the track methods it adds no
     * default keys of its own.
     */
    public static void sendOathAnalyticsEvent(String eventName, Map<String, String> params, Config.EventTrigger eventTrigger, Config.EventType eventType) {
        final EventParamMap paramMap = EventParamMap.withDefaults();
        // Null or empty params leave the default map without custom params.
        if (params != null && !params.isEmpty()) {
            Map<String, Object> customParams = new HashMap<>();
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Only a leading literal "amc." is removed: "amc.topic" becomes "topic", while
                // "amc_interactionName" has no dot and is kept. If two keys clean to the same
                // text, the one iterated later replaces the first.
                key = paramCleanupPattern.matcher(key).replaceAll("");
                customParams.put(key, value);
            }
            paramMap.customParams(customParams);
        }
        try {
            // The event name is cleaned here too, so "EVENT: Tab Selected" is logged as " Tab
            // Selected", keeping the space after the colon.
            OathAnalytics.logEvent(
                    nameCleanupPattern.matcher(eventName).replaceAll(""),
                    eventType,
                    eventTrigger,
                    paramMap);
        } catch (Throwable e) {
            // Any Throwable from the logging call, checked or not, is logged as a warning and does
            // not reach the caller.
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Anchored at the start of a key; the dot is escaped, so it matches only a real ".".
     */
    public static Pattern paramCleanupPattern = Pattern.compile("^amc\\.");
    /**
     * Matches word characters then a colon at the start: "SCREEN: Tag" loses "SCREEN:", while "My
     * Event: x" is kept whole because the space ends the \w+ run before the colon.
     */
    public static Pattern nameCleanupPattern = Pattern.compile("^\\w+:");
}
