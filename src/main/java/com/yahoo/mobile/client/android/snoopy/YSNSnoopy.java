package com.yahoo.mobile.client.android.snoopy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.flurry.android.Consent;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.flurry.android.FlurryModule;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.mobile.client.android.snoopy.util.TypeSafeMap;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class which used to initialize the $NPY SDK, log events, and set global parameters.
 * <p>
 * An instance of $NPY can be obtained using the following call:
 * </p>
 * <p>
 * <code>
 *     YSNSnoopy.getInstance();
 * </code>
 * </p>
 */
@Deprecated
public class YSNSnoopy extends Observable implements YSNSnoopyYI13NCompatibilityAdditions, YSNSnoopyFlurryCompatibilityAdditions {
    private static final String TAG = "$NPY";

    private long mFirstVisitTimestamp;

    // Singleton Instance variable
    private volatile static YSNSnoopy instance = null;
    // Lock object for singleton access
    private static final Object ysnLock = new Object();

    /**
     * This is the reserved prefix checked against every event name before it is logged.
     */
    private static final String APP_LIFECYCLE_EVENT_PREFIX = "app_";

    /**
     * YSNSnoopy environments.
     */
    public enum YSNEnvironment {
        /**
         * toString returns the short name, such as "dev", rather than the constant's name.
         */
        DEVELOPMENT("dev"),
        DOGFOOD("dogfood"),
        PRODUCTION("prod");

        private String name;

