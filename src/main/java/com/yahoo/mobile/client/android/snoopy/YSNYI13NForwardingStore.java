/*
 * Sends analytics events to the process-wide YI13N tracker. The full constructor builds YI13N
 * settings from the space id, environment, batching, location flag and log level, then initializes
 * the shared instance through YSNYI13NUtil. store() copies each event, adds container, sequence
 * and SDK fields to its params, builds PageParams and picks a YI13N call by event type. Timed
 * events are matched by name: TIMED_START keeps its copy in a map, and TIMED_END takes it out,
 * adds the elapsed milliseconds and logs it. Global parameters go straight to YI13N batch params.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Forwards events and states to YI13N SDK
 */
@Deprecated
public class YSNYI13NForwardingStore implements YSNEventStore {

    private static final String TAG = YSNYI13NForwardingStore.class.getSimpleName();

    private static final String YSN_TIMED_EVENT_PARAM_NAME = "evtimed";
    private static final String CONTAINER_TYPE = "container_type";
    private static final String CONTAINER_STATE = "container_state";
    private static final String SDK_NAME = "sdk_name";
    private static final String SEQUENTIAL_ID = "snpy_event_seq_id";

    /**
     * Keyed by event name, so a second TIMED_START with the same name replaces the earlier start
     * time. Only the full constructor creates this map; store() relies on it for timed events.
     */
    private Map<String, YSNEvent> mTimedEventsByNameMap;

    private YSNSnoopy.YSNEnvironment mEnvironmentType;

    /**
     * Defaults to None, so an instance made with the no-arg constructor writes no debug or
     * YSNLogger output.
     */
    private YSNSnoopy.YSNLogLevel mLogLevel = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;

    public YSNYI13NForwardingStore() {
    }

    /**
     * Creates and initializes YSNStore that implements YI13N forwarding.
     * @param application application
     * @param context  app context
     * @param spaceid space id for the logging
     * @param environmentType environment type
     * @param shouldTrackLocation should collect and attach location to events
     * @param logLevel log level
     * @param batchEvents whether YI13N flushing is delayed
     */
    @SuppressWarnings("deprecation")
    public YSNYI13NForwardingStore(Application application, Context context,
                                   long spaceid, YSNSnoopy.YSNEnvironment environmentType,
                                   boolean shouldTrackLocation, YSNSnoopy.YSNLogLevel logLevel,
                                   boolean batchEvents) {
        // Must be set before initProperties runs, because that method reads mEnvironmentType to
        // choose devmode.
        mEnvironmentType = environmentType;
        mLogLevel = logLevel;

        mTimedEventsByNameMap = new HashMap<String, YSNEvent>();

        String appName = getApplicationName(context);

        Properties yi13nProperties = initProperties(spaceid, appName,
            shouldTrackLocation, logLevel, batchEvents);

        // If initialization throws, only the message is reported and the store is still built. If
        // the shared instance was never assigned, every later YI13N call from this class throws
        // IllegalStateException.
        try {
            YSNYI13NUtil.initYI13NInstance(application, yi13nProperties);
        } catch (Exception e) {
            SnoopyUtils.logException(new IllegalStateException(e.getMessage()), environmentType);
        }

        if (logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            Log.d(TAG, "Forwarding store initialized");
        }
    }

    /**
     * Initializes properties for YI13N
     * @param spaceid         space id for the logging
     * @param appName         application name
     * @param isLocationOn    if should track geo location
     * @param logLevel        current log level
     * @param batchEvents     whether flushing is delayed
     * @return Properties instance for YI13N
     */
    private Properties initProperties(long spaceid, String appName,
                                      boolean isLocationOn, YSNSnoopy.YSNLogLevel logLevel, boolean batchEvents) {
        Properties properties = new Properties();
        properties.setProperty("appspid", Long.toString(spaceid));

        // Only used when batchEvents is true, where it is passed as the string "3600" under
        // flushfreq.
        int batchThreshold = 3600;

        // Any environment other than DEVELOPMENT, including null, is sent as PROD.
        if (mEnvironmentType == YSNSnoopy.YSNEnvironment.DEVELOPMENT) {
            properties.setProperty("devmode", YI13N.DevMode.STAGING.toString());
        } else {
            properties.setProperty("devmode", YI13N.DevMode.PROD.toString());
        }

        if (batchEvents) {
            // Delay YI13N flushing to 3600
            properties.setProperty("flushfreq", String.valueOf(batchThreshold));
        }

        properties.setProperty("enable_location_logging", String.valueOf(isLocationOn));
        properties.setProperty("appname", appName);

        // Console logging is on only at Verbose or above. For example, Basic gives "false".
        if (logLevel.getVal() < YSNSnoopy.YSNLogLevel.YSNLogLevelVerbose.getVal()) {
            properties.setProperty("enable_console_logging", "false");
        } else {
            properties.setProperty("enable_console_logging", "true");
        }

        return properties;
    }

