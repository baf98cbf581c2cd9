/*
 * Keeps B, AO and privacy (OOC) cookies, along with advertising and device identifiers, in one
 * CookieData snapshot that is replaced on this actor's queue. Public calls either read that
 * snapshot synchronously or post work to the BCookie, AOCookie, GooglePlayWrapper and
 * PrivacyCookie helpers. A shared counter tracks their callbacks, and once every expected one has
 * arrived the results are merged into a new CookieData. Merges that detect a change, and GUID, GUC
 * and privacy updates, go through onCookieChanged. The first time the snapshot is ready,
 * onCookieChanged resumes the cookies-available deferred queue; after that it sends a rebuilt copy
 * to observers. Work placed on that deferred queue, such as setCookies, setGuidWithElsid and the
 * read in getCookieData, waits for that resume.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.Looper;

import com.quatador.mobile.privacy.IConsentListener;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.ExecutorQueue;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Semaphore;

/**
 * Mutable fields below are read and written inside runnables posted to this actor or to
 * mCookiesAvailable. The exceptions are getGDPRComplianceHeaderValue and getCachedCookieData,
 * which read fields directly from the calling thread.
 */
public class BCookieProviderImpl extends Actor implements BCookieProvider {

    public static final String VERSION_NUMBER = "0.0.1";
    public static final String TAG = "BCookieProvider";

    /**
     * Current snapshot. Every update in this class assigns a new CookieData rather than setting
     * fields on the existing one.
     */
    private CookieData mCookieData = new CookieData();
    /**
     * Latch set by isReady() the first time mCookieData reports ready; no code path sets it back
     * to false.
     */
    private boolean mIsReady = false;
    private AOCookie mAOCookie;
    private BCookie mBCookie;
    private Context mContext;
    /**
     * Observers notified by onCookieChanged. They are added and removed only inside runSync on the
     * actor.
     */
    protected List<OnCookieChangeObserver> mObservers;
    private GooglePlayWrapper mGooglePlayWrapper;
    private DiskCache mDiskCache;
    private PrivacyCookie mPrivacyCookie;
    private InternalCallback.PrivacyCookieChangeCallback mPrivacyInfoChangeCallback;
    private IConsentListener mConsentListener;
    /**
     * Deferred queue for work that needs ready cookie data. The companion flag starts true and is
     * cleared by onCookieChanged right after resume(), so resume() is called at most once.
     */
    private Actor.DeferredQueue mCookiesAvailable;
    private boolean mIsCookiesAvailableQueuePaused;
    /**
     * Source of the ConfigOptionTargetingOptOut key read by getConfigOptout and by refresh;
     * updateConfig replaces it.
     */
    private Properties mProp;

    /**
     * Callbacks waiting on the refresh in progress. A non-empty list means a refresh has been
     * started, and refresh's merge step answers and clears every entry.
     */
    private ArrayList<CompletionCallback> mCallbackArray = new ArrayList<>();

    /**
     * Side values that reConstructCookieData and both merge steps copy into every new CookieData.
     * Guid and elsid come from setGuidWithElsid, the GUC value from setGucCookie, and the OOC
     * value and list from PrivacyCookie callbacks.
     */
    private String mGuid = "";
    private String mElsid = "";
    private String mGucCookie = "";
    private String mOOCCookie = "";
    /**
     * OOC cookies added to the CookieStore of each rebuilt snapshot.
     */
    private List<HttpCookie> mOOCCookieList = new ArrayList<>();

    /**
     * Empty Properties means the config opt-out check falls back to its default "0", which reads
     * as false.
     */
    public BCookieProviderImpl(Context context) {
        this(context, new Properties());
    }

    /**
     * Passes null for every helper, so the main constructor builds them all itself.
     */
    public BCookieProviderImpl(Context context, Properties properties) {
        this(context, properties, null, null, null, null, null);
    }

