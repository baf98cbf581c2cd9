/*
 * Turns activity resume and pause callbacks into lifecycle events: app_start on start, app_act on
 * each resume and app_inact on each pause, plus one-time app_first_act and app_install events.
 * Each event is built by YSNEventFactory, stored in every configured store, and the app_start,
 * app_act and app_inact events are also pushed to observers, which include the factory itself.
 * handleApplicationStarted records the process name and main-process flag that later foreground
 * and background events reuse. The resumed counter and launching flag kept by the callbacks decide
 * the container state stamped on every event. The first-visit timestamp is kept in the
 * "firstVisit" preferences.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;
import com.yahoo.mobile.client.android.snoopy.util.CompatibilityUtil;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * YSNAppLifecycleEventGenerator class observes App lifecycle changes and generate event for those various transactions
 */
@Deprecated
public class YSNAppLifecycleEventGenerator extends Observable {

    private static final String TAG = YSNAppLifecycleEventGenerator.class.getSimpleName();

    /**
     * The constant names are sent as event names through toString(), so renaming one changes the
     * logged event name.
     */
    public enum LIFECYCLE_EVENT {
        app_start, app_stop, app_act, app_inact
    }

    /**
     * toString() returns the lowercase label, and getContainerState passes that label straight
     * into generated events.
     */
    public enum ContainerState {
        FOREGROUND("foreground"),
        BACKGROUND("background"),
        LAUNCHING("launching"),
        UNKNOWN("unknown");

        private String mContainerState;

        ContainerState(String containerState) {
            mContainerState = containerState;
        }

        @Override
        public String toString() {
            return mContainerState;
        }
    }

    private static final String CONTAINER_STATE_FOREGROUND = "foreground";
    private static final String CONTAINER_STATE_BACKGROUND = "background";
    private static final String CONTAINER_STATE_LAUNCHING = "launching";
    private static final String CONTAINER_STATE_UNKNOWN = "unknown";
    private static final String FIRST_VISIT = "firstVisit";
    private static final String YSN_INVALID_SHARED_PREFS = "invalid_prefs";
    /**
     * Logged at the start of handleApplicationStarted, so it comes before that start's app_start
     * event.
     */
    private static final String YSN_SEQ_ID_RESET_EVENT = "snpy_event_seq_reset";

    private Context mContext;
    private List<YSNEventStore> mStores;

    /**
     * Name of the preferences that record whether the app_first_act event was already logged
     */
    private static final String APP_FIRST_ACT_KEY = "appFirstAct";
    private static final String APP_FIRST_ACT = "app_first_act";
    private static final String YSN_APP_INSTALL_EVENT = "app_install";
    private static final String FIRST_VISIT_TIMESTAMP = "fvisitts";
    private static final String FIRST_VISIT_TIMESTAMP_KEY = "fvts";

    private String mContainerType;
    private YSNContainer mContainer;
    /**
     * Stays null until handleApplicationStarted finds a process name; isMainProcess defaults to
     * true, so events before that, or when no name is found, report the main process.
     */
    private String processName = null;
    private boolean isMainProcess = true;
    /**
     * Keys for the process flag and the process name in lifecycle event parameters.
     */
    private static final String appLastProc = "appproc";
    private static final String appCurProcName = "procname";

    // Whether lifecycle events are also stored to the Flurry forwarding store.
    private boolean logLifeCycleEventsToFlurry = false;

    /**
     * Read by storeLifecycleEvent for each store as it is called, so a change affects only events
     * stored afterwards.
     */
    public void logLifeCycleEventsToFlurry(boolean enable) {
        this.logLifeCycleEventsToFlurry = enable;
    }
    
    // Sane default of no logging.
    private YSNSnoopy.YSNLogLevel mLogLevel = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;

    /**
     * Registering YSNEventFactory as an observer is what lets notifyEventObservers reach the
     * factory.
     */
    public YSNAppLifecycleEventGenerator(List<YSNEventStore> stores, Context context, YSNSnoopy.YSNLogLevel level) {

        mContext = context;
        mStores = stores;

        mLogLevel = level;
        mContainer = new YSNContainer(mContext);

        // add event factory as an observer to get all app lifecycle notifications
        addObserver(YSNEventFactory.getInstance());
    }

