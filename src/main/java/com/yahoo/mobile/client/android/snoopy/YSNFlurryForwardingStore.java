package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryModule;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A YSNEventStore which forwards events to Flurry.
 *
 * @deprecated This class has been deprecated.
 */
@Deprecated
public class YSNFlurryForwardingStore implements YSNEventStore {

    /**
     * Ten parameters is the most allowed; eleven or more trigger the checks at the end of store.
     */
    private static final int YSN_MAX_PARAMS_LIMIT = 10;
    private static final String SCREENVIEW_EVENT_NAME = "ScreenView";
    private static final String GLOBAL_PARAM_EVENT_NAME = "GlobalParam";
    private static final String YSN_FLURRY_SESSION_ID = "_flsess";

    private YSNFlurryAgentProxy mFlurryAgentProxy;
    private YSNSnoopy.YSNEnvironment mEnvironment;


    /**
     * @deprecated Constructor passing in needed params for Flurry
     *
     * @param appContext application context
     * @param flurryApiKey Flurry api key to use
     * @param logLevel log level
     * @param environment the environment
     * @param pulseEnabled enabled pulse
     */
    @Deprecated
    public YSNFlurryForwardingStore(Context appContext, String flurryApiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled) {
        this(appContext, flurryApiKey, logLevel, environment, pulseEnabled, null);
    }

    /**
     * Constructor passing in needed params for Flurry
     *
     * @param appContext application context
     * @param flurryApiKey Flurry api key to use
     * @param logLevel log level
     * @param environment the environment
     * @param pulseEnabled enabled pulse
     * @param appVersionName app's version name
     */
    public YSNFlurryForwardingStore(Context appContext, String flurryApiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled, String appVersionName) {
         this(appContext, flurryApiKey, logLevel, environment, pulseEnabled, appVersionName, null);
    }



    /**
     * Constructor passing in needed params for Flurry
     *
     * @param appContext application context
     * @param flurryApiKey Flurry api key to use
     * @param logLevel log level
     * @param environment the environment
     * @param pulseEnabled enabled pulse
     * @param appVersionName app's version name
     * @param modules a list of FlurryModules to enable
     */
    public YSNFlurryForwardingStore(Context appContext, String flurryApiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled,
                             String appVersionName, List<FlurryModule> modules) {
        this(appContext, flurryApiKey, logLevel, environment, pulseEnabled, appVersionName, modules, false);
    }

    /**
     * Constructor passing in needed params for Flurry
     *
     * @param appContext application context
     * @param flurryApiKey Flurry api key to use
     * @param logLevel log level
     * @param environment the environment
     * @param pulseEnabled enabled pulse
     * @param appVersionName app's version name
     * @param modules a list of FlurryModules to enable
     * @param reportLocation boolean of whether or not to report location
     */
    public YSNFlurryForwardingStore(Context appContext, String flurryApiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled,
                             String appVersionName, List<FlurryModule> modules, boolean reportLocation) {
        this(appContext, flurryApiKey, logLevel, environment, pulseEnabled, appVersionName, modules, reportLocation, false);
    }

    /**
     * Constructor passing in needed params for Flurry
     *
     * @param appContext application context
     * @param flurryApiKey Flurry api key to use
     * @param logLevel log level
     * @param environment the environment
     * @param pulseEnabled enabled pulse
     * @param appVersionName app's version name
     * @param modules a list of FlurryModules to enable
     * @param reportLocation boolean of whether or not to report location
     * @param includeBackgroundSessionsInMetrics Determines if Flurry should include background sessions in metrics. Defaults to false.
     */
    public YSNFlurryForwardingStore(Context appContext, String flurryApiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled,
                             String appVersionName, List<FlurryModule> modules,
                             boolean reportLocation, boolean includeBackgroundSessionsInMetrics) {
        this(appContext, flurryApiKey, logLevel, environment, pulseEnabled, appVersionName, modules, reportLocation,
                includeBackgroundSessionsInMetrics, null);
    }

    /**
     * Constructor passing in needed params for Flurry
     *
     * @param appContext application context
     * @param flurryApiKey Flurry api key to use
     * @param logLevel log level
     * @param environment the environment
     * @param pulseEnabled enabled pulse
     * @param appVersionName app's version name
     * @param modules a list of FlurryModules to enable
     * @param reportLocation boolean of whether or not to report location
     * @param includeBackgroundSessionsInMetrics Determines if Flurry should include background sessions in metrics. Defaults to false.
     * @param consent Pass in the consent for user data collection
     */
    public YSNFlurryForwardingStore(Context appContext, String flurryApiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled,
                             String appVersionName, List<FlurryModule> modules,
                             boolean reportLocation, boolean includeBackgroundSessionsInMetrics, Consent consent) {
        // These two fields are set before the API key check, so a store built without a key still
        // forwards events to the proxy.
        mEnvironment = environment;
        mFlurryAgentProxy = new YSNFlurryAgentProxy();

        // Flurry is only initialized when an api key is given
        if (flurryApiKey == null) {
            // Only null is rejected here. The error goes to SnoopyUtils with the environment, and
            // the constructor returns normally without building the agent.
            SnoopyUtils.logException(new IllegalArgumentException("Cannot initialize without API key"), environment);
        } else {
            //init the agent
            boolean logEnabled = logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal();
            // An empty or null version name falls back to the package version, which may itself be
            // null when it cannot be read.
            String appVersion = TextUtils.isEmpty(appVersionName) ? getAppVersion(appContext) : appVersionName;
            // Version name and location reporting are set on the agent before build runs.
            mFlurryAgentProxy.setVersionName(appVersion);
            FlurryAgent.Builder builder = new FlurryAgent.Builder()
                    .withLogEnabled(logEnabled)
                    .withPulseEnabled(pulseEnabled)
                    .withIncludeBackgroundSessionsInMetrics(includeBackgroundSessionsInMetrics)
                    .withConsent(consent)
                    .withListener(new FlurryAgentListener() {
                        @Override
                        public void onSessionStarted() {
                            // The Flurry session id is attached to YI13N batches each time a
                            // session starts. When no YI13N instance exists yet, the id is not
                            // attached for that session.
                            YI13N yi13N = YSNYI13NUtil.getYI13NInstance();
                            if (yi13N != null) {
                                yi13N.setBatchParam(YSN_FLURRY_SESSION_ID, FlurryAgent.getSessionId());
                            }
                        }
                    });

            // Enable flurry modules
            if (modules != null) {
                // Modules are added in list order; a null list adds none.
                for (FlurryModule module : modules) {
                    builder.withModule(module);
                }
            }

            mFlurryAgentProxy.setReportLocation(reportLocation);
            builder.build(appContext, flurryApiKey);
        }
    }


