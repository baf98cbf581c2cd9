package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.flurry.android.impl.common.FlurryCommonModule;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.activity.ActivityLifecycleProvider;
import com.flurry.android.impl.core.event.EventListener;
import com.flurry.android.impl.core.event.EventManager;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.module.IFlurryModule;
import com.flurry.android.impl.core.session.FlurrySession;
import com.flurry.android.impl.core.session.FlurrySessionEvent;
import com.flurry.android.impl.core.session.FlurrySessionManager;
import com.flurry.android.impl.core.settings.FlurrySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's public entry point: built once with {@link Builder}, then events are logged through
 * the static methods. Sessions follow the app's activities. The settings may be given before the
 * agent is built.
 */
public final class FlurryAgent {
    private static final String TAG = FlurryAgent.class.getSimpleName();
    /**
     * The most parameters an event may carry.
     */
    private static final int MAX_EVENT_PARAMS = 10;

    private static volatile FlurryAgentListener sListener;
    /**
     * Start time (elapsedRealtime) of each timed event that has not ended yet, by name.
     */
    private static final Map<String, Long> sTimedEvents = new HashMap<String, Long>();

    /**
     * Tells the app's listener about each new session at its first START, once the session's own
     * data has been set up: every CREATE notification is queued before the first START one.
     */
    private static final EventListener<FlurrySessionEvent> sSessionListener = new EventListener<FlurrySessionEvent>() {
        private FlurrySession mCreated;

        @Override
        public void notify(FlurrySessionEvent event) {
            if (event.sessionState == FlurrySessionEvent.SessionState.CREATE) {
                mCreated = event.session;
            } else if (event.sessionState == FlurrySessionEvent.SessionState.START && event.session == mCreated) {
                mCreated = null;
                FlurryAgentListener listener = sListener;
                if (listener != null) {
                    listener.onSessionStarted();
                }
            }
        }
    };

    private FlurryAgent() {
    }

    /**
     * Collects the options and builds the agent.
     */
    public static class Builder {
        private boolean mLogEnabled = false;
        private boolean mPulseEnabled = false;
        private boolean mIncludeBackgroundSessionsInMetrics = false;
        private Consent mConsent;
        private FlurryAgentListener mListener;
        private String mInstantAppName;
        private final List<FlurryModule> mModules = new ArrayList<FlurryModule>();

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public Builder withPulseEnabled(boolean pulseEnabled) {
            mPulseEnabled = pulseEnabled;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean includeBackgroundSessionsInMetrics) {
            mIncludeBackgroundSessionsInMetrics = includeBackgroundSessionsInMetrics;
            return this;
        }

        public Builder withConsent(Consent consent) {
            mConsent = consent;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The name an instant app reports for itself.
         */
        public Builder withInstantAppName(String instantAppName) {
            mInstantAppName = instantAppName;
            return this;
        }

        public Builder withModule(FlurryModule module) {
            if (module == null) {
                throw new IllegalArgumentException("Null module");
            }
            mModules.add(module);
            return this;
        }

        /**
         * Starts the SDK for the app's API key. Only the first build takes effect.
         */
        public void build(Context context, String apiKey) {
            if (context == null) {
                throw new NullPointerException("Null context");
            }
            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("API key not specified");
            }
            if (!isSupported()) {
                return;
            }
            if (FlurryCore.getInstance() != null) {
                Flog.w(TAG, "Flurry is already initialized");
                return;
            }
            Flog.setLogEnabled(mLogEnabled);
            FlurrySettings settings = FlurrySettings.getInstance();
            settings.setSetting(FlurrySettings.PULSE_ENABLED, mPulseEnabled);
            settings.setSetting(FlurrySettings.INCLUDE_BACKGROUND_SESSIONS_IN_METRICS, mIncludeBackgroundSessionsInMetrics);
            settings.setSetting(FlurrySettings.CONSENT, mConsent);
            settings.setSetting(FlurrySettings.INSTANT_APP_NAME, mInstantAppName);
            sListener = mListener;

            List<IFlurryModule> modules = new ArrayList<IFlurryModule>();
            modules.add(new FlurryCommonModule());
            modules.addAll(mModules);
            FlurryCore.init(context, apiKey, modules);

            EventManager.getInstance().addListener(FlurrySessionEvent.EVENT_NAME, sSessionListener);
            ActivityLifecycleProvider.getInstance();
            Flog.d(TAG, "Flurry initialized");
        }
    }