    /**
     * Lets a caller inject the four helpers and an executor queue. A null executorQueue gets a new
     * private ExecutorQueue, and a null context throws IllegalArgumentException.
     */
    public BCookieProviderImpl(Context context, Properties properties, BCookie bCookie, AOCookie aoCookie, GooglePlayWrapper googlePlayWrapper, PrivacyCookie privacyCookie, ExecutorQueue executorQueue) {
        super("BCookieProvider constructor", executorQueue == null?new ExecutorQueue("Executor queue for bcookie provider", 30):executorQueue);

        this.mContext = context;
        if (this.mContext == null) {
            throw new IllegalArgumentException("Context should not be null");
        } else {
            this.mObservers = new ArrayList<>();
            this.mCookiesAvailable = this.createDeferredQueue("CookiesAvailable deferred queue");
            this.mIsCookiesAvailableQueuePaused = true;
            this.mProp = properties;

            // Injection is all-or-nothing: if any one of the four helpers is null, all are created
            // fresh and the injected ones are ignored. The injected path creates no DiskCache, so
            // getCachedCookieData then returns an empty CookieData.
            if (bCookie != null && aoCookie != null && googlePlayWrapper != null && privacyCookie != null) {
                this.mAOCookie = aoCookie;
                this.mBCookie = bCookie;
                this.mGooglePlayWrapper = googlePlayWrapper;
                this.mPrivacyCookie = privacyCookie;
            } else {
                // The created helpers all get the same DiskCache instance and this actor's target.
                this.mDiskCache = new DiskCache(this.target, context);
                this.mGooglePlayWrapper = new GooglePlayWrapper(this.target, context);
                this.mAOCookie = new AOCookie(this.target, this.mDiskCache, properties);
                this.mBCookie = new BCookie(this.target, this.mDiskCache, context.getApplicationContext());
                this.mPrivacyCookie = new PrivacyCookie(this.target, this.mContext, this.mDiskCache);
            }

            final BCookieProviderImpl impl = this;
            // Runs after a consent change and moves onto the actor before touching fields. It
            // stores the new OOC value and list, then rebuilds the snapshot so its CookieStore
            // holds the new OOC cookies. It broadcasts to all observers without checking whether
            // anything differed.
            this.mPrivacyInfoChangeCallback = new InternalCallback.PrivacyCookieChangeCallback() {
                public void omCompleted(int status,final String oocCookie, final List<HttpCookie> oocCookieList) {
                    impl.runAsync(new Runnable() {
                        public void run() {
                            impl.mOOCCookie = oocCookie;
                            impl.mOOCCookieList = oocCookieList;
                            CookieData currentCookieData = impl.reConstructCookieData(impl.mCookieData);
                            impl.mCookieData = currentCookieData;
                            impl.onCookieChanged(null);
                        }
                    });
                }
            };
            // On any consent change, asks PrivacyCookie to recompute privacy info and report back
            // through the callback above.
            this.mConsentListener = new IConsentListener() {
                public void onConsentChanged() {
                    impl.mPrivacyCookie.privacyInfoChange(impl.mPrivacyInfoChangeCallback);
                }
            };

            PrivacyManager.registerClient(this);
            PrivacyTrapsManager.with(this.mContext).registerConsentListener(this.mConsentListener, null);
        }
    }

    /**
     * Queued on mCookiesAvailable, so it waits until the first ready snapshot has resumed that
     * queue. The advertiser id passed on is read when the runnable runs, not when setCookies is
     * called.
     */
    public void setCookies(final HttpCookie bCookie, final HttpCookie aoCookie, final CompletionCallback callback) {
        this.mCookiesAvailable.runAsync(new Runnable() {
            public void run() {
                BCookieProviderImpl.this.setBCookieAndAOCookieWithCallback(bCookie, aoCookie, callback, BCookieProviderImpl.this.mCookieData.advertiserId);
            }
        });
    }