    // method called when app enters foreground
    public void handleApplicationDidEnterForeground() {
        Map<String, Object> eventParams = new HashMap<String, Object>();
        //We might have already captured the name of the process and process type.
        eventParams.put(appLastProc, isMainProcess);
        eventParams.put(appCurProcName, processName);
        YSNEvent dcEvent = YSNEventFactory.getInstance().generateEvent(
                YSNSnoopy.YSNEventType.LIFECYCLE, LIFECYCLE_EVENT.app_act.toString(),
                0, // no duration
                eventParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);
        // Called before app_act is stored, so on the first activation app_first_act reaches the
        // stores ahead of app_act.
        logAppFirstActEvent();

        storeLifecycleEvent(dcEvent);

        notifyEventObservers(dcEvent);
    }

    /**
     * Runs after the pause callback has decremented mResumed, so the last pause records the
     * "background" state.
     */
    public void handleApplicationDidEnterBackground() {
        Map<String, Object> eventParams = new HashMap<String, Object>();
        //We might have already captured the name of the process and process type.
        eventParams.put(appLastProc, isMainProcess);
        eventParams.put(appCurProcName, processName);
        YSNEvent YSNEvent = YSNEventFactory.getInstance().generateEvent(
                YSNSnoopy.YSNEventType.LIFECYCLE, LIFECYCLE_EVENT.app_inact.toString(),
                0, // no duration
                eventParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);;
        storeLifecycleEvent(YSNEvent);
        notifyEventObservers(YSNEvent);
    }

    // method called when app started
    public void handleApplicationStarted() {


        YSNSnoopy.getInstance().logEvent(YSN_SEQ_ID_RESET_EVENT, false, 2);
        // create YSNEvent_APP_START event, and store it
        Map<String, Object> eventParams = new HashMap<String, Object>();
        // record the current process name and whether it is the app's main process
        processName = SnoopyUtils.getProcessName();
        if (processName != null) {
            eventParams.put(appCurProcName, processName);
            // A process whose name differs from the package name, such as a ":remote" suffixed
            // process, gets false.
            isMainProcess = processName.equals(mContext.getPackageName());
            eventParams.put(appLastProc, isMainProcess);
        }

        // The timestamp comes from these preferences first, then from YI13N, then from the current
        // time in seconds. app_install is stored only when neither source has a positive value.
        // For example, 1700000000123 ms becomes 1700000000.
        long yi13nFirstVisitTimestamp = this.getFirstVisitTimestamp();
        if (yi13nFirstVisitTimestamp <= 0) {
            // No first visit timestamp stored yet.
            yi13nFirstVisitTimestamp = YSNYI13NUtil.getYI13NInstance().getFirstVisitTimestamp();
            if (yi13nFirstVisitTimestamp <= 0) {
                yi13nFirstVisitTimestamp = System.currentTimeMillis()/1000l;
                if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                    YSNLogger.logInfo("First Visit, Welcome! " + FIRST_VISIT_TIMESTAMP_KEY + " = " + yi13nFirstVisitTimestamp);
                }
                YSNEvent mInstallEventForInFlurry = YSNEventFactory.getInstance().generateEvent(
                        YSNSnoopy.YSNEventType.STANDARD, YSN_APP_INSTALL_EVENT,
                        0, eventParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);
                storeLifecycleEvent(mInstallEventForInFlurry);
            }
            // Saving it means the next start reads the value from preferences and skips both the
            // YI13N lookup and app_install.
            setFirstVisitTimestamp(yi13nFirstVisitTimestamp);
        }
        // Each start sets the timestamp as the fvisitts global parameter on every store, whichever
        // source supplied it.
        for (YSNEventStore store : mStores) {
            store.setGlobalParameter(FIRST_VISIT_TIMESTAMP, String.valueOf(yi13nFirstVisitTimestamp));
        }
        YSNEvent YSNEvent = YSNEventFactory.getInstance().generateEvent(
                YSNSnoopy.YSNEventType.LIFECYCLE, LIFECYCLE_EVENT.app_start.toString(),
                0, // no duration
                eventParams, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);
        storeLifecycleEvent(YSNEvent);