    @Override
    public void store(YSNEvent ysnEvent) {

        // The map is created on the caller's own event, before the copy is taken, so the caller
        // sees the new map afterwards.
        if (ysnEvent.mParams == null) {
            ysnEvent.mParams  = new HashMap<String, Object>();
        }

        // Timed events are copied with YSNTimedEvent(YSNEvent), which keeps the source's
        // mCreatedAt, so the start time survives the copy. Other events become a plain YSNEvent
        // copy.
        YSNEvent event = (ysnEvent instanceof YSNTimedEvent) ? new YSNTimedEvent(ysnEvent)
                : new YSNEvent(ysnEvent);

        String eventName = event.mEventName;

        // Snoopy specific; taking caller specified params and also attaching
        // instrumentation params
        putExtraParams(event);

        // Built after putExtraParams, so the container, sequence and SDK fields are part of these
        // PageParams. The timed branches build their own params instead.
        PageParams pp = getStandardEventParameters(event);

        LinkViews linkViews = null;
        // Link views only reach YI13N in the space-id branches of the STANDARD, NOTIFICATION and
        // SCREENVIEW cases.
        if (event.mLinkViews != null) {
            linkViews = new LinkViews(event.mLinkViews);
        }

        switch (event.mEventType) {
            case STANDARD:
            case NOTIFICATION:
                // A space id of zero or less selects the overload without a space id, and any link
                // views are then dropped.
                if (event.mSpaceid > 0) {
                    if (linkViews != null) {
                        YSNYI13NUtil.getYI13NInstance().logEvent(event.mSpaceid, eventName, pp, linkViews);
                    } else {
                        YSNYI13NUtil.getYI13NInstance().logEvent(event.mSpaceid, eventName, pp);
                    }
                } else {
                    YSNYI13NUtil.getYI13NInstance().logEvent(eventName, pp);
                }
                break;

            case LIFECYCLE:
                // The event name goes through Enum.valueOf. A name that is not a constant of
                // LIFECYCLE_EVENT throws IllegalArgumentException, and a constant outside the four
                // mapped ones passes null here.
                YI13N.LifeCycleEventType lifeCycleEventType = getLifecycleEventType(event);
                YSNYI13NUtil.getYI13NInstance().logLifeCycleEvent(lifeCycleEventType, pp);
                break;

            case SCREENVIEW:
                if (event.mSpaceid > 0) {
                    if (linkViews != null) {
                        YSNYI13NUtil.getYI13NInstance().logScreenview(eventName, event.mSpaceid, pp, linkViews);
                    } else {
                        YSNYI13NUtil.getYI13NInstance().logScreenview(eventName, event.mSpaceid, pp);
                    }
                } else {
                    YSNYI13NUtil.getYI13NInstance().logScreenview(eventName, pp);
                }

                break;

            case TIMED_START:
                // Only YSNTimedEvent instances are recorded. A plain YSNEvent typed TIMED_START is
                // neither stored nor sent to YI13N.
                if (event instanceof YSNTimedEvent) {
                    YSNTimedEvent timedEvent = (YSNTimedEvent) event;
                    mTimedEventsByNameMap.put(eventName, timedEvent);
                    YSNYI13NUtil.getYI13NInstance().logEvent(eventName,
                            getStandardEventParameters(timedEvent));
                }
                break;

            case TIMED_END:
                // The end event's own params are not sent. What is logged is the stored start
                // event plus evtimed. For example, a start at 1000 ms and an end at 4500 ms give
                // evtimed 3500. An end with no matching start sends nothing to YI13N.
                Object timedEventObject = mTimedEventsByNameMap.get(eventName);
                if (timedEventObject != null && timedEventObject instanceof YSNTimedEvent) {
                    YSNTimedEvent timedEvent = (YSNTimedEvent) timedEventObject;
                    long timeSinceCreation = timedEvent.getTimeSinceEventCreation();
                    // This writes into the stored start event's params, so its earlier fields and
                    // the elapsed time go out together.
                    timedEvent.mParams.put(YSN_TIMED_EVENT_PARAM_NAME, timeSinceCreation);
                    YSNYI13NUtil.getYI13NInstance().logEvent(eventName,
                            getStandardEventParameters(timedEvent));
                    // Removing the entry means a repeated TIMED_END with the same name finds
                    // nothing and sends nothing to YI13N.
                    mTimedEventsByNameMap.remove(eventName);
                }
                break;

            default:
                break;
        }

        // Runs for every event type, including an unmatched TIMED_END, and records the copy with
        // its added fields.
        if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            YSNLogger.logEvent(event);
        }
    }

    /**
     * Creates PageParams instance from custom params, screen name, user gen flag, event trigger code
     * @param event event instance
     * @return Standard event's parameters
     */
    private PageParams getStandardEventParameters(YSNEvent event) {
        Map<String, Object> params = event.mParams;
        PageParams pp = SnoopyUtils.getPageParamsFromMap(params);
        // An empty PageParams is used when the map gives none, so the standard pairs below are
        // always added.
        if (pp == null) {
            pp = new PageParams();
        }
        // Only screen views carry the event name as scrnname. The user-interaction flag and
        // trigger are added to every event.
        if (event.mEventType == YSNSnoopy.YSNEventType.SCREENVIEW) {
            pp.addPair("scrnname", event.mEventName);
        }
        pp.addPair("usergenf", event.mFromUserInteraction);
        pp.addPair("etrg", event.mEventTrigger);
        return pp;
    }

    /**
     * Puts extra params: container type, container state, sequential id
     * and, when set, the SDK name
     * @param event event instance
     */
    private void putExtraParams(YSNEvent event) {
        // The container fields and sequence id are written whatever their values. The SDK name is
        // written only when it is set.
        if (event != null && event.mParams != null) {
            event.mParams.put(CONTAINER_TYPE, event.mContainerType);
            event.mParams.put(CONTAINER_STATE, event.mContainerState);
            event.mParams.put(SEQUENTIAL_ID, event.mSeqId);
            if (event.mSdkName != null) {
                event.mParams.put(SDK_NAME, event.mSdkName);
            }
        }
    }

    @Override
    public void setGlobalParameter(String paramKey, String paramValue) {
        // Throws IllegalStateException if YI13N was never initialized, and that happens before
        // anything is logged.
        YSNYI13NUtil.getYI13NInstance().setBatchParam(paramKey, paramValue);
        if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            String str = "Batch - " + paramKey + ":" + paramValue;
            YSNLogger.logInfo(str);
        }
    }

    @Override
    public void setGlobalParameter(String paramKey, Integer paramValue) {
        YSNYI13NUtil.getYI13NInstance().setBatchParam(paramKey, paramValue);
        if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            String str = "Batch - " + paramKey + ":" + paramValue;
            YSNLogger.logInfo(str);
        }
    }

    /**
     * Return application name.
     * @param context app context
     * @return App name
     */
    private String getApplicationName(Context context) {
        String appName = null;
        ApplicationInfo ai = context.getApplicationInfo();
        if (ai != null) {
            // A label resource id of 0 means there is no string resource. It then falls back to
            // loadLabel, which is also used when the resource lookup fails. The result is null
            // only when ApplicationInfo is null.
            if (ai.labelRes != 0) {
                try {
                    return context.getString(ai.labelRes);
                } catch (Resources.NotFoundException e) {
                    Log.w(TAG, "Resource id not found!");
                }
            }
            // Fall back to the label from the package manager
            appName = ai.loadLabel(context.getPackageManager()).toString();
        }
        return appName;
    }

    /**
     * Converts from Snoopy event type to mapped YI13N event lifecycle types
     * @param event Snoopy event
     * @return Returns YI13N lifecycle event type
     */
    private YI13N.LifeCycleEventType getLifecycleEventType(YSNEvent event) {
        YI13N.LifeCycleEventType yi13nType = null;
        YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT eventType =
                YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.valueOf(event.mEventName);
        // Only these four lifecycle names are mapped. Any other LIFECYCLE_EVENT value leaves the
        // result null.
        if (eventType == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_act) {
            yi13nType = YI13N.LifeCycleEventType.APP_ACTIVE;
        } else if (eventType == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_inact) {
            yi13nType = YI13N.LifeCycleEventType.APP_INACTIVE;
        } else if (eventType == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_start) {
            yi13nType = YI13N.LifeCycleEventType.APP_START;
        } else if (eventType == YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.app_stop) {
            yi13nType = YI13N.LifeCycleEventType.APP_STOP;
        }
        return yi13nType;
    }

    @Override
    public int getValidReasonCodeForStore() {
        return 2;
    }
}