    /**
     * Store the event in Flurry. Not all event types will be logged, and
     * not all event types have every possible argument logged with them.
     *
     * @param event the event to store
     */
    @Override
    public void store(YSNEvent event) {
        // Convert to a string map
        Map<String, String> eventParams = SnoopyUtils.getStringMapFromObjectMap(event.mParams);

        // A null conversion result becomes an empty map, so the puts below always have a target.
        if (eventParams == null) {
            eventParams = new HashMap<String, String>();
        }

        // Types not listed here are not logged, but they still go through the limit check below.
        switch (event.mEventType){
            case STANDARD: case NOTIFICATION:
                this.mFlurryAgentProxy.logEvent(event.mEventName, eventParams);
                break;
            case SCREENVIEW:
                // Screen views are logged under one fixed event name, with the screen name moved
                // into a parameter.
                eventParams.put(YSNEvent.SCREENVIEW_EVENT_PARAM_NAME, event.mEventName);
                this.mFlurryAgentProxy.logEvent(SCREENVIEW_EVENT_NAME, eventParams);
                break;

            case TIMED_START:
                // A TIMED_START event that is not a YSNTimedEvent is dropped without logging.
                if (event instanceof YSNTimedEvent) {
                    YSNTimedEvent timedEvent = (YSNTimedEvent) event;

                    this.mFlurryAgentProxy.startTimedEvent(
                            event.mEventName, eventParams, timedEvent.isTimed());
                }

                break;

            case TIMED_END:
                this.mFlurryAgentProxy.endTimedEvent(event.mEventName, eventParams);
                break;
            case LIFECYCLE:
                // The bcookie is added to lifecycle events only, and it counts toward the
                // parameter limit.
                eventParams.put("bcookie",YIDCookie.getCachedBcookie());
                this.mFlurryAgentProxy.logEvent(event.mEventName, eventParams);
                break;
        }

        // The count includes keys added above, so ten caller params on a screen view become eleven
        // and exceed the limit. The excess is reported in every environment, but only DEVELOPMENT
        // throws.
        if (hasExceededParamLimit(eventParams)
                && mEnvironment == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            // Throw an exception only in development mode, after the event has been handed to Flurry.
            throw new IllegalArgumentException("Flurry does not accept more than " + YSN_MAX_PARAMS_LIMIT
                    + " parameters. These events may not be logged and dropped by Flurry");
        }
    }

    @Override
    public int getValidReasonCodeForStore() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGlobalParameter(String key, String value) {
        this.mFlurryAgentProxy.setGlobalParameter(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGlobalParameter(String key, Integer value) {
        // A null value logs the GlobalParam event with a null map instead of an empty one.
        Map<String, String> eventParam = null;
        if (value != null) {
            eventParam = new HashMap<String, String>();
            eventParam.put(key, String.valueOf(value));
        }
        this.mFlurryAgentProxy.logEvent(GLOBAL_PARAM_EVENT_NAME, eventParam);
    }

    /**
     * Returns true if limit is exceeded with warning logs.
     * @param eventParams The params to validate
     * @return boolean
     */
    private boolean hasExceededParamLimit(Map<String, String> eventParams) {
        boolean hasExceeded = false;

        if (eventParams != null && eventParams.size() > YSN_MAX_PARAMS_LIMIT) {
            hasExceeded = true;
            SnoopyUtils.logException(
                    new IllegalArgumentException("Flurry does not accept more than " + YSN_MAX_PARAMS_LIMIT
                            + " parameters"), mEnvironment);
        }

        return hasExceeded;
    }


    private String getAppVersion(Context appContext) {
        // Returns null for a null context or package manager, a missing package, or a
        // DeadObjectException.
        if (appContext != null) {
            try {
                PackageManager packageManager = appContext.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                    if (packageInfo != null) {
                        // With versionName "1.2" and versionCode 34 the result is "1.2 (34)". With
                        // versionCode 0 only the name is returned, which may itself be null. A
                        // null name with a nonzero code yields null.
                        if (packageInfo.versionName != null && packageInfo.versionCode != 0) {
                            return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
                        } else if (packageInfo.versionCode == 0) {
                            return packageInfo.versionName;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("YSNFlurryForwardingStore", "Exception while parsing appverion " + e.getMessage());
            } catch (Exception e) {
                if (e instanceof DeadObjectException) {
                    Log.e("YSNFlurryForwardingStore", "DeadObjectException " + e.getMessage());
                } else {
                    // Anything else is rethrown. The try body declares only NameNotFoundException,
                    // which is caught above, so this rethrow passes on unchecked exceptions and
                    // needs no throws clause.
                    throw e;
                }

            }

        }
        return null;
    }
}