    /**
     * Sets the B and AO cookies in parallel through the two helpers and collects their outputs in
     * one ResultWrapper. After both callbacks have counted in, it merges the results into
     * mCookieData on the actor. The external callback gets 0 only when both sets succeeded and
     * ERROR_SETCOOKIE otherwise. Observers are notified only when a compared field changed.
     */
    private void setBCookieAndAOCookieWithCallback(final HttpCookie bCookie, final HttpCookie aoCookie, final CompletionCallback callback, final String advertiserId) {
        final ResultWrapper resultWrapper = new ResultWrapper();
        // updateData runs once both the B and AO cookie callbacks have completed
        final int[] runCounter = new int[1];
        final BCookieProviderImpl impl = this;
        final Runnable updateData = new Runnable() {
            public void run() {
                // The merge reads and replaces mCookieData, so it must run on this actor.
                assert Actor.currentActor() == BCookieProviderImpl.this;

                // Starts from the current snapshot. Only fields the helpers returned are
                // overwritten; the rest carry over.
                HttpCookie currentAOCookie = BCookieProviderImpl.this.mCookieData.aoCookie;
                HttpCookie currentBCookie = BCookieProviderImpl.this.mCookieData.bCookie;
                Boolean currentOptout = BCookieProviderImpl.this.mCookieData.isOptedOut;
                String currentAIM = BCookieProviderImpl.this.mCookieData.adInterestManagerValue;
                Boolean currentLimitAdTracking = BCookieProviderImpl.this.mCookieData.limitAdTracking;
                String currentAdvertiserId = BCookieProviderImpl.this.mCookieData.advertiserId;
                String currentHashedAdvertiserId = BCookieProviderImpl.this.mCookieData.hashedAdvertiserId;
                String currentAndroidId = BCookieProviderImpl.this.mCookieData.androidId;
                String currentHashedMacAddress = BCookieProviderImpl.this.mCookieData.hashedMacAddress;
                String currentHashedAndroidId = BCookieProviderImpl.this.mCookieData.hashedAndroidId;
                String currentDeviceId = BCookieProviderImpl.this.mCookieData.deviceId;
                int currentBCookieSource = BCookieProviderImpl.this.mCookieData.bCookieSource;
                Boolean currentConfigOptout = BCookieProviderImpl.this.mCookieData.isConfigOptedOut;

                boolean dataUpdated = false;

                // Once dataUpdated is true, later checks skip their comparison. A B cookie equal
                // to the current one is not assigned at all, while AO, AIM and opt-out values are
                // assigned whenever present.
                if (resultWrapper.mBCookie != null && !Utils.isCookieSame(resultWrapper.mBCookie, currentBCookie)) {
                    dataUpdated = true;
                    currentBCookie = resultWrapper.mBCookie;
                }

                if (resultWrapper.mAOCookie != null) {
                    if (!dataUpdated && !Utils.isCookieSame(resultWrapper.mAOCookie, currentAOCookie)) {
                        dataUpdated = true;
                    }
                    currentAOCookie = resultWrapper.mAOCookie;
                }

                // AIM and both opt-out values are filled only when the AO set returned status 0.
                // Otherwise they stay null here and the old values survive.
                if (resultWrapper.mAIM != null) {
                    if (!dataUpdated && !resultWrapper.mAIM.equals(currentAIM)) {
                        dataUpdated = true;
                    }
                    currentAIM = resultWrapper.mAIM;
                }

                if (resultWrapper.mOptout != null) {
                    if (!dataUpdated && !resultWrapper.mOptout.equals(currentOptout)) {
                        dataUpdated = true;
                    }
                    currentOptout = resultWrapper.mOptout;
                }

                if (resultWrapper.mConfigOptout != null) {
                    if (!dataUpdated && !resultWrapper.mConfigOptout.equals(currentConfigOptout)) {
                        dataUpdated = true;
                    }
                    currentConfigOptout = resultWrapper.mConfigOptout;
                }

                // Builds a fresh CookieStore of the AO, B and OOC cookies. The null URI adds each
                // cookie without associating it with a URI.
                CookieManager cookieManager = new CookieManager();
                CookieStore store = cookieManager.getCookieStore();
                if (currentAOCookie != null) {
                    store.add(null, currentAOCookie);
                }
                if (currentBCookie != null) {
                    store.add(null, currentBCookie);
                }
                if (impl.mOOCCookieList != null) {
                    Iterator iterator = impl.mOOCCookieList.iterator();
                    while(iterator.hasNext()) {
                        HttpCookie oocCookie = (HttpCookie)iterator.next();
                        store.add(null, oocCookie);
                    }
                }

                // Limit-ad-tracking, advertiser, Android id, device id and B cookie source values
                // are copied unchanged; setting cookies never alters them.
                BCookieProviderImpl.this.mCookieData = new CookieData(currentBCookie, currentAOCookie, currentOptout, currentAIM, currentLimitAdTracking, currentAdvertiserId, currentHashedAdvertiserId, currentAndroidId, currentHashedAndroidId, currentDeviceId, currentBCookieSource, currentConfigOptout, currentHashedMacAddress, impl.mGuid, impl.mElsid, impl.mGucCookie, impl.mOOCCookie, store);

                if (callback != null) {
                    Logger.d("BCookieProvider","External Cookie set callback triggered");
                    // Example: the B set returns 0 but the AO set fails. mIsAOCookieSet stays
                    // false, so the caller gets ERROR_SETCOOKIE, yet the new B cookie is still
                    // stored in the snapshot.
                    if (resultWrapper.mIsAOCookieSet && resultWrapper.mIsBCookieSet) {
                        callback.onCompleted(0, impl);
                    } else {
                        callback.onCompleted(ERROR_SETCOOKIE, impl);
                    }
                }
                // The external callback above fires either way; observers hear only of real
                // changes.
                if (dataUpdated) {
                    onCookieChanged(null);
                }
            }
        };
        // Handles the B cookie result by status. Status 0 stores the cookie with a one-year
        // lifetime. Status 4 is logged as an invalid incoming cookie and counted without a retry.
        // Any other status triggers a full refresh followed by one retry of the set.
        this.mBCookie.setCookieWithCallback(bCookie, new InternalCallback.InternalBCookieSetCallback() {
            public void onCompleted(int status, String outputBCookie) {
                if (status == 0) {
                    resultWrapper.mIsBCookieSet = true;
                    resultWrapper.mBCookie = Utils.generateHTTPCookieObject("B", outputBCookie, Constants.ONE_YR_SECONDS);
                } else if (status != 4) {
                    // The retry runs inside refresh's completion callback. That callback fires
                    // after refresh's merge has installed the refreshed advertiser id, and the
                    // retry passes this id to the helper.
                    BCookieProviderImpl.this.refresh(new CompletionCallback() {
                        public void onCompleted(int status, BCookieProvider sender) {
                            assert Actor.currentActor() == BCookieProviderImpl.this;
                            BCookieProviderImpl.this.mBCookie.setCookieWithCallback(bCookie, new InternalCallback.InternalBCookieSetCallback() {
                                public void onCompleted(int status, String bcookie) {
                                    if (status == 0) {
                                        resultWrapper.mIsBCookieSet = true;
                                        resultWrapper.mBCookie = Utils.generateHTTPCookieObject("B", bcookie, Constants.ONE_YR_SECONDS);
                                        Logger.d("BCookieProvider", "Successfully set bcookie after 2nd attempt");
                                    }

                                    Logger.d("BCookieProvider", "BCookie set callback triggered");
                                    // The retry counts its completion whether or not the second
                                    // attempt succeeded, so updateData can still run.
                                    synchronized (runCounter) {
                                        runCounter[0]++;
                                        if (runCounter[0] == 2) {
                                            impl.runAsync(updateData);
                                        }

                                    }
                                }
                            }, BCookieProviderImpl.this.mCookieData.advertiserId);
                        }
                    });
                    // Returns so this path does not count twice; the retry callback above counts
                    // instead.
                    return;
                } else {
                    Logger.d("BCookieProvider", "Incoming bcookie is not valid. Will not try to refresh the google play ad id");
                }
                Logger.d("BCookieProvider", "BCookie set callback triggered");
                // The counter is shared with the AO callback. Each callback adds one exactly once,
                // so whichever arrives second schedules updateData, and the merge runs once.
                synchronized (runCounter) {
                    runCounter[0]++;
                    if (runCounter[0] == 2) {
                        impl.runAsync(updateData);
                    }
                }
            }
        }, advertiserId);
        // An AO failure leaves every AO-derived field in resultWrapper null, so the merge keeps
        // the existing AO cookie, AIM and opt-out values.
        this.mAOCookie.setCookieWithCallback(aoCookie, new InternalCallback.InternalAOCookieSetCallback() {
            public void onCompleted(int status, String aoCookie, String aim, boolean optout, boolean configOptout) {
                if (status == 0) {
                    resultWrapper.mIsAOCookieSet = true;
                    resultWrapper.mAOCookie = Utils.generateHTTPCookieObject("AO", aoCookie, Constants.ONE_YR_SECONDS);
                    resultWrapper.mAIM = aim;
                    resultWrapper.mOptout = optout;
                    resultWrapper.mConfigOptout = configOptout;
                }
                Logger.d("BCookieProvider", "AOCookie set callback triggered");
                synchronized (runCounter) {
                    runCounter[0]++;
                    if (runCounter[0] == 2) {
                        impl.runAsync(updateData);
                    }
                }
            }
        });
    }