        notifyEventObservers(YSNEvent);
    }

    /**
     * A sentinel for "not stored"; callers test for a value of zero or less, so a stored zero is
     * also treated as missing.
     */
    private static final int DEFAULT_FIRST_VISIT_TS_VALUE = -1;

    public long getFirstVisitTimestamp() {
        SharedPreferences prefs = getFirstVisitSharedPrefs();
        long result = DEFAULT_FIRST_VISIT_TS_VALUE;
        // prefs is null only when mContext is null; the -1 default is then returned.
        if (prefs == null) {
            // we don't expect this case to ever happen.
            logErrorForInvalidSharedPrefs();
        } else {
            result = prefs.getLong(FIRST_VISIT_TIMESTAMP, result);
        }
        return result;
    }

    private void setFirstVisitTimestamp(long timeStamp) {
        // Values of zero or less are never written, so a stored timestamp is never replaced by a
        // missing one.
        if (timeStamp > 0) {
            SharedPreferences prefs = getFirstVisitSharedPrefs();
            if (prefs != null) {
                prefs.edit().putLong(FIRST_VISIT_TIMESTAMP, timeStamp).apply();
            } else {
                // we don't expect this case to ever happen.
                logErrorForInvalidSharedPrefs();
            }
        }
    }

    public void notifyEventObservers(YSNEvent YSNEvent) {
        // notify all observers
        setChanged();
        notifyObservers(YSNEvent);
    }

    /**
     * Each event goes to every store except the Flurry forwarding store, which receives it only
     * when logLifeCycleEventsToFlurry is true.
     */
    private void storeLifecycleEvent(YSNEvent event) {
        for (YSNEventStore store : mStores) {
            // Do not store lifecycle events to Flurry by default.
            if (store instanceof YSNFlurryForwardingStore && !logLifeCycleEventsToFlurry) {
                continue;
            }
            store.store(event);
        }
    }

    private void logAppFirstActEvent() {
        // create the event for the first time app is visited
        SharedPreferences pref = mContext.getSharedPreferences(APP_FIRST_ACT_KEY, Context.MODE_PRIVATE |
                Context.MODE_MULTI_PROCESS);
        if (pref != null) {
            // The flag defaults to true when the key is missing, so app_first_act is stored once
            // and is not repeated until these preferences are cleared.
            boolean isAppFirstAct = pref.getBoolean("firstact", true);

            if (isAppFirstAct) {
                YSNEvent YSNEvent = YSNEventFactory.getInstance().generateEvent(
                        YSNSnoopy.YSNEventType.STANDARD, APP_FIRST_ACT,
                        0, // no duration
                        null, null, false, getContainerType(), getContainerState(), YSNSnoopy.YSNEventTrigger.LIFECYCLE);
                storeLifecycleEvent(YSNEvent);
                pref.edit().putBoolean("firstact", false).apply();
            }
        }
    }

    /**
     * The log message and the invalid_prefs event are emitted only at log level Basic or higher.
     */
    private void logErrorForInvalidSharedPrefs() {
        if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            YSNLogger.logInfo("Invalid SharedPreferences for FIRST_VISIT_TIMESTAMP");
            YSNSnoopy.getInstance().logEvent(YSN_INVALID_SHARED_PREFS, false, null, 3);
        }
    }

    /**
     * This method returns ActivityLifecycleCallbacks that should be registered with Application Context.
     * @return a new callbacks instance bound to this generator
     */
    public YSNActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return new YSNActivityLifecycleCallbacks();
    }

    /**
     * Resumes minus pauses. When one activity replaces another, the old one pauses before the new
     * one resumes, so the count goes 1→0→1 and an app_inact is followed by an app_act.
     */
    private int mResumed = 0;

    /**
     * Stays true until the first resume, so events generated before then, such as app_start and
     * app_install, carry the "launching" state.
     */
    private boolean mIsLaunching = true;

    @TargetApi(14)
    class YSNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
        private YSNActivityLifecycleCallbacks(){

        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            //no-op
        }

        @Override
        public void onActivityStarted(Activity activity) {
            //no-op
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mIsLaunching = false;
            ++mResumed;
            handleApplicationDidEnterForeground();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            --mResumed;
            handleApplicationDidEnterBackground();

        }

        @Override
        public void onActivityStopped(Activity activity) {
            //no-op
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            //no-op
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            //no-op
        }
    }

    /**
     * Indicate whether application is in foreground.
     * @return true if application is in foreground, false otherwise.
     */
    public boolean isForeground(){
        return mResumed > 0;
    }

    /**
     * "launching" takes priority; after the first resume the state depends only on whether
     * mResumed is positive.
     */
    public String getContainerState() {
        if(mIsLaunching){
            return ContainerState.LAUNCHING.toString();
        }
        return isForeground()?ContainerState.FOREGROUND.toString():ContainerState.BACKGROUND.toString();
    }

    /**
     * The type is computed once from mContainer and cached, so later calls reuse the first result.
     */
    public String getContainerType() {
        if (mContainerType == null) {
            if (mContainer != null) {
                mContainerType = mContainer.getContainerType().toString();
            }
        }

        return mContainerType;
    }

    private SharedPreferences getFirstVisitSharedPrefs() {
        // Multi-process mode is only requested on API level 11 and above.
        int contextMode = CompatibilityUtil.isVersionGreaterThanOrEqualTo11() ? Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;

        return mContext != null ? mContext.getSharedPreferences(FIRST_VISIT, contextMode) : null;
    }
}
