/*
 * Implements the analytics contract by forwarding each logging call to DelegateToSnoopy, and links
 * the tracker to the privacy layer. Flurry consent is built from the PrivacyTrapsManager when
 * Snoopy starts and rebuilt whenever a consent change is reported. The Flurry GUID arrives
 * asynchronously through a listener and is stored in a field, which getIdentifiers later reads for
 * the privacy manager. The traps manager is created lazily from the inherited context, so that
 * context has to be set before startSnoopy or setupPrivacy runs.
 */
package com.quatador.mobile.analytics;

import android.content.Context;
import android.location.Location;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.oath.OathAgent;
import com.flurry.android.oath.OathConsent;
import com.quatador.mobile.analytics.helper.ColdStartParamMap;
import com.quatador.mobile.analytics.helper.EventParamMap;
import com.quatador.mobile.analytics.helper.TelemetryParamMap;
import com.quatador.mobile.privacy.PrivacyLog;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.HashMap;
import java.util.Map;

class AnalyticsImpl extends Analytics {

    /**
     * Null until the listener first fires; each later callback overwrites it.
     */
    private String flurrySecureId;

    @VisibleForTesting
    final OathAgent.GUIDFetchListener guidFetchListener = new OathAgent.GUIDFetchListener() {
        @Override
        public void onGUIDFetched(final String guid) {
            flurrySecureId = guid;
        }
    };

    @VisibleForTesting
    PrivacyTrapsManager privacyTrapsManager;

    private AnalyticsImpl() {
    }

    /**
     * Unlike the base class method it hides, this builds a new object on each call; Analytics.init
     * calls it only once.
     */
    static Analytics getInstance() {
        return new AnalyticsImpl();
    }

    @Override
    void startSnoopy(@NonNull final YSNSnoopy.YSNTypeSafeMap args) {
        // Consent is put into the start options so that Snoopy starts with the current GDPR state
        // rather than a default.
        args.put(YSNSnoopy.OPTIONS_KEY.FLURRY_CONSENT, getLatestConsent());
        DelegateToSnoopy.start(args);
    }

    @Override
    void logDirectEvent(@NonNull final String eventName, @Nullable final EventParamMap eventParams,
                        @IntRange(from = 0L, to = 100L)
                        final int samplingPercentage) {
        DelegateToSnoopy.logDirectEvent(eventName, eventParams, samplingPercentage);
    }

    @Override
    void logEvent(@NonNull String eventName, @NonNull Config.EventType eventType,
                  @NonNull Config.EventTrigger eventTrigger, @Nullable EventParamMap eventParams) {
        DelegateToSnoopy.logEvent(eventName, eventType, eventTrigger, eventParams);
    }

    @Override
    void logTelemetry(@NonNull final String apiName, @NonNull final String url,
                      long duration, int statusCode, @NonNull final TelemetryParamMap args) {
        DelegateToSnoopy.logTelemetry(apiName, url, duration, statusCode, args);
    }

    @Override
    void logDurationEvent(@NonNull final String eventName, final long durationMillis, @NonNull final ColdStartParamMap process) {
        DelegateToSnoopy.logDurationEvent(eventName, durationMillis, process);
    }

    @Override
    void logLocationEvent(@NonNull final Location location, @Nullable final EventParamMap eventParams) {
        DelegateToSnoopy.logLocationEvent(location, eventParams);
    }

    @Override
    void logMemoryStats(@NonNull final String tag, @NonNull final Context context) {
        DelegateToSnoopy.logMemoryStats(tag, context);
    }

    @Override
    @NonNull
    String applicationSpaceId() {
        return DelegateToSnoopy.applicationSpaceId();
    }

    @Override
    void registerFlurryGuidListener() {
        OathAgent.registerGUIDFetchListener(guidFetchListener);
    }

    @Override
    void setupPrivacy() {
        // The logger is installed before this object registers as a privacy client and consent
        // listener, so privacy logging is already in place when those calls run.
        PrivacyLog.initLogger(new PrivacyLogger());
        PrivacyManager.registerClient(this);
        getPrivacyTrapsManager().registerConsentListener(this, null);
    }

    @Override
    public Map<String, String> getIdentifiers() {
        final Map<String, String> identifiers = new HashMap<>();

        // Both null (GUID not yet fetched) and an empty string give an empty map rather than an
        // empty identifier.
        if (flurrySecureId != null && flurrySecureId.length() > 0) {
            identifiers.put("flurry_guid", flurrySecureId);
        }

        return identifiers;
    }

    @Override
    public void onConsentChanged() {
        // Builds a fresh consent object from the traps manager, so Flurry sees the latest GDPR
        // flag and consent record.
        FlurryAgent.updateFlurryConsent(getLatestConsent());
    }

    PrivacyTrapsManager getPrivacyTrapsManager() {
        if (privacyTrapsManager == null) {
            // Cached after the first call, so every consent lookup uses the same manager; the cast
            // narrows the type that with returns.
            privacyTrapsManager = (PrivacyTrapsManager) PrivacyTrapsManager.with(context);
        }
        return privacyTrapsManager;
    }

    Consent getLatestConsent() {
        // The GDPR flag and the consent record are both read again on every call and never cached
        // here.
        return new OathConsent(true, getPrivacyTrapsManager().isGDPR(), getPrivacyTrapsManager().getConsentRecord());
    }
}
