/*
 * Keeps one process-wide analytics object that is built once by init and then reached through
 * static methods. init creates the concrete implementation, stores the application context taken
 * from the initializer's properties, starts Snoopy, registers the GUID listener and sets up
 * privacy, in that order, and only then marks the class initialized. getInstance throws until that
 * flag is set, and canLog and canLogEvent let callers check it first. The static setters pass
 * straight through to DelegateToSnoopy, while the abstract logging methods are left to the
 * subclass.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.IConsentListener;
import com.quatador.mobile.privacy.PrivacyClient;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

abstract class Analytics implements PrivacyClient, IConsentListener {

    public static final String OATH_ANALYTICS_VERSION = "oasdkver";

    private static Analytics sInstance = null;
    /**
     * Written last in init and volatile, so a thread that reads true here also sees the sInstance
     * assigned before it.
     */
    private static volatile boolean sInitialized = false;

    protected Context context;

    /**
     * The initializer is not consulted; the object always comes from the AnalyticsImpl factory.
     */
    private static Analytics populate(final OathAnalytics.Initializer ignoredInit) {
        return AnalyticsImpl.getInstance();
    }

    static Analytics getInstance() {
        if (!sInitialized) {
            throw new IllegalStateException("Analytics not initialized!");
        } else {
            return sInstance;
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; any later call does
     * nothing.
     */
    synchronized static void init(OathAnalytics.Initializer init) {
        if (!sInitialized) {
            sInstance = populate(init);
            // The context must be set before startSnoopy, because the subclass builds its privacy
            // manager from it while computing consent.
            sInstance.context = init.properties.get(YSNSnoopy.OPTIONS_KEY.APPLICATION);
            sInstance.startSnoopy(init.properties);
            sInstance.registerFlurryGuidListener();
            sInstance.setupPrivacy();
            // The version parameter is set after the flag and inside the guard, so it is sent only
            // on the first successful init.
            sInitialized = true;
            // set global/session param version of the SDK once only
            setGlobalParameter(OATH_ANALYTICS_VERSION, "3.3.0");
        }
    }

    static boolean canLog() {
        return sInitialized;
    }


    /**
     * Logging needs init to have run and the event name to pass Util.isNotEmpty; a null or empty
     * name returns false.
     */
    static boolean canLogEvent(final String eventName) {
        return canLog() && Util.isNotEmpty(eventName);
    }

    static void setGlobalParameter(@NonNull final String paramName, final int paramValue) {
        DelegateToSnoopy.setGlobalParameter(paramName, paramValue);
    }

    static void setGlobalParameter(@NonNull final String paramName, @NonNull final String value) {
        DelegateToSnoopy.setGlobalParameter(paramName, value);
    }

    static void enableTelemetry(@NonNull Context context, final boolean enabled) {
        DelegateToSnoopy.enableTelemetry(enabled, context);
    }

    static void setLocationCriteria(@NonNull Criteria criteria) {
        DelegateToSnoopy.setLocationCriteria(criteria);
    }

    static void setUserId(@NonNull final String userId) {
        DelegateToSnoopy.setUserId(userId);
    }

    static boolean isAppForeground() {
        return DelegateToSnoopy.isAppForeground();
    }

    abstract void startSnoopy(@NonNull final YSNSnoopy.YSNTypeSafeMap args);

    abstract void logDirectEvent(@NonNull final String eventName, @Nullable final EventParamMap eventParams,
                                 @IntRange(from = 0L, to = 100L)
                                 final int samplingPercentage);

    abstract void logEvent(@NonNull final String eventName, @NonNull final Config.EventType eventType,
                           @NonNull final Config.EventTrigger eventTrigger, @Nullable final EventParamMap eventParams);

    /**
     * The range annotations are lint hints only: nothing here rejects a zero duration or a status
     * code of 700 at runtime.
     */
    abstract void logTelemetry(@NonNull final String apiName, @NonNull final String url,
                               @IntRange(from = 1L)
                               final long duration,
                               @IntRange(from = 100L, to = 600L)
                               final int statusCode,
                               @NonNull final TelemetryParamMap args);

    abstract void logDurationEvent(@NonNull final String eventName,  @IntRange(from = 0L)
                                    final long durationMillis, @NonNull final ColdStartParamMap process);

    abstract void logLocationEvent(@NonNull Location location, @Nullable EventParamMap params);

    abstract void logMemoryStats(@NonNull final String tag, @NonNull Context context);

    @NonNull
    abstract String applicationSpaceId();

    abstract void registerFlurryGuidListener();

    abstract void setupPrivacy();
}