    private static boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Flog.e(TAG, "Device SDK Version older than 16");
            return false;
        }
        return true;
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
        return logEvent(eventId, parameters, false);
    }

    /**
     * Records an event. A timed event also starts its clock, which endTimedEvent stops; logging a
     * timed event that is already running restarts it.
     */
    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (FlurryCore.getInstance() == null) {
            Flog.e(TAG, "Flurry SDK must be initialized before logging events");
            return FlurryEventRecordStatus.EVENT_FAILED;
        }
        if (TextUtils.isEmpty(eventId)) {
            Flog.e(TAG, "Event name must not be empty");
            return FlurryEventRecordStatus.EVENT_FAILED;
        }
        if (parameters != null && parameters.size() > MAX_EVENT_PARAMS) {
            Flog.e(TAG, "Event " + eventId + " has " + parameters.size() + " parameters, more than "
                    + MAX_EVENT_PARAMS + "; it is dropped");
            return FlurryEventRecordStatus.EVENT_PARAMS_COUNT_EXCEEDED;
        }
        if (timed) {
            synchronized (sTimedEvents) {
                sTimedEvents.put(eventId, SystemClock.elapsedRealtime());
            }
        }
        Flog.d(TAG, "Event " + eventId + (timed ? " (timed)" : "") + " " + parameters
                + " in session " + getSessionId());
        return FlurryEventRecordStatus.EVENT_RECORDED;
    }

    /**
     * Stops the clock of a timed event; the parameters are added to the event's own.
     */
    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        if (FlurryCore.getInstance() == null) {
            Flog.e(TAG, "Flurry SDK must be initialized before ending events");
            return;
        }
        Long start;
        synchronized (sTimedEvents) {
            start = sTimedEvents.remove(eventId);
        }
        if (start == null) {
            Flog.w(TAG, "Timed event " + eventId + " was not started");
            return;
        }
        Flog.d(TAG, "Timed event " + eventId + " ended after " + (SystemClock.elapsedRealtime() - start)
                + " ms " + parameters);
    }

    public static void setVersionName(String versionName) {
        FlurrySettings.getInstance().setSetting(FlurrySettings.VERSION_NAME, versionName);
    }

    public static void setReportLocation(boolean reportLocation) {
        FlurrySettings.getInstance().setSetting(FlurrySettings.REPORT_LOCATION, reportLocation);
    }

    /**
     * How long the app may be in the background before its session ends.
     */
    public static void setContinueSessionMillis(long millis) {
        FlurrySettings.getInstance().setSetting(FlurrySettings.CONTINUE_SESSION_MILLIS, millis);
    }

    public static void setUserId(String userId) {
        FlurrySettings.getInstance().setSetting(FlurrySettings.USER_ID, userId);
    }

    public static void setLocationCriteria(Criteria criteria) {
        FlurrySettings.getInstance().setSetting(FlurrySettings.LOCATION_CRITERIA, criteria);
    }

    /**
     * A location the app gives, reported instead of the device's.
     */
    public static void setLocation(float latitude, float longitude) {
        Location location = new Location("Explicit");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        FlurrySettings.getInstance().setSetting(FlurrySettings.EXPLICIT_LOCATION, location);
    }

    public static boolean isSessionActive() {
        return FlurryCore.getInstance() != null && FlurrySessionManager.getInstance().getCurrentSession() != null;
    }

    /**
     * The current session's id, or null when there is none.
     */
    public static String getSessionId() {
        if (FlurryCore.getInstance() == null) {
            return null;
        }
        FlurryCommonModule module = FlurryCommonModule.getInstance();
        return module != null ? module.getSessionId() : null;
    }

    /**
     * Replaces the user's consent the SDK goes by.
     */
    public static void updateFlurryConsent(Consent consent) {
        FlurrySettings.getInstance().setSetting(FlurrySettings.CONSENT, consent);
        Flog.d(TAG, "Consent updated" + (consent != null ? ", GDPR scope " + consent.isGdprScope() : ""));
    }

    public static String getInstantAppName() {
        Object name = FlurrySettings.getInstance().getSetting(FlurrySettings.INSTANT_APP_NAME);
        return name instanceof String ? (String) name : null;
    }
}