    /**
     * Reads the last persisted snapshot from DiskCache without going through the actor.
     */
    public CookieData getCachedCookieData() {
        if (this.mDiskCache == null) {
            Logger.e(TAG, "BCookie provider not initialized");
            return new CookieData();
        } else {
            return this.mDiskCache.getCachedCookieData();
        }
    }

    /**
     * Starts a full refresh, or joins one already running. The first caller launches three
     * branches: privacy cookie, Google Play ad id (possibly followed by a B cookie refresh) and
     * limit-ad-tracking (possibly followed by an AO refresh). Each branch adds one to a shared
     * counter, and the third arrival schedules updateData. Callers that arrive mid-run only queue
     * their callback and are answered by the same merge. Every callback receives status 0.
     */
    public void refresh(final CompletionCallback callback) {
        final ResultWrapper resultWrapper = new ResultWrapper();

        final BCookieProviderImpl impl = this;
        final Runnable updateData = new Runnable() {
            public void run() {
                // Uses the same merge scheme as setBCookieAndAOCookieWithCallback. It adds the ad
                // id, limit-ad-tracking, Android id, MAC hash, device id, B cookie source, config
                // opt-out and OOC value to the fields it compares.
                Logger.d(TAG, "Async force refresh finished");
                HttpCookie currentAOCookie = BCookieProviderImpl.this.mCookieData.aoCookie;
                HttpCookie currentBCookie = BCookieProviderImpl.this.mCookieData.bCookie;
                Boolean currentOptout = BCookieProviderImpl.this.mCookieData.isOptedOut;
                String currentAIM = BCookieProviderImpl.this.mCookieData.adInterestManagerValue;
                Boolean currentLimitAdTracking = BCookieProviderImpl.this.mCookieData.limitAdTracking;
                String currentAdvertiserId = BCookieProviderImpl.this.mCookieData.advertiserId;
                String currentHashedAdvertiserId = BCookieProviderImpl.this.mCookieData.hashedAdvertiserId;
                String currentAndroidId = BCookieProviderImpl.this.mCookieData.androidId;
                String currentHashedMacAddress = BCookieProviderImpl.this.mCookieData.hashedMacAddress;
                String currentHashedAndroidId = BCookieProviderImpl.this.mCookieData.hashedAndroidId;
                String currentDeviceId = BCookieProviderImpl.this.mCookieData.deviceId;
                int currentBCookieSource = BCookieProviderImpl.this.mCookieData.bCookieSource;
                Boolean currentConfigOptout = BCookieProviderImpl.this.mCookieData.isConfigOptedOut;
                String currentOocCookie = BCookieProviderImpl.this.mCookieData.oocCookie;
                boolean dataUpdated = false;
                if (resultWrapper.mBCookie != null && !Utils.isCookieSame(resultWrapper.mBCookie, currentBCookie)) {
                    dataUpdated = true;
                    currentBCookie = resultWrapper.mBCookie;
                }

                if (resultWrapper.mAOCookie != null) {
                    if (!dataUpdated && !Utils.isCookieSame(resultWrapper.mAOCookie, currentAOCookie)) {
                        dataUpdated = true;
                    }
                    currentAOCookie = resultWrapper.mAOCookie;
                }

                // A new advertiser id also recomputes its hash. Example: mAdId "" gives a hashed
                // id of "", and any non-empty id gives Utils.toSHA1 of that id.
                if (resultWrapper.mAdId != null) {
                    if (!dataUpdated && !resultWrapper.mAdId.equals(currentAdvertiserId)) {
                        dataUpdated = true;
                    }
                    currentAdvertiserId = resultWrapper.mAdId;
                    if (Utils.isEmpty(currentAdvertiserId)) {
                        currentHashedAdvertiserId = "";
                    } else {
                        currentHashedAdvertiserId = Utils.toSHA1(currentAdvertiserId);
                    }
                }

                if (resultWrapper.mLimitAdTracking != null) {
                    if (!dataUpdated && !resultWrapper.mLimitAdTracking.equals(currentLimitAdTracking)) {
                        dataUpdated = true;
                    }
                    currentLimitAdTracking = resultWrapper.mLimitAdTracking;
                }

                if (resultWrapper.mOptout != null) {
                    if (!dataUpdated && !resultWrapper.mOptout.equals(currentOptout)) {
                        dataUpdated = true;
                    }
                    currentOptout = resultWrapper.mOptout;
                }

                if (resultWrapper.mAIM != null) {
                    if (!dataUpdated && !resultWrapper.mAIM.equals(currentAIM)) {
                        dataUpdated = true;
                    }
                    currentAIM = resultWrapper.mAIM;
                }

                // The Android id follows the same rule: empty gives an empty hash, otherwise
                // Utils.toSHA1.
                if (resultWrapper.mAndroidId != null) {
                    if (!dataUpdated && !resultWrapper.mAndroidId.equals(currentAndroidId)) {
                        dataUpdated = true;
                    }
                    currentAndroidId = resultWrapper.mAndroidId;
                    if (Utils.isEmpty(currentAndroidId)) {
                        currentHashedAndroidId = "";
                    } else {
                        currentHashedAndroidId = Utils.toSHA1(currentAndroidId);
                    }
                }

                if (resultWrapper.mHashedMacAddress != null) {
                    if (!dataUpdated && !resultWrapper.mHashedMacAddress.equals(currentHashedMacAddress)) {
                        dataUpdated = true;
                    }
                    currentHashedMacAddress = resultWrapper.mHashedMacAddress;
                }

                if (resultWrapper.mDI != null) {
                    if (!dataUpdated && !resultWrapper.mDI.equals(currentDeviceId)) {
                        dataUpdated = true;
                    }
                    currentDeviceId = resultWrapper.mDI;
                }

                // A B cookie source of zero counts as not reported, so it never overwrites the
                // current source.
                if (resultWrapper.mBCookieSource != 0) {
                    if (!dataUpdated && resultWrapper.mBCookieSource != currentBCookieSource) {
                        dataUpdated = true;
                    }
                    currentBCookieSource = resultWrapper.mBCookieSource;
                }

                if (resultWrapper.mConfigOptout != null) {
                    if (!dataUpdated && !resultWrapper.mConfigOptout.equals(currentConfigOptout)) {
                        dataUpdated = true;
                    }
                    currentConfigOptout = resultWrapper.mConfigOptout;
                }

                // currentOocCookie only feeds the change check. The snapshot below takes
                // impl.mOOCCookie, which the privacy branch set before its count was added.
                if (resultWrapper.mOOCCookie != null) {
                    if (!dataUpdated && !resultWrapper.mOOCCookie.equals(currentOocCookie)) {
                        dataUpdated = true;
                    }
                    currentOocCookie = resultWrapper.mOOCCookie;
                }

                // Rebuilt the same way as in reConstructCookieData, from the merged AO and B
                // cookies plus the OOC list.
                CookieManager cookieManager = new CookieManager();
                CookieStore store = cookieManager.getCookieStore();
                if (currentAOCookie != null) {
                    store.add(null, currentAOCookie);
                }
                if (currentBCookie != null) {
                    store.add(null, currentBCookie);
                }

                if (impl.mOOCCookieList != null) {
                    Iterator iterator = impl.mOOCCookieList.iterator();
                    while(iterator.hasNext()) {
                        HttpCookie oocCookie = (HttpCookie)iterator.next();
                        store.add(null, oocCookie);
                    }
                }

                BCookieProviderImpl.this.mCookieData = new CookieData(currentBCookie, currentAOCookie, currentOptout, currentAIM, currentLimitAdTracking, currentAdvertiserId, currentHashedAdvertiserId, currentAndroidId, currentHashedAndroidId, currentDeviceId, currentBCookieSource, currentConfigOptout, currentHashedMacAddress, impl.mGuid, impl.mElsid, impl.mGucCookie, impl.mOOCCookie, store);
                // Answers every queued callback, including those that joined mid-refresh, then
                // clears the list so the next refresh call starts a new run.
                if (BCookieProviderImpl.this.mCallbackArray != null) {
                    Logger.d(TAG, "Force refresh finished. Callback triggered.");
                    Iterator iterator = BCookieProviderImpl.this.mCallbackArray.iterator();
                    while (iterator.hasNext()) {
                        CompletionCallback callback = (CompletionCallback) iterator.next();
                        callback.onCompleted(0, impl);
                    }
                }

                BCookieProviderImpl.this.mCallbackArray.clear();
                // Observers are notified only after all callbacks have been answered, and only if
                // something changed.
                if (dataUpdated) {
                    onCookieChanged(null);
                }
            }
        };
        // Bookkeeping runs on the actor, the same queue that runs updateData's clear. A null
        // callback is not queued, but it still starts a refresh when the list is empty.
        this.runAsync(new Runnable() {
            public void run() {
                if (callback != null) {
                    BCookieProviderImpl.this.mCallbackArray.add(callback);
                }
                if (BCookieProviderImpl.this.mCallbackArray.size() > 1) {
                    Logger.d(TAG, "Another refresh is coming in while one in ongoing");
                } else {
                    // updateData runs once the privacy, B cookie and AO cookie steps have all completed
                    final int[] runCounter = new int[1];
                    // Privacy branch. It stores the OOC value and list in the fields at once, so
                    // rebuilds before the merge already include them.
                    BCookieProviderImpl.this.mPrivacyCookie.forceRefresh(new InternalCallback.PrivacyCookieChangeCallback() {
                        public void omCompleted(int status, final String oocCookie, final List<HttpCookie> oocCookieList) {
                            impl.runAsync(new Runnable() {
                                public void run() {
                                    BCookieProviderImpl.this.mOOCCookie = oocCookie;
                                    BCookieProviderImpl.this.mOOCCookieList = oocCookieList;
                                    resultWrapper.mOOCCookie = oocCookie;
                                    resultWrapper.mOOCCookieList = oocCookieList;
                                    synchronized (runCounter) {
                                        runCounter[0]++;
                                        if (runCounter[0] == 3) {
                                            impl.runAsync(updateData);
                                        }
                                    }
                                }
                            });
                        }
                    });
                    // Google Play branch. One callback posts two actor runnables, the ad id check
                    // and the limit-ad-tracking check, and each adds one to the counter. With the
                    // privacy branch, that makes three counts in total.
                    BCookieProviderImpl.this.mGooglePlayWrapper.forceRefresh(new InternalCallback.GPForceRefreshCallback() {
                        public void onCompleted(int status, final String adId, final Boolean limitAdTracking) {
                            Logger.d(TAG, "GP force refresh callback triggered");
                            impl.runAsync(new Runnable() {
                                public void run() {
                                    String currentAdvertiserId = BCookieProviderImpl.this.mCookieData.advertiserId;
                                    // Refreshes the B cookie only if the ad id changed and a known
                                    // id is not being replaced by an empty one. Examples: current
                                    // "" and new "x" refreshes; current "x" and new "y" refreshes;
                                    // current "x" and new "" is skipped, keeping the old id and B
                                    // cookie.
                                    if (!adId.equals(currentAdvertiserId) && (Utils.isEmpty(currentAdvertiserId) || !Utils.isEmpty(adId))) {
                                        resultWrapper.mAdId = adId;
                                        BCookieProviderImpl.this.mBCookie.forceRefresh(new InternalCallback.BCookieForceRefreshCallback() {
                                            public void onCompleted(int status, String bCookie, String deviceId, String androidId, String hashedMacAddress, int bCookieSource) {
                                                resultWrapper.mBCookie = Utils.generateHTTPCookieObject("B", bCookie, Constants.ONE_YR_SECONDS);
                                                resultWrapper.mAndroidId = androidId;
                                                resultWrapper.mDI = deviceId;
                                                resultWrapper.mHashedMacAddress = hashedMacAddress;
                                                resultWrapper.mBCookieSource = bCookieSource;
                                                Logger.d(TAG, "BCookie force refresh callback triggered");
                                                synchronized(runCounter) {
                                                    runCounter[0]++;
                                                    if(runCounter[0] == 3) {
                                                        impl.runAsync(updateData);
                                                    }
                                                }
                                            }
                                        }, adId);
                                    } else {
                                        // Skipped branches still add to the counter; without this,
                                        // the count would never reach 3 and no callback would
                                        // fire.
                                        synchronized (runCounter) {
                                            runCounter[0]++;
                                            if (runCounter[0] == 3) {
                                                impl.runAsync(updateData);
                                            }
                                        }
                                    }
                                }
                            });

                            impl.runAsync(new Runnable() {
                                public void run() {
                                    // Same opt-out rule as getConfigOptout: "1" or "true", in any
                                    // letter case.
                                    String toOptout = BCookieProviderImpl.this.mProp.getProperty("ConfigOptionTargetingOptOut", "0");

                                    boolean isConfigOptedOut = false;
                                    if (toOptout.equalsIgnoreCase("1") || toOptout.equalsIgnoreCase("true")) {
                                        isConfigOptedOut = true;
                                    }

                                    Boolean currentLimitAdTracking = BCookieProviderImpl.this.mCookieData.limitAdTracking;
                                    Boolean targetLimitAdTracking = limitAdTracking;

                                    // Refreshes the AO cookie when no limit-ad-tracking value is
                                    // known yet, when Google Play reports a different non-null
                                    // value, or whenever config opt-out is on. A null report is
                                    // stored as false. Example: current null with report null
                                    // refreshes with false; current true with report null and no
                                    // opt-out is skipped.
                                    if (currentLimitAdTracking == null || (!currentLimitAdTracking.equals(targetLimitAdTracking) && limitAdTracking != null) || isConfigOptedOut) {
                                        if (limitAdTracking == null) {
                                            targetLimitAdTracking = false;
                                        } else {
                                            targetLimitAdTracking = limitAdTracking;
                                        }
                                        resultWrapper.mLimitAdTracking = targetLimitAdTracking;

                                        BCookieProviderImpl.this.mAOCookie.forceRefresh(new InternalCallback.AOCookieForceRefreshCallback() {
                                            public void onCompleted(int status, String aoCookie, String aim, boolean optout, boolean configOptout) {
                                                resultWrapper.mAOCookie = Utils.generateHTTPCookieObject("AO", aoCookie, Constants.ONE_YR_SECONDS);
                                                resultWrapper.mAIM = aim;
                                                resultWrapper.mOptout = optout;
                                                resultWrapper.mConfigOptout = configOptout;
                                                Logger.d(TAG, "AOCookie force refresh callback triggered");
                                                synchronized(runCounter) {
                                                    runCounter[0]++;
                                                    if(runCounter[0] == 3) {
                                                        impl.runAsync(updateData);
                                                    }
                                                }
                                            }
                                        }, targetLimitAdTracking, isConfigOptedOut);
                                    } else {
                                        synchronized (runCounter) {
                                            runCounter[0]++;
                                            if (runCounter[0] == 3) {
                                                impl.runAsync(updateData);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking variant. The semaphore starts with its only permit taken, so the second acquire
     * waits until the refresh callback releases it, even when this call joins a refresh already
     * running. Throws on the main looper thread.
     */
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Refresh without callback should not be triggered from main ui thread");
        } else {
            final Semaphore sem = new Semaphore(1);
            sem.acquireUninterruptibly(1);
            this.refresh(new CompletionCallback() {
                public void onCompleted(int status, BCookieProvider sender) {
                    sem.release(1);
                }
            });
            sem.acquireUninterruptibly(1);
            Logger.d(TAG, "All force refresh finished");
        }
    }

    /**
     * runSync blocks the caller until the observer is added. The observer then gets its own
     * notification, which onCookieChanged sends only after the cookies-available queue has been
     * resumed.
     */
    public void addCookieChangeObserver(final OnCookieChangeObserver observer) {
        if (observer != null) {
            this.runSync(new Runnable() {
                public void run() {
                    BCookieProviderImpl.this.mObservers.add(observer);
                    BCookieProviderImpl.this.onCookieChanged(observer);
                }
            });
        }

    }

    /**
     * Blocks until the observer is removed. An observer that was never added leaves the list
     * unchanged.
     */
    public void removeCookieChangeObserver(final OnCookieChangeObserver observer) {
        if (observer != null) {
            this.runSync(new Runnable() {
                public void run() {
                    BCookieProviderImpl.this.mObservers.remove(observer);
                }
            });
        }
    }

    /**
     * Once the snapshot has been ready, this keeps returning true even if a later CookieData would
     * report not ready.
     */
    private boolean isReady() {
        if (!this.mIsReady) {
            if (!this.mCookieData.isReady()) {
                return false;
            }

            this.mIsReady = true;
        }

        return this.mIsReady;
    }

    /**
     * Posts to the actor, so any thread may call it. The first time isReady() is true, it resumes
     * mCookiesAvailable, releasing queued setCookies, setGuidWithElsid, setGucCookie and
     * getCookieData work. Until then nothing is sent, so observers see only ready data. A null
     * listener broadcasts to every observer; a given listener gets a private notification.
     */
    private void onCookieChanged(final OnCookieChangeObserver listener) {
        final BCookieProviderImpl impl = this;
        this.runAsync(new Runnable() {
            public void run() {
                Logger.d(TAG, "Cookie did change notification received");
                if (BCookieProviderImpl.this.isReady() && BCookieProviderImpl.this.mIsCookiesAvailableQueuePaused) {
                    BCookieProviderImpl.this.mCookiesAvailable.resume();
                    BCookieProviderImpl.this.mIsCookiesAvailableQueuePaused = false;
                    Logger.d(TAG, "Cookies available queue resumed");
                }

                if (!BCookieProviderImpl.this.mIsCookiesAvailableQueuePaused) {
                    // Observers receive a rebuilt copy carrying the latest guid, elsid, GUC and
                    // OOC values, not the mCookieData instance itself.
                    CookieData newCookiesAvailable = BCookieProviderImpl.this.reConstructCookieData(BCookieProviderImpl.this.mCookieData);

                    if (listener == null) {
                        Iterator iterator = BCookieProviderImpl.this.mObservers.iterator();
                        while(iterator.hasNext()) {
                            OnCookieChangeObserver observer = (OnCookieChangeObserver)iterator.next();
                            Logger.d(TAG, "Going through the external observers to send out notifications");
                            observer.onCookieChanged(impl, newCookiesAvailable);
                        }
                    } else {
                        listener.onCookieChanged(impl, newCookiesAvailable);
                    }
                } else {
                    Logger.d(TAG, "Cookies available queue is still paused");
                }
            }
        });
    }

    /**
     * Blocking read. If the snapshot isn't ready, it starts refresh(null) without waiting on a
     * callback. It then reads through mCookiesAvailable, so the call is held until onCookieChanged
     * has resumed that queue. Throws on the main looper thread.
     */
    public CookieData getCookieData() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Get cookie data should not be triggered from main ui thread");
        } else {
            final boolean[] isReady = new boolean[1];
            this.runSync(new Runnable() {
                public void run() {
                    isReady[0] = BCookieProviderImpl.this.isReady();
                }
            });
            if (!isReady[0]) {
                this.refresh(null);
            }

            final CookieData[] resultWrapper = new CookieData[1];
            this.mCookiesAvailable.runSync(new Runnable() {
                public void run() {
                    resultWrapper[0] = BCookieProviderImpl.this.mCookieData;
                }
            });
            return resultWrapper[0];
        }
    }

    /**
     * Reads mProp on the actor, after any updateConfig already run there. Example: "TRUE" gives
     * true, "yes" gives false, and a missing key falls back to "0", which gives false.
     */
    public boolean getConfigOptout() {
        final boolean[] resultWrapper = new boolean[1];
        this.runSync(new Runnable() {
            public void run() {
                String toOptout = BCookieProviderImpl.this.mProp.getProperty("ConfigOptionTargetingOptOut", "0");
                if (toOptout.equalsIgnoreCase("1") || toOptout.equalsIgnoreCase("true")) {
                    resultWrapper[0] = true;
                }
            }
        });
        return resultWrapper[0];
    }

    /**
     * Applied asynchronously on the actor. Later config opt-out checks and refresh runs use the
     * new Properties.
     */
    public void updateConfig(final Properties prop) {
        this.runAsync(new Runnable() {
            public void run() {
                BCookieProviderImpl.this.mProp = prop;
            }
        });
    }

    /**
     * Reads the snapshot on the actor. If the live snapshot has no B cookie yet, it falls back to
     * the disk cache; the map is empty when neither has one.
     */
    public Map<String, String> getIdentifiers() {
        Map<String, String> mapOfIdentifiers = new HashMap<>();

        final CookieData[] resultWrapper = new CookieData[1];
        this.runSync(new Runnable() {
            public void run() {
                resultWrapper[0] = BCookieProviderImpl.this.mCookieData;
            }
        });

        if (resultWrapper[0].bCookie != null) {
            mapOfIdentifiers.put("bcookie", resultWrapper[0].bCookie.getValue());
        } else {
            CookieData cookieData = this.getCachedCookieData();
            if (cookieData != null && cookieData.bCookie != null) {
                mapOfIdentifiers.put("bcookie", cookieData.bCookie.getValue());
            }
        }

        return mapOfIdentifiers;
    }


    /**
     * Queued on mCookiesAvailable, so it waits until cookies are ready. The callback fires before
     * observers are notified, and observers are notified even if guid and elsid are unchanged.
     */
    public void setGuidWithElsid(final String guid, final String elsid, final CompletionCallback callback) {
        final BCookieProviderImpl impl = this;
        this.mCookiesAvailable.runAsync(new Runnable() {
            public void run() {
                BCookieProviderImpl.this.mGuid = guid;
                BCookieProviderImpl.this.mElsid = elsid;
                CookieData newCookieData = BCookieProviderImpl.this.reConstructCookieData(BCookieProviderImpl.this.mCookieData);
                BCookieProviderImpl.this.mCookieData = newCookieData;
                if (callback != null) {
                    callback.onCompleted(0, impl);
                }

                BCookieProviderImpl.this.onCookieChanged(null);
            }
        });

    }

    /**
     * Delegates to PrivacyTrapsManager for this provider's context.
     */
    public boolean isGDPRCompliant() {
        if (mContext == null) {
            return false;
        }
        return PrivacyTrapsManager.with(mContext).isGDPR();
    }

    /**
     * Fixed header name paired with the value from getGDPRComplianceHeaderValue.
     */
    public String getGDPRComplianceHeaderName() {
        return "X-OOC";
    }

    /**
     * Reads the field directly rather than on the actor, returning the OOC value last stored by a
     * privacy callback.
     */
    public String getGDPRComplianceHeaderValue() {
        return mOOCCookie;
    }

    public void addDomain(String domainName) {

    }
    public void removeDomain(String domainName) {

    }

    /**
     * Same queued pattern as setGuidWithElsid: stores the GUC value, rebuilds the snapshot and
     * notifies all observers.
     */
    private void setGucCookie(final String gucCookie, final CompletionCallback callback) {
        this.mCookiesAvailable.runAsync(new Runnable() {
            public void run() {
                BCookieProviderImpl.this.mGucCookie = gucCookie;
                CookieData newCookieData = BCookieProviderImpl.this.reConstructCookieData(BCookieProviderImpl.this.mCookieData);
                BCookieProviderImpl.this.mCookieData = newCookieData;
                BCookieProviderImpl.this.onCookieChanged(null);
            }
        });
    }

    /**
     * Copies every field of the given snapshot but takes guid, elsid, GUC and OOC values from the
     * current fields. It builds a fresh CookieStore of the AO, B and current OOC cookies. Every
     * caller shown runs it on the actor or the cookies-available queue.
     */
    private CookieData reConstructCookieData(CookieData cookieData) {
        HttpCookie currentAOCookie = cookieData.aoCookie;
        HttpCookie currentBCookie = cookieData.bCookie;
        Boolean currentOptout = cookieData.isOptedOut;
        String currentAIM = cookieData.adInterestManagerValue;
        Boolean currentLimitAdTracking = cookieData.limitAdTracking;
        String currentAdvertiserId = cookieData.advertiserId;
        String currentHashedAdvertiserId = cookieData.hashedAdvertiserId;
        String currentAndroidId = cookieData.androidId;
        String currentHashedMacAddress = cookieData.hashedMacAddress;
        String currentHashedAndroidId = cookieData.hashedAndroidId;
        String currentDeviceId = cookieData.deviceId;
        int currentBCookieSource = cookieData.bCookieSource;
        Boolean currentConfigOptout = cookieData.isConfigOptedOut;

        CookieManager cookieManager = new CookieManager();
        CookieStore store = cookieManager.getCookieStore();
        if (currentAOCookie != null) {
            store.add(null, currentAOCookie);
        }
        if (currentBCookie != null) {
            store.add(null, currentBCookie);
        }
        // A null list from a privacy callback adds no OOC cookies.
        if (this.mOOCCookieList != null) {
            Iterator iterator = this.mOOCCookieList.iterator();
            while(iterator.hasNext()) {
                HttpCookie oocCookie = (HttpCookie)iterator.next();
                store.add(null, oocCookie);
            }
        }

        CookieData newCookieData = new CookieData(currentBCookie, currentAOCookie, currentOptout, currentAIM, currentLimitAdTracking, currentAdvertiserId, currentHashedAdvertiserId, currentAndroidId, currentHashedAndroidId, currentDeviceId, currentBCookieSource, currentConfigOptout, currentHashedMacAddress, this.mGuid, this.mElsid, this.mGucCookie, this.mOOCCookie, store);
        return newCookieData;
    }
}
