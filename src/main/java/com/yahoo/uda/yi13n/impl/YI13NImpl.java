/*
 * Collects analytics for the app: one actor gathers app, device, location, reachability, lifecycle
 * and cookie snapshots from provider objects that call back into onReceived and onCookieChanged.
 * It turns public logging calls into either Event objects or direct tag calls. Logging work goes
 * onto a separate deferred queue, and resumeDeferredQueue releases it once app, device,
 * reachability and cookie data have all arrived. Events land in a MemoryBuffer, which is flushed
 * to disk by a fixed-rate timer, by an activity stop and by an app start, while the uploader and
 * transfer manager observe each other to move stored data on. Shared batch parameters live in one
 * JSONObject that is replaced on the actor thread and never mutated, and each queued event or
 * direct call reads it when its task runs rather than when it was requested.
 */
package com.yahoo.uda.yi13n.impl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.LifeCycleData;
import com.yahoo.uda.yi13n.internal.LocationData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the actor that owns every snapshot field. State changes are posted through runAsync, and
 * resumeDeferredQueue asserts that it is running on this actor.
 */
public class YI13NImpl extends Actor implements Observer.OnDataChangeObserver,
        BCookieProvider.OnCookieChangeObserver, YI13N {

    /**
     * The DeferredQueue to use for delayable operations such as logging analytics events.
     */
    protected DeferredQueue mDeferredQueue;

    /**
     * Latest reachability snapshot written by onReceived; it is one of the four snapshots
     * resumeDeferredQueue waits for.
     */
    private ReachabilityData mReachabilityData;

    /**
     * Either the injected reachability provider or a default one; it is also handed to
     * TransferManager and LogDirect.
     */
    private ReachabilityDataProvider mReachabilityDataprovider;

    /**
     * Latest cookie snapshot written by onCookieChanged; it is required before the deferred queue
     * resumes and is copied into every Event.
     */
    private CookieData mCookieData;

    /**
     * Either injected or taken from BCookieProviderFactory; the same instance is shared with the
     * serializer, the uploader and LogDirect.
     */
    private BCookieProvider mBCookieProvider;

    /**
     * Latest device snapshot from onReceived; it is required before the deferred queue resumes.
     */
    private DeviceData mDeviceData;

    private DeviceDataProvider mDeviceDataProvider;

    /**
     * Latest location snapshot. It is not needed to resume the queue and is attached only to app
     * start and app active events.
     */
    private LocationData mLocationData;

    private LocationDataProvider mLocationDataProvider;

    /**
     * Latest lifecycle snapshot. Its state drives the first resume event, the flush on stop and
     * the location refresh on start or resume.
     */
    private LifeCycleData mLifeCycleData;

    private LifeCycleDataProvider mLifeCycleDataProvider;

    /**
     * Latest app snapshot from onReceived; it is required before the deferred queue resumes.
     */
    private AppData mAppData;

    private AppDataProvider mAppDataProvider;

    /**
     * This class does not observe it; it is passed to the serializer, transfer manager, uploader
     * and LogDirect, and the transfer manager observes it.
     */
    private VNodeDataProvider mVNodeDataProvider;

    private Uploader mUploader;

    private TransferManager mTransferManager;

    /**
     * Receives each built Event on the deferred queue and writes buffered events out through
     * flushToDisk.
     */
    private MemoryBuffer mMemoryBuffer;

    /**
     * Sends direct and internal tag calls, bypassing Event and MemoryBuffer, and keeps its own
     * cookie values.
     */
    private LogDirect mLogDirect;

    /**
     * Built first during initialization because MemoryBuffer takes it as a constructor argument.
     */
    private NetworkSerializer mNetworkSerializer;

    /**
     * Stays null until the init task sets it from fixed calendar fields; the expiring
     * logInternalEvent overload sends nothing while a date is null.
     */
    private Date mAuditExpDate;

    // The timer to flush to disk
    private ScheduledExecutorService mTimer;
    // The flush interval
    protected int mFlushInterval;

    /**
     * Starts true and is cleared exactly once in resumeDeferredQueue, so mDeferredQueue.resume()
     * is called at most once per instance.
     */
    private boolean mIsDeferredQueuePaused = true;
    // Application context
    private Context mContext;
    // Configuration properties
    private Properties mConfig;
    // Batch parameter that can be specified using setBatchParam
    private JSONObject mBatchParameter;
    // Sequence No for Events
    private long mSequenceNo = 1;
    public static final String TAG = "YI13NImpl";

    // App space id for the content
    private long mAppSpaceId;
    // Specifies if logging call should send against prod tag endpoint;
    private boolean mProdFlagForLogInternal = false;
    // Specifies if Application start event has been sent
    private boolean mFirstAppResumeEventSent = false;
    // Callbacks from force refresh async call
    private ArrayList<YI13N.CompletionCallback> mCallbackArray;
    // Flag to depict if logs are getting printed to console or not
    public static boolean sEnableConsoleLogging = false;

    /**
     * Only the deferred queue and the space id are set up on the caller's thread. All provider
     * wiring runs later in a runAsync task, so mLogDirect, mMemoryBuffer and the providers are
     * null until that task has run. config must hold a numeric appspid, or Long.parseLong throws
     * NumberFormatException here.
     */
    public YI13NImpl(QueueBase target, AppDataProvider appDataProvider,
                            DeviceDataProvider deviceDataProvider,
                            LocationDataProvider locationDataProvider, ReachabilityDataProvider reachabilityProvider,
                            VNodeDataProvider vNodeDataProvider,
                            BCookieProvider bCookieProvider,
                            LifeCycleDataProvider lifeCycleDataProvider, Properties config,
                            final Application application) {

        // Registers this actor under the name "YI13N" on the given target queue, which is also
        // passed to every default provider built below.
        super("YI13N", target);
        mAuditExpDate = null;
        if(mBatchParameter == null) {
            mBatchParameter = new JSONObject();
        }

        // Keeps the application context rather than the Application, and the init task builds the
        // default providers from it.
        mContext = application.getApplicationContext();
        mConfig = config;

        if (mDeferredQueue == null)
        {
            // The new queue is marked paused and stays so marked until resumeDeferredQueue sees
            // every required snapshot.
            mDeferredQueue = createDeferredQueue("Deferred queue for YI13N actor created");
            mIsDeferredQueuePaused = true;
        }

        // The parsed id, for example "12345" becoming 12345, is the space id used by every
        // overload that does not take one.
        mAppSpaceId = Long.parseLong(mConfig.getProperty("appspid"));
        // Alias so the anonymous runnable can assign fields and register this instance as an
        // observer.
        final YI13NImpl impl = this;
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Starts from the current time and overwrites only year, month and day, so the
                // hour, minutes and seconds of the resulting date come from the moment the task
                // runs.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, 2018);
                cal.set(Calendar.MONTH, 3);
                cal.set(Calendar.DAY_OF_MONTH, 20);
                mAuditExpDate = cal.getTime();

                String devMode = mConfig.getProperty("devmode");
                // Prod mode when no dev mode is given or it is PROD
                mProdFlagForLogInternal = Utils.isEmpty(devMode) || devMode.equals(DevMode.PROD.toString());

                // In this class the static flag is only ever set to true, so a later instance
                // configured without console logging does not turn it off again.
                String enableConsoleLogging = mConfig.getProperty("enable_console_logging");
                if (!Utils.isEmpty(enableConsoleLogging) && enableConsoleLogging.equalsIgnoreCase("true")) {
                    sEnableConsoleLogging = true;
                }
                // Each provider below follows the same rule: an injected instance wins, otherwise
                // a default is built on the same target queue, and this actor is then added as its
                // observer so updates arrive in onReceived.
                if (appDataProvider != null) {
                    impl.mAppDataProvider = appDataProvider;
                } else {
                    impl.mAppDataProvider = new AppDataProvider("AppDataProvider", target, config, mContext);
                }
                impl.mAppDataProvider.addObserver(impl);

                if (deviceDataProvider != null) {
                    impl.mDeviceDataProvider = deviceDataProvider;
                } else {
                    impl.mDeviceDataProvider = new DeviceDataProvider("DeviceDataProvider", target,
                            config, mContext);
                }
                impl.mDeviceDataProvider.addObserver(impl);

                if (locationDataProvider != null) {
                    impl.mLocationDataProvider = locationDataProvider;
                } else {
                    impl.mLocationDataProvider = new LocationDataProvider("LocationDataProvider", target,
                            config, mContext);
                }
                impl.mLocationDataProvider.addObserver(impl);

                if (reachabilityProvider != null) {
                    impl.mReachabilityDataprovider = reachabilityProvider;
                } else {
                    impl.mReachabilityDataprovider = new ReachabilityDataProvider("ReachabilityDataProvider", target, config,
                            mContext);
                }
                impl.mReachabilityDataprovider.addObserver(impl);

                // The VNode provider is not observed by this class; it is only passed to the
                // serializer, transfer manager, uploader and LogDirect built below.
                if (vNodeDataProvider != null) {
                    impl.mVNodeDataProvider = vNodeDataProvider;
                } else {
                    impl.mVNodeDataProvider = new VNodeDataProvider(
                            "VNodeDataProvider", target, config, mContext, null);
                }

                if (vNodeDataProvider != null) {
                    impl.mVNodeDataProvider = vNodeDataProvider;
                } else {
                    impl.mVNodeDataProvider = new VNodeDataProvider(
                            "VNodeDataProvider", target, config, mContext,
                            null);
                }

                if (lifeCycleDataProvider != null) {
                    impl.mLifeCycleDataProvider = lifeCycleDataProvider;
                } else {
                    impl.mLifeCycleDataProvider = new LifeCycleDataProvider("LifeCycleDataProvider", target, config,
                            application);
                }
                impl.mLifeCycleDataProvider.addObserver(impl);

                // The cookie provider reports through a separate observer interface, so its
                // updates arrive in onCookieChanged rather than onReceived.
                if (bCookieProvider != null) {
                    impl.mBCookieProvider = bCookieProvider;
                } else {
                    impl.mBCookieProvider = BCookieProviderFactory.getDefault(mContext);
                }
                impl.mBCookieProvider.addCookieChangeObserver(impl);

                // Uses an empty string for its third argument and shares the VNode and cookie
                // providers with the uploader.
                impl.mNetworkSerializer = new NetworkSerializer(target, config, "", mContext, mVNodeDataProvider,
                        mBCookieProvider);
                impl.mMemoryBuffer = new MemoryBuffer(target, mNetworkSerializer, config);

                impl.mTransferManager = new TransferManager("TransferManager", target, config, mContext, mVNodeDataProvider,
                        mReachabilityDataprovider);
                impl.mUploader = new Uploader(target, config, mContext, mVNodeDataProvider, mBCookieProvider);
                // Uploader and transfer manager observe each other, and the transfer manager also
                // observes the VNode provider, so changes in either flow across without going
                // through this class.
                impl.mUploader.addObserver(mTransferManager);
                impl.mTransferManager.addObserver(mUploader);
                mVNodeDataProvider.addObserver(mTransferManager);

                mLogDirect = new LogDirect(target, mReachabilityDataprovider, mBCookieProvider,
                        mAppDataProvider, mDeviceDataProvider, mVNodeDataProvider,
                        mConfig, mContext);

                // Started last, after mMemoryBuffer exists, because every timer tick ends in
                // mMemoryBuffer.flushToDisk on the deferred queue.
                startTimer();
            }
        });
    }

    /*
     * Starts the timer
     */
    private void startTimer() {
        // Starts the timer
        mTimer = Executors.newSingleThreadScheduledExecutor();

        // 27 seconds is the fallback interval.
        int freq = 27;
        try {
            // A missing flushfreq makes get return null, and the toString call then throws; that
            // exception and a non-numeric value are both caught below and leave the interval at
            // 27.
            freq = Integer.parseInt(mConfig.get("flushfreq").toString());
        } catch (Exception e) {
            freq = 27;
        }
        mFlushInterval = freq;

        // Keep the frequency between 20 and 45 seconds
        if(mFlushInterval < 20) {
            mFlushInterval = 20;
        } else if(mFlushInterval > 45) {
            mFlushInterval = 45;
        }

        // The first flush fires after one full interval and then every interval after that; the
        // executor thread only posts the flush onto the deferred queue.
        mTimer.scheduleAtFixedRate(new Runnable() {
            public void run() {
                flush();
            }
        }, mFlushInterval, mFlushInterval, TimeUnit.SECONDS);
    }

    @Override
    public void logLocation(Location loc, Map<String, String> params) {
    }

    @Override
    public void logLocation(Location loc, PageParams params) {
    }



    /**
     * Asks every source to refresh and calls each waiting callback with 0 once all of them have
     * reported back. Callbacks added while a refresh is already running join that refresh instead
     * of starting another one.
     */
    @Override
    public void forceRefreshAsync(final YI13N.CompletionCallback callback) {

        // Matches the ten refresh calls made below; each completion adds one, and only the tenth
        // one triggers updateData.
        final int counterMax = 10;
        // A one-element array gives the anonymous callbacks a shared counter they can change. It
        // is guarded by synchronized because the completions arrive from the providers rather than
        // from this actor.
        final int[] runCounter = new int[1];
        final YI13NImpl impl = this;

        // Runs once all providers have reported back
        final Runnable updateData = new Runnable() {
            public void run() {
                // updateData is always posted with impl.runAsync, so it reads mCallbackArray on
                // this actor.
                assert Actor.currentActor() == impl;
                Logger.d(TAG, "All callbacks for YI13N forcerefresh async will be triggered");
                for (YI13N.CompletionCallback sCallback : mCallbackArray) {
                    sCallback.onCompleted(0);
                    mCallbackArray = null;
                }
            }
        };

        runAsync(new Runnable() {
            public void run() {
                // The list is created lazily on the first call.
                if (mCallbackArray == null) {
                    mCallbackArray = new ArrayList<>();
                }
                if (callback != null) {
                    mCallbackArray.add(callback);
                }
                // A size above one means an earlier call is still waiting for its ten completions.
                // For example, a second call adds its callback, returns here, and is notified by
                // the same updateData run. A null callback on an empty list leaves the size at 0,
                // so a refresh starts with no one to notify.
                if (mCallbackArray.size() > 1) {
                    return;
                }
                // Every refresh below uses the same pattern: its completion increments the shared
                // counter, and the completion that brings the count to counterMax posts
                // updateData.
                mDeviceDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from device data provider triggered");
                        synchronized (runCounter) {
                            // The counter is incremented before the comparison, so the completions
                            // count 1 through 10 and only the tenth equals counterMax, which posts
                            // updateData exactly once.
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mAppDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from app data provider triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mReachabilityDataprovider.forceRefresh(new Callback.ForceRefreshCallback() {
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from reachability data provider triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mVNodeDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from vnode data provider triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mUploader.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from uploader triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mTransferManager.forceRefresh(new Callback.ForceRefreshCallback() {
                    @Override
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from transfer manager triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mLocationDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from location data provider triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                // The cookie provider has its own refresh method and callback type, but its
                // completion counts toward the same total.
                mBCookieProvider.refresh(new BCookieProvider.CompletionCallback() {
                    @Override
                    public void onCompleted(int error, BCookieProvider sender) {
                        Logger.d(TAG, "Callback from bcookie provider triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mLogDirect.forceRefresh(new Callback.ForceRefreshCallback() {
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from Log Direct triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
                mLifeCycleDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
                    public void onCompleted(int error) {
                        Logger.d(TAG, "Callback from lifecycle data provider triggered");
                        synchronized (runCounter) {
                            if (++runCounter[0] == counterMax) {
                                impl.runAsync(updateData);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Providers call this from their own context. The work is posted onto the actor so that the
     * snapshot fields are only written on this actor.
     */
    @Override
    public void onReceived(final ProviderBase sender, final DataCapsuleBase data) {
        runAsync(new Runnable() {
            public void run() {

                // Dispatches on the sender's runtime type; each cast assumes the provider delivers
                // its matching capsule type.
                if (sender instanceof AppDataProvider) {
                    mAppData = (AppData) data;
                    Logger.d(TAG, "App data has been refreshed ");

                } else if (sender instanceof DeviceDataProvider) {
                    mDeviceData = (DeviceData) data;
                    Logger.d(TAG, "Device data has been refreshed ");

                }  else if (sender instanceof LocationDataProvider) {
                    mLocationData = (LocationData) data;
                    Logger.d(TAG, "Location data has been refreshed");
                    // A null location capsule is stored as is, and only the log of the latitude is
                    // skipped.
                    if(mLocationData != null) {
                        Logger.d(TAG, "Refreshed location data : "
                                + mLocationData.mLatitude);
                    }

                } else if (sender instanceof ReachabilityDataProvider) {
                    mReachabilityData = (ReachabilityData) data;
                    Logger.d(TAG, "Reachability data has been refreshed ");

                } else if (sender instanceof LifeCycleDataProvider) {
                    mLifeCycleData = (LifeCycleData) data;
                    Logger.d(TAG, "Lifecycle data has been refreshed ");

                    // Send the first resumed event if not done before
                    if(mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED &&
                            mFirstAppResumeEventSent == false ) {
                        logInternalEvent("I13NAPPRES", null);
                        mFirstAppResumeEventSent = true;
                    }

                    // Flush data to disk when activity is stoppped
                    if(mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STOPPED ) {
                        flush();
                        Logger.d(TAG, "Triggered flush to disk");
                    }

                    // On start or resume the location provider is refreshed with no callback; its
                    // new data comes back through this method as a LocationDataProvider update.
                    if(mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED ||
                            mLifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STARTED) {
                        mLocationDataProvider.forceRefresh(null);
                        Logger.d(TAG, "Triggered refresh of location data provider");
                    }
                } else {
                    // An unknown sender is only logged and still falls through to the resume
                    // check.
                    Logger.e(TAG, "Unknown data has been refreshed " + String.valueOf(sender));
                }


                // Every snapshot update retries the resume, because the required snapshots can
                // arrive in any order.
                resumeDeferredQueue();
            }
        });
    }

    /**
     * Stores the new cookie snapshot on the actor and copies guid and elsid into batch parameters
     * when they are non-empty.
     */
    @Override
    public void onCookieChanged(final BCookieProvider sender, final CookieData cookieData) {
        runAsync(new Runnable() {
            public void run() {
                mCookieData = cookieData;
                Logger.d(TAG, "Cookie data has been refreshed");
                if(mCookieData.hashedAdvertiserId != null)
                    Logger.d(TAG, "Hashed AdvertiserId" + mCookieData.hashedAdvertiserId);
                if(mCookieData.deviceId != null)
                    Logger.d(TAG, "Device id " + mCookieData.deviceId);
                if(mCookieData.androidId != null)
                    Logger.d(TAG, "Android Id" + mCookieData.androidId);
                if(mCookieData.bCookie != null)
                    Logger.d(TAG, "BCookie " + mCookieData.bCookie);
                if(mCookieData.aoCookie != null)
                    Logger.d(TAG, "AO Cookie" + mCookieData.aoCookie);
                String guid = cookieData.guid;
                if(!Utils.isEmpty(guid)) {
                    // setBatchParam posts its own task, so mBatchParameter holds the new guid only
                    // after this runnable has finished.
                    setBatchParam("_lGUID", guid);
                }
                String elsid = cookieData.elsid;
                if(!Utils.isEmpty(elsid)) {
                    setBatchParam("_eLSID", elsid);
                }
                // Cookie data is one of the required snapshots, so this may be the update that
                // releases the deferred queue.
                resumeDeferredQueue();
            }
        });
    }

    /**
     * Location and lifecycle data are not required for the resume. Once the flag is cleared, later
     * calls do nothing.
     */
    private void resumeDeferredQueue() {
        assert(currentActor() == this);

        // Resume only once, after app, device, reachability and cookie data are all available
        if(mIsDeferredQueuePaused && mAppData != null && mDeviceData != null && mReachabilityData != null && mCookieData != null) {
            Logger.d(TAG, "Deferred queue has been resumed");
            mIsDeferredQueuePaused = false;
            mDeferredQueue.resume();
        }
    }

    /**
     * Get the singleton instance of this class.
     */
    protected static YI13NImpl getInstance() {
        // Returns null when the factory throws or when its default instance is not a YI13NImpl,
        // because the ClassCastException is caught as well; the error is logged in both cases.
        YI13NImpl instance = null;
        try {
            instance = (YI13NImpl)YI13NFactory.getDefault();
        } catch (final Exception e) {
            Logger.e(TAG, "Not able to get YI13N instance");
        }
        return instance;
    }

    /**
     * Send logging call to tag endpoint
     */
    protected void logInternal(final String errorReason, final PageParams pageParams) {

        // Only send call if prod tag endpoint to be used
        if(!mProdFlagForLogInternal) {
            return;
        }
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        // The timestamp is captured when the call is made, not when the queued task runs, and it
        // is split into whole seconds and remaining milliseconds: 12345 ms gives 12 and 345.
        long currentTimeStamp = System.currentTimeMillis();
        final int timeStamp_s = (int) (currentTimeStamp / 1000);
        final int timeStamp_ts = (int) (currentTimeStamp % 1000);
        mDeferredQueue.runAsync(new Runnable() {
            public void run() {
                // Reads mBatchParameter when the task runs, so batch parameters set after this
                // call but before the queue drains are included.
                mLogDirect.logInternal(errorReason, pageParams, mBatchParameter, 100, timeStamp_s, timeStamp_ts);
            }
        });
    }

    /**
     * Send logging call to tag endpoint
     */
    protected void logInternalEvent(final String eventName, final PageParams pageParams) {

        // Only send call if prod tag endpoint to be used
        if(!mProdFlagForLogInternal) {
            return;
        }
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        long currentTimeStamp = System.currentTimeMillis();
        final int timeStamp_s = (int) (currentTimeStamp / 1000);
        final int timeStamp_ts = (int) (currentTimeStamp % 1000);
        mDeferredQueue.runAsync(new Runnable() {
            public void run() {
                mLogDirect.logInternalEvent(eventName, pageParams, mBatchParameter, 100, timeStamp_s, timeStamp_ts);
            }
        });
    }

    /**
     * Send logging call to tag endpoint if certain date has not passed
     */
    protected void logInternalEvent(String eventName, PageParams pageParams, Date expDate) {

        // Only send while the expiration date has not passed
        if(expDate == null || !expDate.after(new Date())) {
            return;
        }

        logInternalEvent(eventName, pageParams);
    }

    /**
     * Direct events skip Event and MemoryBuffer entirely. The caller's sampling percentage is
     * passed through with the time captured at call time.
     */
    @Override
    public void logDirectEvent(final String eventName, final PageParams pageParams,
                               final int samplingPercentage) {
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        long currentTimeStamp = System.currentTimeMillis();
        final int timeStamp_s = (int) (currentTimeStamp / 1000);
        final int timeStamp_ts = (int) (currentTimeStamp % 1000);
        mDeferredQueue.runAsync(new Runnable() {
            public void run() {
                mLogDirect.logDirectEvent(eventName, pageParams, mBatchParameter,
                        samplingPercentage, timeStamp_s, timeStamp_ts);
            }
        });
    }

    /**
     * Logs the different events
     */
    private void logEvent(final String screenName,
                          final Event.EventType type,
                          final long spaceid,
                          final String eventName,
                          final PageParams pp,
                          final LinkViews lvs,
                          final ClickInfo ci,
                          final Telemetry tel,
                          final boolean locationRequired)
    {
        // When the queue is missing the event is dropped after logging; no Event is built.
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        else {
            long currentTimeStamp = System.currentTimeMillis();
            final int timeStamp_s = (int) (currentTimeStamp / 1000);
            final int timeStamp_ts = (int) (currentTimeStamp % 1000);

            mDeferredQueue.runAsync(new Runnable() {
                                        public void run() {
                                            // screenName, type, space id, parameters and other
                                            // inputs are captured now, while the snapshots, batch
                                            // parameters and sequence number are read when the
                                            // task runs on the deferred queue.
                                            Event event;
                                            // We are storing the location Data only for app_start & app_active events
                                            if(LifeCycleEventType.APP_START.toString()
                                                    .equalsIgnoreCase(eventName) ||
                                                    LifeCycleEventType.APP_ACTIVE.toString()
                                                            .equalsIgnoreCase(eventName) ||
                                                    locationRequired) {
                                                event = new Event(type, spaceid, screenName,
                                                        eventName, pp, lvs, ci, mBatchParameter,
                                                        timeStamp_s, timeStamp_ts, mLocationData,
                                                        mReachabilityData, mDeviceData, mCookieData,
                                                        mAppData, tel, mConfig, mSequenceNo);
                                            } else {
                                                event = new Event(type, spaceid, screenName,
                                                        eventName, pp, lvs, ci, mBatchParameter,
                                                        timeStamp_s, timeStamp_ts, null,
                                                        mReachabilityData, mDeviceData, mCookieData,
                                                        mAppData, tel, mConfig, mSequenceNo);
                                            }

                                            // Numbers follow the order in which the deferred queue
                                            // runs the tasks: the first event built gets 1 and the
                                            // next gets 2.
                                            mSequenceNo++;
                                            mMemoryBuffer.addEvent(event);
                                        }
                                    }
            );
        }
    }

    public static void wipe() {
    }

    /**
     * Log an event.
     * @param spaceid The spaceid for this app.
     * @param eventName The name of this event.
     * @param pageParams Parameters about the event.
     * @param linkViews Link views for the event.
     */
    @Override
    public void logEvent(long spaceid, String eventName, PageParams pageParams, LinkViews linkViews) {
        // Generic events have no screen name and no click info.
        logEvent(null, Event.EventType.EVENT, spaceid, eventName, pageParams, linkViews, null, null, false);

    }

    /**
     * Log an event.
     *
     * @param spaceid    The spaceid for this app.
     * @param eventName  The name of this event.
     * @param pageParams Parameters about the event.
     */
    @Override
    public void logEvent(long spaceid, String eventName, PageParams pageParams) {
        logEvent(null, Event.EventType.EVENT, spaceid, eventName, pageParams, null, null, null, false);

    }

    /**
     * Log an event.
     *  @param eventName  The name of this event.
     * @param pageParams Parameters about the event.
     */
    @Override
    public void logEvent(String eventName, PageParams pageParams) {

        // Uses the appspid read from config as the space id.
        logEvent(null, Event.EventType.EVENT, mAppSpaceId, eventName, pageParams, null, null, null, false);
    }

    /**
     * Log an app lifecycle event.
     *  @param lifeCycleType Type of App Lifecycle Event, Pass one of the enumeration given before
     * @param pageParams Parameters about the application launch.
     */
    @Override
    public void logLifeCycleEvent(final LifeCycleEventType lifeCycleType, final PageParams pageParams) {
        // The event name is the enum's toString, so APP_START and APP_ACTIVE match the location
        // rule in the private logEvent and carry location data.
        logEvent(lifeCycleType.toString(), pageParams);

        // Flush on app start
        if(LifeCycleEventType.APP_START.toString().equals(lifeCycleType.toString())) {
            flush();
        }
        runAsync(new Runnable()
                 {
                     public void run()
                     {
                         // The first resume event is sent by YI13N automatically
                         if(!mFirstAppResumeEventSent && LifeCycleEventType.APP_ACTIVE.toString().equals(lifeCycleType.toString())) {
                             logInternalEvent("I13NAPPRES", null);
                             mFirstAppResumeEventSent = true;
                         }

                     }
                 }

        );
    }


    /**
     * Log the loading of a particular screen.
     * @param screenName The name of the screen.
     * @param spaceid The spaceid for this app.
     * @param pageParams Parameters about the screen being loaded.
     * @param linkViews Link views on the screen, if this is an SAR screen.
     */
    @Override
    public void logScreenview(String screenName, long spaceid, PageParams pageParams, LinkViews linkViews) {
        // Pageviews carry the screen name and a null event name, so they never include location.
        logEvent(screenName, Event.EventType.PAGEVIEW, spaceid, null, pageParams, linkViews, null, null, false);
    }

    /**
     * Log the loading of a particular screen.
     *
     * @param screenName The name of the screen.
     * @param spaceid    The spaceid for this app.
     * @param pageParams Parameters about the screen being loaded.
     */
    @Override
    public void logScreenview(String screenName, long spaceid, PageParams pageParams) {
        logEvent(screenName, Event.EventType.PAGEVIEW, spaceid, null, pageParams, null, null, null, false);
    }

    /**
     * Log the loading of a particular screen.
     *
     * @param screenName The name of the screen.
     * @param pageParams Parameters about the screen being loaded.
     */
    @Override
    public void logScreenview(String screenName, PageParams pageParams) {

        logEvent(screenName, Event.EventType.PAGEVIEW, mAppSpaceId, null, pageParams, null, null, null, false);
    }

    /**
     * Log a click that happened somewhere in the app.
     * @param spaceid The space id in which the click happened.
     * @param pageParams Parameters about the screen where the click event happened.
     * @param clickInfo Info about the clicked element.
     */
    @Override
    public void logClick(long spaceid, PageParams pageParams, ClickInfo clickInfo) {

        // Clicks have neither a screen name nor an event name; the element details travel in
        // clickInfo.
        logEvent(null, Event.EventType.CLICK, spaceid, null, pageParams, null, clickInfo, null, false);
    }


    /**
     * Log direct event.
     *
     * @param eventName name of the event
     * @param pageParams Params coming from screen view or click, etc
     * @param samplingPercentage Percentage of sampling
     * @param hostName domain of the URL that is being called.
     */
    @Override
    public void logDirectEvent(final String eventName,
                               final PageParams pageParams,
                               final int samplingPercentage,
                               final String hostName) {
        // Same as the three-argument form, but hostName is also passed to LogDirect.
        if(mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        }
        long currentTimeStamp = System.currentTimeMillis();
        final int timeStamp_s = (int) (currentTimeStamp / 1000);
        final int timeStamp_ts = (int) (currentTimeStamp % 1000);
        mDeferredQueue.runAsync(new Runnable() {
            public void run() {
                mLogDirect.logDirectEvent(eventName, pageParams, mBatchParameter,
                        samplingPercentage, timeStamp_s, timeStamp_ts, hostName);
            }
        });
    }


    /**
     * Sets the batch parameter
     * @param key key for the batch parameter
     * @param value value for the metadata send.
     * Note: This parameter must not contain code/pseudocode/script literals
     * or (encoded or otherwise) markup, or any Personally identifiable information.
     * The best convention is to restrict the value of a batch parameter to [a-zA-Z]
     */
    @Override
    public void setBatchParam(final String key, final String value) {
        // Builds a copy of the current parameters, applies the change and then swaps the
        // reference, so a JSONObject already passed to an Event or a queued call is never altered
        // afterwards.
        runAsync(new Runnable() {
                     public void run() {

                         JSONObject newBatchParam = new JSONObject();
                         if(mBatchParameter != null) {
                             Iterator<String> BPkeys = mBatchParameter.keys();
                             while(BPkeys.hasNext() ) {
                                 String key = BPkeys.next();
                                 // optString stores every copied value as text, so an Integer 7
                                 // set earlier becomes the string "7" the next time any parameter
                                 // changes.
                                 String val = mBatchParameter.optString(key);
                                 try {
                                     newBatchParam.put(key, val);
                                 } catch (JSONException e) {
                                     Logger.e(TAG, "Error happened when iterating the old bp", e);
                                 }
                             }
                         }

                         try {
                             // An existing key is overwritten. A null value makes org.json drop
                             // the key instead of storing it.
                             newBatchParam.put(key, value);
                         } catch (JSONException e) {
                             Logger.e(TAG, "Error happened when setting the new bp", e);
                         }

                         mBatchParameter = newBatchParam; // Update the batch parameter
                     }
                 }

        );
    }

    /**
     * Sets the batch parameter
     * @param key key for the batch parameter
     * @param value value for the metadata send.
     * Note: This parameter must not contain any Personally identifiable information.
     */
    @Override
    public void setBatchParam(final String key, final Integer value) {
        // Same copy-and-swap as the String overload; the Integer is stored as a number only until
        // the next copy turns it into text.
        runAsync(new Runnable() {
                     public void run() {

                         JSONObject newBatchParam = new JSONObject();
                         if(mBatchParameter != null) {
                             Iterator<String> BPkeys = mBatchParameter.keys();
                             while(BPkeys.hasNext() ) {
                                 String key = BPkeys.next();
                                 String val = mBatchParameter.optString(key);
                                 try {
                                     newBatchParam.put(key, val);
                                 } catch (JSONException e) {
                                     Logger.e(TAG, "Error happened when iterating the old bp", e);
                                 }
                             }
                         }

                         try {
                             newBatchParam.put(key,  value);
                         } catch (JSONException e) {
                             Logger.e(TAG, "Error happened when setting the new bp", e);
                         }


                         mBatchParameter = newBatchParam; // Update the batch parameter
                     }
                 }

        );
    }


    /**
     * Stores the partner under the batch key "tsrc" using the same copy-and-swap.
     */
    @Override
    public void setDownloadPartner(final String partner) {
        runAsync(new Runnable() {
                     public void run() {

                         JSONObject newBatchParam = new JSONObject();
                         if(mBatchParameter != null) {
                             Iterator<String> BPkeys = mBatchParameter.keys();
                             while(BPkeys.hasNext() ) {
                                 String key = BPkeys.next();
                                 String val = mBatchParameter.optString(key);
                                 try {
                                     newBatchParam.put(key, val);
                                 } catch (JSONException e) {
                                     Logger.e(TAG, "Error happened when iterating the old bp", e);
                                 }
                             }
                         }

                         try {
                            newBatchParam.put("tsrc", partner);
                         } catch (JSONException e) {
                             Logger.e(TAG, "Error happened when setting the new bp", e);
                         }


                         mBatchParameter = newBatchParam; // Update the batch parameter
                     }
                 }
        );
    }

    /**
     * Stores the referrer under the batch key "_pnr" using the same copy-and-swap.
     */
    @Override
    public void setDownloadReferrer(final String referrer) {
        runAsync(new Runnable() {
                     public void run() {

                         JSONObject newBatchParam = new JSONObject();
                         if(mBatchParameter != null) {
                             Iterator<String> BPkeys = mBatchParameter.keys();
                             while(BPkeys.hasNext() ) {
                                 String key = BPkeys.next();
                                 String val = mBatchParameter.optString(key);
                                 try {
                                     newBatchParam.put(key, val);
                                 } catch (JSONException e) {
                                     Logger.e(TAG, "Error happened when iterating the old bp", e);
                                 }
                             }
                         }

                         try {
                             newBatchParam.put("_pnr", referrer);
                         } catch (JSONException e) {
                             Logger.e(TAG, "Error happened when setting the new bp", e);
                         }


                         mBatchParameter = newBatchParam; // Update the batch parameter
                     }
                 }

        );
    }

    /**
     * Stores the distributor under the batch key "_dtr" using the same copy-and-swap.
     */
    @Override
    public void setDownloadDistributor(final String dist) {
        runAsync(new Runnable()
        {
            public void run() {

                JSONObject newBatchParam = new JSONObject();
                if(mBatchParameter != null) {
                    Iterator<String> BPkeys = mBatchParameter.keys();
                    while(BPkeys.hasNext() ) {
                        String key = BPkeys.next();
                        String val = mBatchParameter.optString(key);
                        try {
                            newBatchParam.put(key, val);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }

                try {
                    newBatchParam.put("_dtr", dist);
                } catch (JSONException e) {
                    Logger.e(TAG, "Error happened when setting the new bp", e);
                }


                mBatchParameter = newBatchParam; // Update the batch parameter
            }
        }

        );

    }

    /**
     * Stores the id under the batch key "prop" as a number until the next copy turns it into text.
     */
    @Override
    public void setOneTrackProperty(final int propertyId) {

        runAsync(new Runnable() {
                     public void run() {

                         JSONObject newBatchParam = new JSONObject();
                         if(mBatchParameter != null) {
                             Iterator<String> BPkeys = mBatchParameter.keys();
                             while(BPkeys.hasNext() ) {
                                 String key = BPkeys.next();
                                 String val = mBatchParameter.optString(key);
                                 try {
                                     newBatchParam.put(key, val);
                                 } catch (JSONException e) {
                                     Logger.e(TAG, "Error happened when iterating the old bp", e);
                                 }
                             }
                         }

                         try {
                             newBatchParam.put("prop", propertyId);
                         } catch (JSONException e) {
                             Logger.e(TAG, "Error happened when setting the new bp", e);
                         }


                         mBatchParameter = newBatchParam; // Update the batch parameter
                     }
                 }

        );
    }

    @Override
    public void enableLocationTracking(final boolean isEnabled) {
        // Runs on the actor. If the init task has not created the location provider yet, the
        // request is logged and dropped rather than retried.
        runAsync(new Runnable() {
                     public void run() {
                         if (mLocationDataProvider != null) {
                             mLocationDataProvider.enableLocationTracking(isEnabled);
                         } else {
                             Logger.e(TAG, "YI13N is not initialized yet, please try again later");
                         }
                     }
                 }

        );
    }

    @Override
    public void logTelemetry(YI13N.TelemetryEventType telemetryType, final String telemetryJSON) {

        // Validate the telemetry json
        boolean validJSON = false;
        // The JSON is parsed only to check it; invalid text is logged and dropped, and the
        // original string is what reaches Telemetry.
        try {
            new JSONObject(telemetryJSON);
            validJSON = true;
        } catch (JSONException e) {
            Logger.e(TAG, "Telemetry data is not valid");
        }
        if(validJSON) {
            // Telemetry events use the configured app space id and carry no page parameters, link
            // views or click info.
            logEvent(null, Event.EventType.TELEMETRY, mAppSpaceId, null, null, null, null, new Telemetry(telemetryType, telemetryJSON), false);
        }
    }

    /**
     * Flush data to disk
     */
    @Override
    public void flush() {
        // Posted onto the deferred queue, so the disk write happens after events that were
        // enqueued before it; flushToDisk is given a null callback.
        if (mDeferredQueue == null) {
            Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
        } else  {
            mDeferredQueue.runAsync(new Runnable() {
                                        public void run() {
                                            mMemoryBuffer.flushToDisk(null);
                                        }
                                    }
            );
        }
    }

    /**
     * Gets the timestamp of the first visit in seconds.
     */
    @Override
    public int getFirstVisitTimestamp() {

        // -1 is returned when there is no context, no preferences object or no stored "fv" value.
        if (mContext == null) {
            return -1;
        }

        // Read directly on the caller's thread from private preferences, without going through the
        // actor.
        final SharedPreferences sharedPrefs =
                mContext.getSharedPreferences("yi13n_ywa_session_data", Context.MODE_PRIVATE);
        if (sharedPrefs == null) {
            return -1;
        }
        return sharedPrefs.getInt("fv", -1);
    }

    /**
     * Gets the batch param value
     */
    @Override
    public String getBatchParamValue(final String key) {

        // The one-element array carries the result out of the runnable.
        final String[] result = new String[1];

        // runSync blocks the caller until the actor has run the lookup, so the read sees every
        // batch change posted before it. optString returns an empty string for a missing key.
        runSync(new Runnable() {
            public void run() {

                result[0] = mBatchParameter.optString(key);
            }
        });


        return result[0];
    }

    /**
     * Remove bacth parameter by key
     * @param key
     */
    @Override
    public void removeBatchParam(final String key) {
        // Copies and then removes the key, so removing a missing key still leaves every value
        // converted to text.
        runAsync(new Runnable() {
            @Override
            public void run() {
                JSONObject newBatchParam = new JSONObject();
                if(mBatchParameter != null) {

                    Iterator<String> BPkeys = mBatchParameter.keys();
                    while(BPkeys.hasNext() ) {
                        String key = BPkeys.next();
                        String val = mBatchParameter.optString(key);
                        try {
                            newBatchParam.put(key, val);
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error happened when iterating the old bp", e);
                        }
                    }
                }
                newBatchParam.remove(key);

                mBatchParameter = newBatchParam; // Update the batch parameter
            }
        });
    }

    /**
     * Sets a cookie value
     * @param key key of the cookie
     * @param value value of the cookie
     */
    @Override
    public void setCookieValue(final String key, final String value) {

        // Validate the input
        if(Utils.isEmpty(key)) {
            Logger.e(TAG, "Name of the cookie is empty");
            return;
        }

        // Don't allow setting of bcookie & ao cookie by SDK use
        if(key.equalsIgnoreCase("ao") || key.equalsIgnoreCase("b")) {
            Logger.e(TAG, "Try to set ao cookie or bcookie. This call will not set cookie");
            return;
        }

        runAsync(new Runnable()
         {
             public void run()
             {
                 // Update cookie value in uploader and log direct
                 if(mUploader != null){
                     mUploader.setCookieValue(key,value);
                 }

                 if(mLogDirect != null){
                     mLogDirect.setCookieValue(key, value);
                 }
             }
         }
        );

    }

}