        YSNEnvironment(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * YSNSnoopy flavors.
     */
    public enum YSNFlavor {
        /**
         * The short name from toString is sent to YI13N as the "flavor" global parameter.
         */
        DEVELOPMENT("dev"),
        DOGFOOD("dogfood"),
        PRODUCTION("prod");

        private String name;

        YSNFlavor(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * YSNSnoopy event type.
     */
    public enum YSNEventType {
        STANDARD,
        SCREENVIEW,
        LIFECYCLE,
        TIMED_START,
        TIMED_END,
        NOTIFICATION
    }

    /**
     * Log level of $NPY.
     */
    public enum YSNLogLevel {
        /**
         * Log levels are compared through getVal, so "at least Basic" means a value of 1 or more
         * and covers Verbose too.
         */
        YSNLogLevelNone(0),
        YSNLogLevelBasic(1),
        YSNLogLevelVerbose(2);

        private Integer val;

        YSNLogLevel(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    };

    /**
     * Defines options to be passed to the {@link #start(YSNSnoopy.YSNTypeSafeMap)} method for configuring the Snoopy library.
     */
    public static class YSNTypeSafeMap extends TypeSafeMap {
        /**
         * The constructor is private, so every map comes from with() and always holds its
         * defaults.
         */
        private YSNTypeSafeMap() {
        }

        /**
         * * Creates the type-safe options dictionary for $NPY.
         * @param application current application instance
         * @param flurryKey the API key provided by Flurry for which your application is registered
         * @param spaceid the space id of the application
         * @return TypeSafeMap instance for configuring logging settings for $NPY
         */
        public static YSNTypeSafeMap with(@NonNull Application application, @NonNull String flurryKey,
                                          @IntRange(from=1) long spaceid){
            // Each default is put through the overriding put, so any null argument throws
            // NullPointerException that names its key.
            YSNTypeSafeMap options = new YSNTypeSafeMap();
            options.put( OPTIONS_KEY.APPLICATION, application );
            options.put( OPTIONS_KEY.FLURRY_KEY, flurryKey);
            options.put( OPTIONS_KEY.SPACE_ID, validateSpaceId(spaceid));
            options.put( OPTIONS_KEY.ENVIRONMENT, YSNEnvironment.PRODUCTION);
            options.put( OPTIONS_KEY.FLAVOR, YSNFlavor.PRODUCTION);
            options.put( OPTIONS_KEY.ENABLE_LOCATION, Boolean.FALSE);
            options.put( OPTIONS_KEY.OPTOUT_TARGETING, Boolean.FALSE);
            options.put( OPTIONS_KEY.LOG_LEVEL, YSNLogLevel.YSNLogLevelNone);
            options.put( OPTIONS_KEY.ENABLE_FLURRY_PULSE, Boolean.FALSE);
            options.put( OPTIONS_KEY.DELAY_FLUSH, Boolean.FALSE);
            options.put( OPTIONS_KEY.FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS, Boolean.FALSE);
            options.put( OPTIONS_KEY.FLURRY_LOG_LIFECYCLE_EVENTS, Boolean.FALSE);
            return options;
        }

        @Override
        public <T> T put(Key<T> key, T value) {
            // A null is refused so that a missing value cannot be stored under a key that start()
            // later unboxes.
            if (value == null) {
                throw new NullPointerException(String.format("%s cannot be null", key.value));
            }
            return super.put(key, value);
        }

        private static long validateSpaceId(long spaceid) {
            // Only negative ids throw; every other value is returned unchanged.
            if (spaceid < 0) {
                throw new IllegalArgumentException("SpaceId should be a non-zero positive number!");
            }
            return spaceid;
        }
    }

    public interface OPTIONS_KEY {
        TypeSafeMap.Key<Application> APPLICATION = TypeSafeMap.Key.with("application");
        TypeSafeMap.Key<Long> SPACE_ID = TypeSafeMap.Key.with("spaceid");
        TypeSafeMap.Key<String> FLURRY_KEY = TypeSafeMap.Key.with("flurrykey");
        TypeSafeMap.Key<String> APP_VERSION = TypeSafeMap.Key.with("appversion");
        TypeSafeMap.Key<YSNEnvironment> ENVIRONMENT = TypeSafeMap.Key.with("environment");
        TypeSafeMap.Key<YSNFlavor> FLAVOR = TypeSafeMap.Key.with("flavor");
        TypeSafeMap.Key<Boolean> ENABLE_LOCATION = TypeSafeMap.Key.with("location");
        TypeSafeMap.Key<Boolean> OPTOUT_TARGETING = TypeSafeMap.Key.with("optOutTargeting");
        TypeSafeMap.Key<YSNLogLevel> LOG_LEVEL = TypeSafeMap.Key.with("loglevel");
        TypeSafeMap.Key<Boolean> ENABLE_FLURRY_PULSE = TypeSafeMap.Key.with("flurryPulse");
        TypeSafeMap.Key<Boolean> DELAY_FLUSH = TypeSafeMap.Key.with("delayFlush");
        TypeSafeMap.Key<List<FlurryModule>> FLURRY_MODULES = TypeSafeMap.Key.with("flurryModules");
        TypeSafeMap.Key<Boolean> FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS = TypeSafeMap.Key.with("includeBgSessionsAsDAUs");
        TypeSafeMap.Key<Consent> FLURRY_CONSENT = TypeSafeMap.Key.with("consent");
        TypeSafeMap.Key<Boolean> FLURRY_LOG_LIFECYCLE_EVENTS = TypeSafeMap.Key.with("logLifeCycleEvents");
    }

    /* Bit-map reason codes that select the stores an event is forwarded to */
    public interface YSNReasonCode {
        /**
         * @deprecated Use {@link #USER_ANALYTICS} instead
         */
        @Deprecated
        int ALWAYS_FLURRY = 3;

        /**
         * The reason codes are bit masks tested with AND against each store's mask, and several
         * names share a value and so route the same way. USER_ANALYTICS (3) sets bits 1 and 2 and
         * reaches a store whose mask has either bit. PERSONALIZATION (2) reaches only stores with
         * bit 2, and TELEMETRY (8) only stores with bit 8.
         */
        int ALWAYS_YI13N = 2;

        int PERSONALIZATION = 2;
        int PUSH_NOTIFICATION = 2;
        int TELEMETRY = 8;
        int USER_ANALYTICS = 3;
    }

    /**
     * Event sub-triggers sources.
     */
    public enum YSNEventTrigger {
        /**
         * The lower-case string is what toString returns for each trigger.
         */
        LIFECYCLE ("lifecycle"),
        SCROLL ("scroll"),
        SWIPE ("swipe"),
        ZOOM ("zoom"),
        ROTATE_SCREEN ("rotate_screen"),
        TAP ("tap"),
        SCREEN_VIEW ("screenview"),
        UNCATEGORIZED ("uncategorized");

        public final String trigger;

        YSNEventTrigger(String key) {
            this.trigger = key;
        }

        @Override
        public String toString() {
            return trigger;
        }
    }

    /**
     * Time Profile Category
     */
    public enum YSNTelemetryEventType {
        YSNTelemetryEventTypeTimeable(1),
        YSNTelemetryEventTypeNetworkComm(2),
        YSNTelemetryEventTypeParse(3),
        YSNTelemetryEventTypeViewRender(4),
        YSNTelemetryEventTypeImageDownload(5);

        protected final int val;

        YSNTelemetryEventType(int v)
        {
            val = v;
        }

        public int getVal() {
            return val;
        }

        public static YSNTelemetryEventType typeForVal(int val)
        {
            switch(val) {
                case 1:
                    return YSNTelemetryEventTypeTimeable;
                case 2:
                    return YSNTelemetryEventTypeNetworkComm;
                case 3:
                    return YSNTelemetryEventTypeParse;
                case 4:
                    return YSNTelemetryEventTypeViewRender;
                case 5:
                    return YSNTelemetryEventTypeImageDownload;
                default:
                    // Any unknown value falls back to ImageDownload. For example, 0 and 6 both map
                    // to type 5.
                    return YSNTelemetryEventTypeImageDownload;
            }
        }
    }

    private AtomicLong mSeqId;

    private List<YSNEventStore> mStores;
    private List<FlurryModule> mFlurryModules;
    private Consent mConsent;

    protected YSNEnvironment mEnvironment;
    protected YSNFlavor mFlavor;
    private long mApplicationSpaceId;
    private YSNAppLifecycleEventGenerator mLifecycleEventGenerator;

    private boolean mFlurryLogLifeCycleEvents;

    // YSNSnoopy master configuration options
    private volatile boolean mStartCalled;
    private boolean mLocationTrackingEnabled;
    private boolean mOptOutTargeting;
    private YSNLogLevel mLogLevel;
    private boolean mDelayFlush;
    private boolean mPulseEnabled;
    private boolean mIncludeBackgroundSessionsAsDAUs;

    private Map<String, Integer> mGlobalParamInt;
    private Map<String, String> mGlobalParamString;

    protected static final int YSN_ALWAYS_FLURRY_REASON_CODE = 1;
    private static final int YSN_NO_REASON_CODE = 0;
    private static final int YSN_DEFAULT_REASON_CODE = 0;
    private static final String APP_FLAVOR_KEY = "flavor";

    public static final String YSN_ADS_OPTOUT = "adoptout";
    public static final String YSN_BCOOKIE = "bcookie";
    public static final String YSN_AOCOOKIE = "aocookie";


    /**
     * Private Constructor
     *
     */
    private YSNSnoopy() {
        // Initialize instance members
        mStartCalled = false;
        mLocationTrackingEnabled = false;
        mOptOutTargeting = false;
        mLogLevel = YSNLogLevel.YSNLogLevelNone;
        mDelayFlush = false;
        mPulseEnabled = false;
        mIncludeBackgroundSessionsAsDAUs = false;
        mApplicationSpaceId = 0;
        // Sequence ids start at 0 for the first event in the process.
        mSeqId = new AtomicLong(0);
        // Concurrent maps let the pre-start caches be read in start() while other threads write
        // them; they reject null keys and values.
        mGlobalParamInt = new ConcurrentHashMap<String, Integer>();
        mGlobalParamString = new ConcurrentHashMap<String, String>();
    }

    /**
     * This method returns the current instance of $NPY.
     * The instance should be initialized by calling {@link #start(YSNSnoopy.YSNTypeSafeMap)} before any other method is invoked.
     * @return Instance of $NPY
     */
    public static YSNSnoopy getInstance() {
        // The volatile field makes the unlocked first check see a fully built instance. The second
        // check under the lock stops two threads from each creating one.
        if (instance == null) { // Double lock for thread safety.
            synchronized (ysnLock) {
                if (instance == null) {
                    instance = new YSNSnoopy();
                }
            }
        }
        return instance;
    }


    /**
     * This method initializes $NPY and should be called only after the YSNSnoopy instance is obtained
     * from {@link #getInstance()}. This method must be called on the main thread.
     * @param options A collection of options to configure your YSNSnoopy instance upon start.
     * @throws ClassCastException The class cast exception when casting {@code Map}'s element.
     */
    public synchronized void start(@NonNull YSNTypeSafeMap options) throws ClassCastException {
        // Once started, later calls return at once, and the options they pass are ignored.
        if(mStartCalled) return;

        if(options==null) {
            throw new IllegalArgumentException(TAG + " started with invalid parameters");
        }
        // Stash configuration parameters
        final Application application = options.get(OPTIONS_KEY.APPLICATION);
        mApplicationSpaceId = options.get(OPTIONS_KEY.SPACE_ID);
        final String apikey = options.get(OPTIONS_KEY.FLURRY_KEY);
        final String appversion = options.get(OPTIONS_KEY.APP_VERSION);
        mEnvironment = options.get(OPTIONS_KEY.ENVIRONMENT);
        mFlavor = options.get(OPTIONS_KEY.FLAVOR);
        mLocationTrackingEnabled = options.get(OPTIONS_KEY.ENABLE_LOCATION);
        mOptOutTargeting = options.get(OPTIONS_KEY.OPTOUT_TARGETING);
        mLogLevel = options.get(OPTIONS_KEY.LOG_LEVEL);
        mDelayFlush = options.get(OPTIONS_KEY.DELAY_FLUSH);
        mPulseEnabled = options.get(OPTIONS_KEY.ENABLE_FLURRY_PULSE);
        mFlurryModules = options.get(OPTIONS_KEY.FLURRY_MODULES);
        mIncludeBackgroundSessionsAsDAUs = options.get(OPTIONS_KEY.FLURRY_INCLUDE_BACKGROUND_SESSIONS_AS_DAUS);
        mConsent = options.get(OPTIONS_KEY.FLURRY_CONSENT);
        mFlurryLogLifeCycleEvents = options.get(OPTIONS_KEY.FLURRY_LOG_LIFECYCLE_EVENTS);

        mStores = new ArrayList<YSNEventStore>();

        Context context = application.getApplicationContext();
        Properties properties = new Properties();
        // The opt-out flag from the options is handed to the bcookie provider before any store
        // exists.
        properties.put("ConfigOptionTargetingOptOut", String.valueOf(mOptOutTargeting));
        // preload bcookie
        YIDCookie.fetchCookieData(BCookieProviderFactory.getConfiguredDefault(context, properties), null);

        // Off the main thread mStartCalled stays false and mStores stays empty, so a later start()
        // on the main thread can still run. The options and bcookie preload above are read again
        // on that later call.
        if (isMainThread()) {

            // Add application custom observers for screen views
            this.addObserver(YSNEventFactory.getInstance());

            // Adding Default Stores to the Application
            YSNEventStore yi13nStore = new YSNYI13NForwardingStore(application,
                    context,
                    mApplicationSpaceId,
                    mEnvironment,
                    mLocationTrackingEnabled,
                    mLogLevel,
                    mDelayFlush
            );
            // Add custom global parameters for YI13N
            yi13nStore.setGlobalParameter(APP_FLAVOR_KEY, mFlavor.toString());
            mStores.add(yi13nStore);

            // Add FlurryStore so that events are also forwarded to Flurry
            YSNEventStore flurryStore = new YSNFlurryForwardingStore(context,
                    apikey,
                    mLogLevel,
                    mEnvironment,
                    mPulseEnabled,
                    appversion,
                    mFlurryModules,
                    mLocationTrackingEnabled,
                    mIncludeBackgroundSessionsAsDAUs,
                    mConsent);
            mStores.add(flurryStore);
            new YSNSnoopyEnvironment(context,
                    mStores,
                    mEnvironment,
                    mLogLevel,
                    apikey);

            // YSNSnoopy is launching!
            mStartCalled = true;

            // Additional global parameters settings when start snoopy
            applyGlobalParametersToStore();

            // Manager that listens for application start and stop and triggers events
            mLifecycleEventGenerator = new YSNAppLifecycleEventGenerator(mStores, context, mLogLevel);
            mLifecycleEventGenerator.logLifeCycleEventsToFlurry(mFlurryLogLifeCycleEvents);
            // Listen to android activity callbacks
            application.registerActivityLifecycleCallbacks(mLifecycleEventGenerator.getActivityLifecycleCallback());
            mLifecycleEventGenerator.handleApplicationStarted();

            Log.d(TAG, "Start method of " + TAG + " called");
            SharedPreferences referrerPreferences = context
                    .getSharedPreferences("com.yahoo.mobile.client.android.snoopy.partner",
                            Context.MODE_PRIVATE);
            // The install referrer is read from this private preferences file. It becomes the
            // "referrer" global parameter only when the INSTALL_REFERRER key holds a value, and
            // since mStartCalled is already true it goes straight to the stores.
            if(referrerPreferences != null) {
                String installReferrerKey = "INSTALL_REFERRER";
                String referrerString = referrerPreferences.getString(installReferrerKey, null);
                if (referrerString != null) {
                    YSNSnoopy.getInstance().setGlobalParameter("referrer", referrerString);
                }
                // The bcookie is logged as an event only when both conditions hold: a log level of
                // Basic or higher and the DEVELOPMENT environment.
                if(mLogLevel.getVal()>= YSNLogLevel.YSNLogLevelBasic.getVal()
                    && mEnvironment == YSNEnvironment.DEVELOPMENT) {
                    YIDCookie.YSNSnoopyGetCookieCallBack mSnoopyGetBcookieCallBack = new YIDCookie.YSNSnoopyGetCookieCallBack() {

                        @Override
                        public void onCompleted(String cookie, YSNSnoopyError error) {
                            String bcookie = "bcookie";
                            Map<String, Object> property = new HashMap<>();
                            // A missing cookie is still logged, with the "bcookie" property mapped
                            // to null.
                            if (cookie != null){
                                property.put(bcookie, cookie);
                            }
                            else{
                                property.put(bcookie, null);
                            }
                            logEvent(bcookie,false, property, YSNReasonCode.USER_ANALYTICS);
                        }
                    };

                    YIDCookie.getBcookie(mSnoopyGetBcookieCallBack);
                }
            }

        }
        else {
            SnoopyUtils.logException(
                    new IllegalStateException("Start method not called on Main thread!"),
                    mEnvironment);
        }
    }

    /**
     * Get the time stamp for when the app was first visited.
     * @return timestamp for the first time the app was visited or 0 if the visit did not take place yet.
     */
    public long getFirstVisitTimestamp() {
        // A non-zero value is cached for good. A 0 means no first visit yet and is looked up again
        // on the next call.
        if (0 != mFirstVisitTimestamp) {
            return mFirstVisitTimestamp;
        }
        // Before start there is no generator, so 0 is returned and nothing is cached.
        if (null == mLifecycleEventGenerator) {
            // Default value when snoopy is unavailable
            return 0;
        }
        mFirstVisitTimestamp = mLifecycleEventGenerator.getFirstVisitTimestamp();
        return mFirstVisitTimestamp;
    }

    // Implementation for external logging
    public void logEventTrigger(String eventName,
                                YSNEventType eventType,
                                long spaceId,
                                boolean isFromUserInteraction,
                                Map<String,Object> properties,
                                List<Map<String, String>> positionParams,
                                int reasonCode,
                                String library,
                                YSNEventTrigger trigger) {
        // LIFECYCLE events from outside are dropped because the lifecycle generator produces them.
        // The timed paths do not take positionParams, and TIMED_END also ignores spaceId.
        switch (eventType) {
            case TIMED_START:
                logEvent(eventName, spaceId,
                        isFromUserInteraction, properties, reasonCode, true, library, trigger);
                break;
            case TIMED_END:
                endTimedEvent(eventName, isFromUserInteraction, properties, reasonCode, library, trigger);
                break;
            case LIFECYCLE:
                // Do nothing
                break;
            default: {
                logEvent(eventName, spaceId, eventType, isFromUserInteraction, properties, positionParams, reasonCode, library,
                        trigger);
                break;
            }
        }
    }

    private void logEvent(String eventName, long spaceId, YSNEventType eventType, boolean isFromUserInteraction,
                          Map<String, Object> properties,
                          List<Map<String, String>> positionParams,
                          int loggingDestination) {
        logEvent(eventName, spaceId,eventType, isFromUserInteraction, properties, positionParams, loggingDestination, null);
    }
    
    private void logEvent(String eventName, long spaceId, YSNEventType eventType, boolean isFromUserInteraction,
                          Map<String, Object> properties,
                          List<Map<String, String>> positionParams,
                          int loggingDestination,
                          String library) {
        logEvent(eventName, spaceId, eventType, isFromUserInteraction, properties, positionParams, loggingDestination, library, YSNEventTrigger.UNCATEGORIZED);
    }

    private void logEvent(String eventName, long spaceId, YSNEventType eventType, boolean isFromUserInteraction,
                          Map<String, Object> properties,
                          List<Map<String, String>> positionParams,
                          int loggingDestination,
                          String library,
                          YSNEventTrigger subtrigger) {

        // log event name cannot be empty
        if (eventName == null) return;
        if(!hasSnoopyStarted()) return;

        // Reject event name strings starting with app_
        if (eventName.startsWith(APP_LIFECYCLE_EVENT_PREFIX)) {
            Log.w(TAG, "The event " + eventName + " cannot be logged. Please remove the " +
                    "prefix 'app_' from your event name. All event names starting with 'app_' " +
                    "are reserved for system and lifecycle events.");
            return;
        }

        // The copy is a new HashMap, so later changes to the caller's map do not reach the event.
        // The value objects themselves are shared.
        Map<String, Object> params = properties == null ? new HashMap<String, Object>() : shallowCopy(properties);
        String containerType = YSNContainer.ContainerType.APP.toString();
        String containerState = YSNAppLifecycleEventGenerator.ContainerState.LAUNCHING.toString();
        // logEvent is not synchronized, so another thread can see mStartCalled already true while
        // start() has not yet built the generator. In that window the event is tagged
        // APP/LAUNCHING.
        if(mLifecycleEventGenerator != null) {
            containerType = mLifecycleEventGenerator.getContainerType();
            containerState = mLifecycleEventGenerator.getContainerState();
        }
        // A notification event is always tagged NOTIFICATION, whatever container type the
        // lifecycle generator reports.
        if(eventType == YSNEventType.NOTIFICATION) {
            containerType = YSNContainer.ContainerType.NOTIFICATION.toString();
        }

        // Without a reason code the event goes to the YI13N store
        int reasonCode = YSNReasonCode.PERSONALIZATION;
        if( loggingDestination != YSN_NO_REASON_CODE ) {
            reasonCode = loggingDestination;
        }

        // Create event and store it in every store accepting the reason code
        YSNEvent event = YSNEventFactory.getInstance().generateEvent(eventType, eventName, spaceId,
                params, positionParams, isFromUserInteraction, containerType, containerState, library,
                getSequenceId(), subtrigger);
        for(YSNEventStore store: mStores) {
            // A store receives the event only when its mask and the reason code share a bit. For
            // example, reason code 3 with a store mask of 1 gives 3 & 1 = 1, so the event is
            // stored, while reason code 2 with the same mask gives 0 and the store is skipped.
            if ((store.getValidReasonCodeForStore() & reasonCode) != 0) {
                store.store(event);
                // Observers are notified only through the YI13N store, and only when that store
                // accepts the reason code. For example, a screen view logged with TELEMETRY (8)
                // reaches observers only if that store's mask has bit 8.
                if (store instanceof YSNYI13NForwardingStore) {
                    // EventSelectors notified only for YI13N
                    notifyEventObservers(event);
                }
            }
        }
    }

    long getSequenceId() {
        // getAndIncrement gives each call a distinct id across threads, starting at 0. Every event
        // that passes the name checks takes one id, even if no store then accepts it.
        return mSeqId.getAndIncrement();
    }


    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, calling Flurry's logEvent method.
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call will be ignored.
     * @param eventName A mandatory String that defines the event name to be associated with this event or screen view.
     * @param isFromUserInteraction  Should be set to true if the event or screen view action occurred via a user action
     *                               such as touch, otherwise set to false.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logEvent(String eventName, boolean isFromUserInteraction, int reasonCode) {
        logEvent(eventName, isFromUserInteraction, null, reasonCode);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, calling Flurry's logEvent method.
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call will be ignored.
     * @param eventName A mandatory String that defines the event name to be associated with this event or screen view.
     * @param isFromUserInteraction Should be set to true if the event or screen view action occurred via a user action
     *                              such as touch, otherwise set to false.
     * @param properties  Optional parameters related to the event or screen view defined as a dictionary of String keys and
     *                    Object values.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logEvent(String eventName, boolean isFromUserInteraction, Map<String, Object> properties,
                         int reasonCode) {
        // Without a space id the event is logged with 0.
        logEvent(eventName, 0L, isFromUserInteraction, properties, reasonCode);
    }

    /**
     * This method is to log event from notifications, which can lead to app launch.
     * @param eventName  An event key name string
     * @param properties  Optional parameters related to the event defined as a
     *                    dictionary of String keys and Object values.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logNotificationEvent(String eventName, Map<String, Object> properties,
                                     int reasonCode) {
        // Notification events always carry space id 0 and are never marked as user interaction.
        logEvent(eventName, 0L,
                YSNEventType.NOTIFICATION, false, properties, null, reasonCode);
    }

    /**
     * If the specified event is already timed, then it will be ended and then a new
     * event will be recorded and timed.
     * @param eventName Name of the event
     * @param properties Optional parameters related to the event defined as a dictionary of String keys and Object values.
     * @param timed indicte if the event should be timed
     * @return FlurryEventRecordStatus Set of enums for return status of event recording.
     */
    public FlurryEventRecordStatus logEvent(String eventName, Map<String,String> properties, final boolean timed) {
        // non-$NPY api accessor method
        return FlurryAgent.logEvent(eventName, properties, timed);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * If the  specified event is already timed, then it will be ended and then a new
     * event will be recorded and timed by default.
     * If the event is not already timed and if timed is set to true then the event will be timed.
     * @param eventName A mandatory String that defines the event name to be associated with this event or screen view.
     * @param isFromUserInteraction Should be set to true if the event or screen view action occurred via a user action
     *                              such as touch, otherwise set to false.
     * @param properties Optional parameters related to the event defined as a dictionary of String keys and Object values.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     * @param timed indicate if the event should be timed
     */
    public void logEvent(String eventName, boolean isFromUserInteraction, Map<String, Object> properties,
                         int reasonCode, boolean timed) {
        logEvent(eventName, 0L, isFromUserInteraction, properties, reasonCode, timed);
    }

    public void logEvent(String eventName, boolean isFromUserInteraction, Map<String, Object> properties,
                         int reasonCode, boolean timed, String library) {
        logEvent(eventName, 0L, isFromUserInteraction, properties, reasonCode, timed, library);
    }

    public void logEvent(String eventName,
                         long spaceId,
                         boolean isFromUserInteraction,
                         Map<String, Object> properties,
                         int reasonCode,
                         boolean timed) {
        logEvent(eventName, spaceId, isFromUserInteraction, properties, reasonCode, timed, null);
    }

    public void logEvent(String eventName,
                         long spaceId,
                         boolean isFromUserInteraction,
                         Map<String, Object> properties,
                         int reasonCode,
                         boolean timed,
                         String library) {
        if (!timed) {
            logEvent(eventName, spaceId, isFromUserInteraction, properties, null, reasonCode, library);
            return;
        }
        logEvent(eventName, spaceId, isFromUserInteraction, properties, reasonCode, true, library, YSNEventTrigger.UNCATEGORIZED);
    }

    private void logEvent(String eventName,
                         long spaceId,
                         boolean isFromUserInteraction,
                         Map<String, Object> properties,
                         int reasonCode,
                         boolean timed,
                         String library,
                         YSNEventTrigger subtrigger) {

        // log event name cannot be empty
        if (eventName == null) return;
        if(!hasSnoopyStarted()) return;

        // Reject event name strings starting with app_
        if (eventName.startsWith(APP_LIFECYCLE_EVENT_PREFIX)) {
            Log.w(TAG, "Not log event name which starts with app_");
            return;
        }

        Map<String, Object> params = properties == null ? new HashMap<String, Object>() : shallowCopy(properties);
        String containerType = YSNContainer.ContainerType.APP.toString();
        String containerState = YSNAppLifecycleEventGenerator.ContainerState.LAUNCHING.toString();
        if(mLifecycleEventGenerator != null) {
            containerType = mLifecycleEventGenerator.getContainerType();
            containerState = mLifecycleEventGenerator.getContainerState();
        }

        // Create event and store
        YSNTimedEvent timedEvent = new YSNTimedEvent(YSNEventType.TIMED_START, eventName, spaceId,
                params, isFromUserInteraction, containerType, containerState, library, getSequenceId(), subtrigger );
        // Only the start event starts its clock; the end event built in endTimedEvent never calls
        // start().
        timedEvent.start();

        for(YSNEventStore store: mStores) {
            // No default is applied here: a reason code of 0 gives 0 for every mask, so the timed
            // start reaches no store.
            if ((store.getValidReasonCodeForStore() & reasonCode) != 0) {
                store.store(timedEvent);
            }
        }
    }


    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * If the  specified event is already timed, then it will be ended. Otherwise this
     * call will be ignored and if there is no corresponding start call no event for
     * this eventname will be record.
     * @param eventName  Name of the event
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void endTimedEvent(String eventName, int reasonCode ) {
        endTimedEvent(eventName, true, null, reasonCode);
    }

    public void endTimedEvent(String eventName, int reasonCode, String library ) {
        endTimedEvent(eventName, true, null, reasonCode, library);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * If the  specified event is already timed, then it will be ended. Otherwise this
     * call will be ignored and if there is no corresponding start call no event for
     * this eventname will be record.
     * @param eventName  Name of the event
     * @param flag Should be set to true if the event or screen view action occurred via a user action such as
     *             touch, otherwise set to false.
     * @param properties Optional parameters related to the event defined as a
     *                   dictionary of String keys and Object values.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void endTimedEvent(String eventName, boolean flag, Map<String, Object> properties, int reasonCode) {
        endTimedEvent(eventName, flag, properties, reasonCode, null);
    }

    public void endTimedEvent(String eventName, boolean flag, Map<String, Object> properties, int reasonCode, String library) {
        endTimedEvent(eventName, flag, properties, reasonCode, library, YSNEventTrigger.UNCATEGORIZED);
    }

    private void endTimedEvent(String eventName, boolean flag, Map<String, Object> properties, int reasonCode, String library, YSNEventTrigger subtrigger) {

        // log event name cannot be empty
        if (eventName == null) return;
        if(!hasSnoopyStarted()) return;

        // Reject event name strings starting with app_
        if (eventName.startsWith(APP_LIFECYCLE_EVENT_PREFIX)) {
            Log.w(TAG, "Not log event name which starts with app_");
            return;
        }

        Map<String, Object> params = properties == null ? new HashMap<String, Object>() : shallowCopy(properties);
        String containerType = YSNContainer.ContainerType.APP.toString();
        String containerState = YSNAppLifecycleEventGenerator.ContainerState.LAUNCHING.toString();
        if(mLifecycleEventGenerator != null) {
            containerType = mLifecycleEventGenerator.getContainerType();
            containerState = mLifecycleEventGenerator.getContainerState();
        }

        // Create event and store
        YSNTimedEvent timedEvent = new YSNTimedEvent(YSNEventType.TIMED_END, eventName, 0L,
                params, true, containerType, containerState, library, getSequenceId(), subtrigger );

        for(YSNEventStore store: mStores) {
            // As with timed starts, a reason code of 0 matches no store, so the end event is
            // dropped.
            if ((store.getValidReasonCodeForStore() & reasonCode) != 0) {
                store.store(timedEvent);
            }
        }
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     *
     * @param eventName          String to represent the event to be logged
     * @param spaceId            The spaceid of this application
     * @param isFromUserInteraction Should be set to true if the event or screen view action occurred via a user action
     *                              such as touch, otherwise set to false.
     * @param properties         A Map of custom properties for this event
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logEvent(String eventName, long spaceId, boolean isFromUserInteraction,
                           Map<String, Object> properties, int reasonCode) {
        logEvent(eventName, spaceId, isFromUserInteraction, properties, null, reasonCode);
    }

    /**
     * Logs a generic event to YSNSnoopy. For event based AB test experiments the
     * spaceId should be the interaction spaceId specified for each or all of the test experiments
     *
     * @param eventName        Name to report this issue as.
     * @param spaceId          The spaceid of this application
     * @param isFromUserInteraction Set to true if event was triggered via direct User Interaction
     * @param properties       A Map of custom properties for this event
     * @param clickInfoMaps    A List of Maps of clickinfo parameters for the click event to append the payload
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logEvent(String eventName, long spaceId, boolean isFromUserInteraction,
                          Map<String, Object> properties, List<Map<String, String>> clickInfoMaps,
                          int reasonCode) {
        logEvent(eventName, spaceId, YSNEventType.STANDARD, isFromUserInteraction, properties, clickInfoMaps, reasonCode);
    }

    /**
     * Logs a generic event to YSNSnoopy. For event based AB test experiments the
     * spaceId should be the interaction spaceId specified for each or all of the test experiments
     *
     * @param eventName        Name to report this issue as.
     * @param spaceId          The spaceid of this application
     * @param isFromUserInteraction Set to true if event was triggered via direct User Interaction
     * @param properties       A Map of custom properties for this event
     * @param clickInfoMaps    A List of Maps of clickinfo parameters for the click event to append the payload
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logEvent(String eventName, long spaceId, boolean isFromUserInteraction,
                         Map<String, Object> properties, List<Map<String, String>> clickInfoMaps,
                         int reasonCode, String library) {
        logEvent(eventName, spaceId, YSNEventType.STANDARD, isFromUserInteraction, properties, clickInfoMaps, reasonCode, library);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method.
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * @param viewName The name to report this view state.
     * @param isFromUserInteraction Should be set to true if the event or screen view action occurred via a user action
     *                              such as touch, otherwise set to false.
     * @param properties  Optional parameters related to the screen view defined as a dictionary of String keys
     *                    and Object values.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logScreenView(String viewName, boolean isFromUserInteraction,
                              Map<String, Object> properties, int reasonCode) {
        // Screen views logged without a space id use 0.
        logScreenView(viewName, 0L, isFromUserInteraction, properties,
                reasonCode);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method.
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * @param viewName The name to report this view state.
     * @param spaceId The spaceid of this application
     * @param isFromUserInteraction Should be set to true if the event or screen view action occurred via a user action
     *                              such as touch, otherwise set to false.
     * @param properties  Optional parameters related to the screen view defined as a dictionary of String keys
     *                    and Object values.
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logScreenView(String viewName, long spaceId, boolean isFromUserInteraction,
                              Map<String, Object> properties, int reasonCode) {
        logScreenView(viewName, spaceId, isFromUserInteraction, properties, null, reasonCode);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method.
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * @param viewName The name to report this view state.
     * @param spaceId The spaceid of this application
     * @param isFromUserInteraction Should be set to true if the event or screen view action occurred via a user action
     *                              such as touch, otherwise set to false.
     * @param properties  Optional parameters related to the screen view defined as a dictionary of String keys
     *                    and Object values.
     * @param positionParams List of position parameters that fetch the ACN layout(clickinfo)
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logScreenView(String viewName, long spaceId, boolean isFromUserInteraction, Map<String, Object> properties, List<Map<String, String>> positionParams, int reasonCode) {
        // Screen views go through the standard path, so a reason code of 0 becomes PERSONALIZATION
        // and observers get notified.
        logEvent(viewName, spaceId, YSNEventType.SCREENVIEW, isFromUserInteraction, properties, positionParams, reasonCode);
    }

    public void logScreenView(String viewName, long spaceId, boolean isFromUserInteraction, Map<String, Object> properties, List<Map<String, String>> positionParams, int reasonCode, String library) {
        logEvent(viewName, spaceId, YSNEventType.SCREENVIEW, isFromUserInteraction, properties, positionParams, reasonCode, library);
    }

    /**
     * When reasonCode is {@link YSNReasonCode#USER_ANALYTICS}, forwarding log event calling to Flurry when calling logEvent() method.
     * When reasonCode does not contain {@link YSNReasonCode#USER_ANALYTICS}, this call to logEvent() method will be ignored
     * @param viewName The name to report this view state.
     * @param isFromUserInteraction Should be set to false
     * @param reasonCode Bit-map of enumerated destination JavaScript Snippet and Flurry code reason codes
     */
    public void logScreenView(String viewName, boolean isFromUserInteraction, int reasonCode) {
        logScreenView(viewName, isFromUserInteraction, null, reasonCode);
    }

    /**
     * Set global parameters to the store.
     * Global parameter will be stored in CORE level not event level.
     * It will be append to any event stored within snoopy lib.
     * @param key - the name of global parameter
     * @param value - the value of global parameter
     */
    public synchronized void setGlobalParameter(String key, String value) {
        // tsrc, _pnr and _dtr are forwarded to YI13N directly; prop takes an Integer
        if (key != null && key.equals("tsrc")) {
            YSNYI13NUtil.getYI13NInstance().setDownloadPartner(value);
        } else if (key != null && key.equals("_pnr")) {
            YSNYI13NUtil.getYI13NInstance().setDownloadReferrer(value);
        } else if (key != null && key.equals("_dtr")) {
            YSNYI13NUtil.getYI13NInstance().setDownloadDistributor(value);
        } else if (key != null && key.equals("prop")) {
            // A rejected "prop" leaves a trace only when the log level is Basic or higher.
            if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
                Log.d(TAG, "Global param " + key + " not set! The value should be an Integer");
            }
        } else if (hasSnoopyStarted()) {
            setGlobalParameterToStore(key, value);
        } else {
            // Before start, only non-empty keys and values are cached; anything else is dropped
            // silently.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                mGlobalParamString.put(key, value);
            }
        }
    }

    /**
     * Set global parameters to the store.
     * Global parameter will be stored in CORE level not event level.
     * It will be append to any event stored within snoopy lib.
     * @param key - the name of global parameter
     * @param value - the value of global parameter
     */
    public synchronized void setGlobalParameter(String key, Integer value) {
        // tsrc, _pnr and _dtr take a String; prop is forwarded to YI13N directly
        if (key != null && (key.equals("tsrc") || key.equals("_pnr")
                || key.equals("_dtr"))) {
            if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
                Log.d(TAG, "Global param " + key + " not set! The value should be an String");
            }
        } else if (key != null && key.equals("prop")) {
            YSNYI13NUtil.getYI13NInstance().setOneTrackProperty(value);
        } else if (hasSnoopyStarted()) {
            setGlobalParameterToStore(key, value);
        } else {
            // Before start the value is cached and replayed by start(). ConcurrentHashMap throws
            // NullPointerException for a null key or value.
            mGlobalParamInt.put(key, value);
        }

    }

    /**
     * Push all new screen view events to event observers.
     * @param event Latest event triggered.
     */
    private void notifyEventObservers(YSNEvent event) {
        // Only screen views reach observers. setChanged() is needed, or Observable.notifyObservers
        // does nothing.
        if ( event.mEventType == YSNEventType.SCREENVIEW) {
            setChanged();
            notifyObservers(event);
        }
    }
    
    /**
     * Sets the location tracking flag that determines whether user location information will be logged with each event.
     * @param locationTracking Indicates whether location tracking is enabled or disabled
     *
     */
    public void setLocationTracking(boolean locationTracking) {
        if (!mStartCalled) {
            // Remembered and applied when the stores are created on start
            mLocationTrackingEnabled = locationTracking;
        } else {
            // Set location tracking on Yi13n
            YSNYI13NUtil.getYI13NInstance().enableLocationTracking(locationTracking);
        }
    }

    /**
     * Captures Location information and the payload to send to the server.
     *
     * @param location Location that represents the user's position
     * @param payload - a map of String keys and String values
     */
    public void logLocationEvent(@NonNull Location location, @Nullable Map<String, String> payload) {
        // This goes straight to YI13N without checking that start has run.
        YSNYI13NUtil.getYI13NInstance().logLocation(location, payload);
    }

    /**
     * Set the opt out targeting value
     * @param optOutTargeting - When setting this to true, ads won't be targeted to the user *
     */
    public synchronized void setOptOutTargeting(boolean optOutTargeting) {
        // This only updates the field; start() reads the targeting opt-out into the bcookie
        // provider's properties.
        mOptOutTargeting = optOutTargeting;
    }

    /**
     * Returns whether or not the session is active.
     * @return Current state of Flurry session.
     */
    public boolean isFlurrySessionActive() {
        // This reflects FlurryAgent's own session state, not whether start() has run.
        return FlurryAgent.isSessionActive();
    }

    // Private methods

    /**
     * Checks if $NPY has been started.
     * <p> Throws IllegalStateException in the development environment, and returns false otherwise
     *  @return Indicate if $NPY is started
     */
    private boolean hasSnoopyStarted() {
        if(!mStartCalled) {
            String errorMessage = TAG + " has not been initialized!";
            // mEnvironment is only assigned inside start(), so before any start() call it is null
            // and this never throws. After a start() made off the main thread with DEVELOPMENT,
            // every later call throws here.
            if(mEnvironment == YSNEnvironment.DEVELOPMENT) {
                throw new IllegalStateException(errorMessage);
            } else {
                Log.d(TAG, errorMessage);
                return false;
            }
        }
        return true;
    }

    /**
     * Log new telemetry event to the $NPY SDK.
     * <p> Log performance metrics for various events.
     * @param eventType Indicates the type of event to log
     * @param eventJsonString An encoded json string
     */
    @Override
    public void logTelemetry(YSNTelemetryEventType eventType, String eventJsonString) {

        if(hasSnoopyStarted() == false)
            return;

        // Delegate calls to the YI13N instance
        YI13N.TelemetryEventType type;
        // Default type is an image Download if arg is invalid
        if (eventType == null)
            eventType = YSNTelemetryEventType.YSNTelemetryEventTypeImageDownload;

        switch(eventType) {
            case YSNTelemetryEventTypeImageDownload:
                type = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;
                break;
            case YSNTelemetryEventTypeNetworkComm:
                type = YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm;
                break;
            case YSNTelemetryEventTypeParse:
                type = YI13N.TelemetryEventType.TelemetryEventTypeParse;
                break;
            case YSNTelemetryEventTypeTimeable:
                type = YI13N.TelemetryEventType.TelemetryEventTypeTimeable;
                break;
            case YSNTelemetryEventTypeViewRender:
                type = YI13N.TelemetryEventType.TelemetryEventTypeViewRender;
                break;
            default:
                type = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;
                break;
        }

        YSNYI13NUtil.getYI13NInstance().logTelemetry(type, eventJsonString);

        // This is logged at Basic or higher; None logs nothing.
        if(mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            String debugLog = "Telemetry - TelemetryType: " + type + ", TelemetryJSON: " + eventJsonString;
            YSNLogger.logInfo(debugLog);
        }
    }

    /**
     * Log a Direct Event to Webaction
     * @param eventName - the event name specified by client in logDirect. it may vary from the configured name inside
     *                  snippet opaque json.
     * @param eventParams - a map of String 'Key' 'Value' params
     * @param samplingData - tpos sampling bucket percentage, which uses the trafficSplitP1 setting
     * @param api - the host name passed on to YI13N
     */
    @Override
    public void logDirectEvent(String eventName, Map<String, Object> eventParams,
                                 int samplingData, String api) {

        if(hasSnoopyStarted() == false) {
            return;
        }

        // Convert to YI13N utility classes first
        PageParams pageParams = SnoopyUtils.getPageParamsFromMap(eventParams);

        // Direct events go to YI13N only, not through the stores, so they ignore reason codes.
        YI13N yi13n = YSNYI13NUtil.getYI13NInstance();
        yi13n.logDirectEvent(eventName, pageParams, samplingData, api);

        logTracker(eventName, pageParams, eventParams, samplingData);
    }

     /**
     * Log a Direct Event to Webaction
     * @param eventName - the event name specified by client in logDirect. it may vary from the configured name inside
     *                  snippet opaque json.
     * @param eventParams - a map of String 'Key' 'Value' params
     * @param samplingData - tpos sampling bucket percentage, which uses the trafficSplitP1 setting
     */
    @Override
    public void logDirectEvent(String eventName, Map<String, Object> eventParams,
                               int samplingData) {
        logDirectEvent(eventName, eventParams, samplingData, null);
    }

    /**
     * Log a click event.
     * @param apid - the space id of the click
     * @param pageParamsMap - A Map of pageParams each containing a set of key-value pairs
     * @param clickParamsMap - A Map of clickParams each containing a set of key-value pairs
     */
    @Override
    public void logClick(long apid, Map<String, Object> pageParamsMap,
                         Map<String, Object> clickParamsMap) {
        
        if(hasSnoopyStarted() == false) {
            return;
        }

        // Convert to YI13N utility classes first
        PageParams pageParams = SnoopyUtils.getPageParamsFromMap(pageParamsMap);
        ClickInfo clickParams = SnoopyUtils.getClickInfoFromMap(clickParamsMap);

        YI13N yi13n = YSNYI13NUtil.getYI13NInstance();
        // Clicks also go to YI13N only and skip the stores.
        yi13n.logClick(apid, pageParams, clickParams);

        if(mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            String debugLog = "LogClick - SpaceId: " + apid + ", PageParams: "
                    + (pageParams == null? null : pageParamsMap.toString())
                    + ", ClickInfo: " + (clickParams == null? null : clickParamsMap.toString());
            YSNLogger.logInfo(debugLog);
        }
    }

    public boolean isAppForeground() {
        // Has to be called on the main thread!
        return (mLifecycleEventGenerator != null) ? mLifecycleEventGenerator.isForeground() : false;
    }

    private boolean isMainThread() {
        // This is true only on the thread that owns the main Looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns the space id as a string.
     * @return space id registered upon application's initialization
     */
    @NonNull
    public String getApplicationSpaceId() {
        // This returns "0" until start() has read SPACE_ID.
        return Long.toString(mApplicationSpaceId);
    }

    /**
     * (DEPRECATED) This method returns SpaceId as SpaceId & ProjectId parameters could get confusing.
     * Returns the project id as a string.
     * @return project id
     */
    @Deprecated
    @NonNull
    public String getApplicationProjectId() {
        // The same fixed value is returned whatever space id was configured.
        return Long.toString(1000000079L);
    }

    /**
     * Set the current version of the application running
     * @param versionName An input string representing the version name of the current application.
     */
    @Override
    public void setVersionName(String versionName) {
        // This and the setters below forward to FlurryAgent right away and do not need start().
        FlurryAgent.setVersionName(versionName);
    }

    /**
     * Set a timeout value in milliseconds to hold an active session
     * We also allow the app to specify a timeout to aggregate sessions across
     * zero and multiple background invocations.  If within the timeout the app
     * is resumed, then the session will be continued.  Otherwise, a new session
     * will begin.
     * @param millis An input long value representing the continue session in milliseconds
     */
    @Override
    public void setContinueSessionMillis(long millis) {
        FlurryAgent.setContinueSessionMillis(millis);
    }

    /**
     * Identifies the user with the associated app.
     * @param appUserId The user Id for the current user
     */
    @Override
    public void setUserId(String appUserId) {
        FlurryAgent.setUserId(appUserId);
    }

    /**
     * Specifies location criteria based on Android's Criteria class.  If provided, this will enable
     * Flurry to pick the best service to obtain the user's location.
     * @param criteria Specifies the criteria according to which LocationProvider can be obtained
     */
    @Override
    public void setLocationCriteria(Criteria criteria) {
        FlurryAgent.setLocationCriteria(criteria);
    }

    /**
     * Set the current user's location
     * @param latitude An input float representing the current user's latitude
     * @param longitude An input float representing the current user's longitude
     */
    @Override
    public void setLocation(float latitude, float longitude) {
        FlurryAgent.setLocation(latitude, longitude);
    }

    protected void logPrivacyPolicyGlobalParams() {
        // mStores stays null until start() runs, so calling this before start does nothing.
        if (mStores != null) {
            for (YSNEventStore store: mStores) {
                // Only stores whose mask has bit 1 (YSN_ALWAYS_FLURRY_REASON_CODE) get the privacy
                // parameters.
                if ((store.getValidReasonCodeForStore() & YSNSnoopy.YSN_ALWAYS_FLURRY_REASON_CODE) != 0) {
                    store.setGlobalParameter(YSNSnoopy.YSN_ADS_OPTOUT, String.valueOf(YIDCookie.getEffectiveAdsOptout()));
                    // The bcookie and aocookie values are set from these callbacks rather than
                    // here, so a store holds them only once each callback has run.
                    YIDCookie.YSNSnoopyGetCookieCallBack mSnoopyGetBcookieCallBack = new YIDCookie.YSNSnoopyGetCookieCallBack() {
                        @Override
                        public void onCompleted(String cookie, YSNSnoopyError error) {
                            store.setGlobalParameter(YSNSnoopy.YSN_BCOOKIE, cookie);
                        }
                    };
                    YIDCookie.getBcookie(mSnoopyGetBcookieCallBack);

                    YIDCookie.YSNSnoopyGetCookieCallBack mSnoopyAOcookieCallBack = new YIDCookie.YSNSnoopyGetCookieCallBack() {
                        @Override
                        public void onCompleted(String aocookie, YSNSnoopyError error) {
                            store.setGlobalParameter(YSNSnoopy.YSN_AOCOOKIE, aocookie);
                        }
                    };
                    YIDCookie.getAOCookie(mSnoopyAOcookieCallBack);
                }
            }
        }
    }

    /**
     * Logging something to logcat
     * @param event - Eventname specified by user
     * @param pageParams - The PageParams converted from the event parameters
     * @param clickParams - A Map of the event parameters
     * @param samplingData - tpos sampling bucket percentage, which uses the trafficSplitP1 setting
     */
    private void logTracker(String event, PageParams pageParams,
                            Map<String, Object> clickParams, int samplingData) {
        if(mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            // The parameter map is printed only when the page-parameter conversion produced an
            // object.
            String debugLog = "LogDirect - EventName: " + event + ", PageParams: "
                    + (pageParams == null? null : clickParams.toString())
                    + ", SamplingPercentage: " + samplingData;
             YSNLogger.logInfo(debugLog);
        }
    }

    private Map<String, Object> shallowCopy(Map<String, Object> map) {
        // This copies the entries only; keys and values are the same objects as in the source map.
        return new HashMap<String, Object>(map);
    }

    private void applyGlobalParametersToStore() {
        // This replays values cached by setGlobalParameter before start. Integer entries are
        // pushed to every store before String entries.
        for(Map.Entry<String, Integer> entry : mGlobalParamInt.entrySet()) {
            setGlobalParameterToStore(entry.getKey(), entry.getValue());
        }
        for(Map.Entry<String, String> entry : mGlobalParamString.entrySet()) {
            setGlobalParameterToStore(entry.getKey(), entry.getValue());
        }
    }

    private void setGlobalParameterToStore(String key, Integer value) {
        for(YSNEventStore store: mStores) {
            store.setGlobalParameter(key, value);
        }
    }

    /**
     * This applies the value to every store, whatever its reason-code mask.
     */
    private void setGlobalParameterToStore(String key, String value) {
        for(YSNEventStore store: mStores) {
            store.setGlobalParameter(key, value);
        }
    }
}
