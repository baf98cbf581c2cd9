/*
 * Caches privacy consent traps (URIs to show the user) and a consent cookie called guc per
 * account, and refreshes them by POSTing to a consent-check and a consent-record service on a
 * background thread pool. Most public calls answer from PrivacyCache first and start a request
 * only when cached values are missing, expired or due for refresh. Each consent-check request goes
 * through executeRestAPI, is parsed into a Response, and is handed to one of three
 * ConsentCheckCallback variants, which choose which of trap URI, guc cookie and jurisdiction get
 * written to the cache and what the caller is told. A consent-record refresh starts on every
 * getCachedTrap call and notifies registered listeners when the stored record changes. Times from
 * the service arrive in seconds and are cached in milliseconds.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyTrapsManager implements IPrivacyTrapsManager {
    @VisibleForTesting
    static final String AUTHORITY_GUCE_SERVICE = "guce.quatador.com";
    @VisibleForTesting
    static final String SCHEME_HTTPS = "https";
    @VisibleForTesting
    static final String CONSENT_CHECK_PATH = "/v1/consentCheck";
    @VisibleForTesting
    static final String CONSENT_RECORD_PATH = "/v1/consentRecord";
    @VisibleForTesting
    static final String HEADER_REQUEST_ID = "y-rid";

    @VisibleForTesting
    static final String DONE_URL_GUC_QUERY_PARAM = "guc";
    @VisibleForTesting
    static final String DONE_URL_RECHECK_QUERY_PARAM = "recheckTime";

    /**
     * Shared instance; volatile so the unlocked check in getInstance sees an instance published by
     * createInstance on another thread.
     */
    private static volatile PrivacyTrapsManager sInstance = null;

    private final Context context;
    /**
     * Listener to the handler that should run its callback; a null or cleared reference means the
     * callback runs on the notifying thread.
     */
    private Map<IConsentListener, WeakReference<Handler>> consentListenerMap;

    PrivacyTrapsManager(Context context) {
        // The application context outlives any activity, so the long-lived singleton does not hold
        // on to the caller's context.
        this.context = context.getApplicationContext();
        // Single puts and removes are synchronized by the wrapper, but iteration is not, which is
        // why notifyConsentQueue copies the map under its lock.
        this.consentListenerMap = Collections.synchronizedMap(new HashMap<IConsentListener, WeakReference<Handler>>());
    }

    /**
     * Locked on the class so concurrent first calls build only one instance; any later call
     * returns that instance and ignores its own context.
     */
    static synchronized PrivacyTrapsManager createInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new PrivacyTrapsManager(context);
        }

        return sInstance;
    }

    /**
     * Lazy Loading
     */
    static PrivacyTrapsManager getInstance(@NonNull Context context) {
        // Unlocked fast path; when it sees null, createInstance re-checks under the lock, so a
        // race here still yields the same instance.
        if (sInstance == null) {
            sInstance = createInstance(context);
        }

        return sInstance;
    }

    /**
     * static accessor for the dual interface
     */
    public static IPrivacyTrapsManager with(@NonNull Context context) {
        return getInstance(context);
    }

    /**
     * Returns the cached trap URI if it exists and has not expired.
     */
    @Override
    @Nullable
    public Uri getCachedTrap(@Nullable final IPrivacyAccount account) throws IllegalArgumentException {
        Uri trapUri = null;

        // Stores the account as the current user, which getConsentRecord later uses for its log
        // entries.
        PrivacyCache.putCurrentUser(context, account);

        /*
        Take advantage of this check to fetch the user's consent record as well.
         */
        fetchConsentRecordIfNeeded(account);

        String trapUriStr = PrivacyCache.getTrapUri(context, account);
        if (TextUtils.isEmpty(trapUriStr)) {
            PrivacyLog.with().logEvent(context, PrivacyLog.NO_CACHED_TRAP);
        } else {
            long trapUriExpiryTime = PrivacyCache.getTrapUriExpiryTime(context, account);
            long currentTime = System.currentTimeMillis();

            // An expiry equal to the current time already counts as expired, e.g. expiry 5000 ms
            // and now 5000 ms returns null.
            if (trapUriExpiryTime <= currentTime) {
                PrivacyLog.with().logEvent(context, PrivacyLog.CACHED_TRAP_EXPIRED);
            } else {
                trapUri = Uri.parse(trapUriStr);
                PrivacyLog.with().trapUri(trapUri).logEvent(context, PrivacyLog.CACHED_TRAP_EXISTS);
            }
        }

        return trapUri;
    }

    @Override
    public void fetchTrap(@Nullable final IPrivacyAccount account, @Nullable Map<String, String> customParams, @NonNull final TrapsCallback callback) throws IllegalArgumentException {
        // A non-empty guc cookie that has not expired means no request is made and the callback
        // gets a null trap synchronously.
        if (!TextUtils.isEmpty(PrivacyCache.getGucCookie(context, account)) &&
                PrivacyCache.getGucCookieExpiryTime(context, account) > System.currentTimeMillis()) {
            callback.success(null);
        } else {
            PrivacyLog.with().guid(PrivacyCache.getGuid(account)).logEvent(context, PrivacyLog.FETCH_TRAP);
            // Otherwise the request runs on the thread pool, so the callback is invoked later on a
            // worker thread, not the caller's.
            makeConsentCheckApiRequest(account, customParams, ConsentCheckCallback.updateGucAndTrap(this, account, callback));
        }
    }

    @Override
    public void clearTrap(@NonNull Uri trapUri) throws IllegalArgumentException {
        PrivacyCache.clearTrap(context, trapUri);
    }

    @Override
    public void onDismissTrap(@Nullable IPrivacyAccount account) throws IllegalArgumentException {
        // getCachedTrap also stores the current user and starts a consent-record refresh, and
        // yields only an unexpired cached trap.
        PrivacyCache.clearTrap(context, getCachedTrap(account));
        PrivacyLog.with().guid(PrivacyCache.getGuid(account)).logEvent(context, PrivacyLog.DISMISS_TRAP);
        // After a dismissal only the guc cookie and jurisdiction are refreshed; the trap in the
        // response is logged but not cached.
        makeConsentCheckApiRequest(account, null, ConsentCheckCallback.updateGucOnly(this, account));
    }

    @Override
    public boolean isGDPR(@Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback) {
        // The request is asynchronous, so this call returns whatever the cache holds now and the
        // fresh answer reaches the callback later.
        if (!PrivacyCache.isGdprJurisdictionCached(context, account)) {
            // No Cached GDPR jurisdiction; make network call to check
            this.makeConsentCheckApiRequest(account, null, ConsentCheckCallback.updateGDPRStatus(this, account, callback));
        }
        return PrivacyCache.isGdprJurisdiction(context, account);
    }

    @Override
    public boolean isGDPR() {
        return PrivacyCache.isGdprJurisdiction(context);
    }

    @Override
    public void onDismissTrap(@Nullable IPrivacyAccount account, @NonNull Map<String, String> doneUrlQueryParams) {
        String guc = doneUrlQueryParams.get(DONE_URL_GUC_QUERY_PARAM);
        String recheckTime = doneUrlQueryParams.get(DONE_URL_RECHECK_QUERY_PARAM);

        // Both the guc value and recheckTime must be present; recheckTime is in seconds and a
        // non-numeric value makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(guc) && !TextUtils.isEmpty(recheckTime)) {
            PrivacyCache.saveGucCookie(context, account, guc);

            // convert recheckTime to milliseconds
            long gucExpiryTime = Long.parseLong(recheckTime) * 1000;
            long currentTime = System.currentTimeMillis();
            // The expiry is clamped to at least now, e.g. recheckTime "1" gives 1000 ms, which is
            // in the past, so now is stored and fetchTrap's strict greater-than check treats the
            // cookie as already expired.
            PrivacyCache.saveGucCookieExpiryTime(context,
                    account,
                    gucExpiryTime < currentTime ? currentTime : gucExpiryTime);

            PrivacyLog.with().guid(PrivacyCache.getGuid(account)).gucCookie(doneUrlQueryParams.get(DONE_URL_GUC_QUERY_PARAM)).logEvent(context, PrivacyLog.DISMISS_TRAP_SAVE_GUC);
        }

        // The trap is cleared whether or not a guc cookie was saved above.
        PrivacyCache.clearTrap(context, getCachedTrap(account));
    }

    /**
     * @return The user's consent record from the cache.
     */
    @Override
    @NonNull
    public Map<String, String> getConsentRecord() {
        Map<String, String> consentRecord = PrivacyCache.getConsentRecordMap(this.context);

        // A null and an empty cached record are treated alike, so callers never receive null.
        if (consentRecord == null || consentRecord.isEmpty()) {
            PrivacyLog.with().guid(PrivacyCache.getCurrentUser(this.context)).logEvent(this.context, PrivacyLog.CACHED_CONSENT_RECORD_NOT_EXISTS);
            // Collections.emptyMap is immutable, so callers must not write into the returned map.
            consentRecord = Collections.emptyMap();
        } else {
            PrivacyLog.with().guid(PrivacyCache.getCurrentUser(this.context)).logEvent(this.context, PrivacyLog.CACHED_CONSENT_RECORD_EXISTS);
        }
        return consentRecord;
    }

    @Override
    public void registerConsentListener(IConsentListener consentListener, WeakReference<Handler> handlerWeakReference) {
        // Registering the same listener again replaces its handler reference rather than adding a
        // second entry.
        this.consentListenerMap.put(consentListener, handlerWeakReference);
    }

    @Override
    public void unregisterConsentListener(IConsentListener consentListener) {
        // Unregistering a listener that was never registered changes nothing.
        if (this.consentListenerMap.containsKey(consentListener)) {
            this.consentListenerMap.remove(consentListener);
        }
    }

    void notifyConsentQueue() {
        Map<IConsentListener, WeakReference<Handler>> listeners;
        // Copying under the map's own lock lets listeners register or unregister from inside
        // onConsentChanged without disturbing this iteration.
        synchronized (this.consentListenerMap) {
            listeners = new HashMap<>(this.consentListenerMap);
        }
        for (final Map.Entry<IConsentListener, WeakReference<Handler>> entry : listeners.entrySet()) {
            WeakReference<Handler> handlerWeakReference = entry.getValue();
            Handler handler = handlerWeakReference == null ? null : handlerWeakReference.get();
            // With no handler, or one already garbage-collected, the listener runs directly on
            // this thread, which for consent-record refreshes is a pool thread.
            if (handler == null) {
                entry.getKey().onConsentChanged();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onConsentChanged();
                    }
                });
            }
        }
    }

    @VisibleForTesting
    void cacheTrapUriInfo(IPrivacyAccount account, Response response) {
        // String.valueOf turns the parsed Uri back into text for the cache; getCachedTrap parses
        // it again.
        PrivacyCache.saveTrapUri(context, account, String.valueOf(response.openUri));
        // Already in milliseconds, as converted by Response.from.
        PrivacyCache.saveTrapUriExpiryTime(context, account, response.openUriExpiryTime);
    }

    @VisibleForTesting
    void cacheGucInfo(IPrivacyAccount account, Response response) {
        PrivacyCache.saveGucCookie(context, account, response.gucCookie);
        // The response's recheck time becomes the guc cookie's expiry, which fetchTrap compares
        // against the current time.
        PrivacyCache.saveGucCookieExpiryTime(context, account, response.recheckTime);
    }

    @VisibleForTesting
    void cacheJurisdictionInfo(IPrivacyAccount account, Response response) {
        // An explicit isGDPRJurisdiction flag wins over the jurisdiction string; when neither is
        // present the cached value stays untouched.
        if (response.hasGdprJurisdiction) {
            PrivacyCache.putGdprJurisdictionInfo(context, account, response.gdprJurisdiction);
        } else if (response.hasJurisdiction) {
            // Matched case-insensitively, e.g. "GDPR_JURISDICTION" caches true and any other
            // string caches false.
            PrivacyCache.putGdprJurisdictionInfo(context, account, response.jurisdiction.equalsIgnoreCase("gdpr_jurisdiction"));
        }
    }

    @VisibleForTesting
    JSONObject executeRestAPI(@NonNull String uri, @Nullable IPrivacyAccount account, @Nullable Map<String, String> customParams)
            throws JSONException, IOException, NetworkManager.NetworkException {
        // Device and client identifiers go into the payload, which Request.from turns into the
        // deviceIdentifiers array.
        Map<String, String> payload = new HashMap<>();
        payload.putAll(Identifiers.getDeviceIdentifiers(context));
        payload.putAll(PrivacyManager.getClientIdentifiers());
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        // Debug identifiers are added to the body as well as to the URL query; a map passed by the
        // caller is changed in place.
        customParams.putAll(Identifiers.getDebugIdentifiers(context));
        // The cached guc cookie, if any, is sent so the service knows the consent the device
        // already holds.
        Request request = Request.from(payload, customParams, Identifiers.getNamespace(context), PrivacyCache.getGucCookie(context, account));

        Map<String, String> headers = new HashMap<>();
        // Each call gets a newly generated request id.
        headers.put(HEADER_REQUEST_ID, PrivacySession.RandomGenerator.generate());
        // Account authorization headers are added last, so one with the same name would replace
        // the request id.
        if (account != null && account.getAuthorizationHeaders() != null) {
            headers.putAll(account.getAuthorizationHeaders());
        }

        // Network and parse errors are not caught here; both callers catch the same three
        // exception types.
        return NetworkManager.executeJsonPostLegacy(uri, headers, request.jsonPayload);
    }

    @WorkerThread
    @VisibleForTesting
    void makeConsentCheckApiRequest(@Nullable final IPrivacyAccount account, @Nullable final Map<String, String> customParams, @NonNull final ConsentCheckCallback callback) {
        // Runs on the thread pool, so both callback methods are called from a worker thread.
        PrivacyThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = executeRestAPI(getGuceSerivceUrl(CONSENT_CHECK_PATH), account, customParams);
                    Response response = Response.from(jsonObject);
                    callback.success(context, response);
                } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                    // Errors from parsing the Response also land here, because Response.from
                    // throws JSONException.
                    callback.failure(context, e);
                }
            }
        });
    }

    /**
     * Builds the GUCE service URL for the given path, with the debug identifiers as query parameters.
     */
    @VisibleForTesting
    String getGuceSerivceUrl(String path) {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(SCHEME_HTTPS)
                .authority(AUTHORITY_GUCE_SERVICE)
                .path(path);
        Map<String, String> debugIdentifiers = Identifiers.getDebugIdentifiers(context);
        for (Map.Entry<String, String> entry : debugIdentifiers.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return uriBuilder.build().toString();
    }

    /**
     * Fetches the consent record in the background when the cached one needs refreshing,
     * and notifies the consent listeners when it was updated.
     */
    @WorkerThread
    @VisibleForTesting
    void fetchConsentRecordIfNeeded(@Nullable final IPrivacyAccount account) {
        // The cache decides whether a refresh is due; when it is not, the task ends without a
        // network call.
        PrivacyThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                /*
                 * Refresh consent record => make network call.
                 */
                if (PrivacyCache.refreshConsentRecord(context, account)) {
                    try {
                        JSONObject jsonObject = executeRestAPI(getGuceSerivceUrl(CONSENT_RECORD_PATH), account, null);
                        ConsentRecordResponse response = ConsentRecordResponse.from(jsonObject);
                        // Metadata is stored even when the record itself turns out unchanged.
                        PrivacyCache.updateConsentRecordMetadata(context, response.consentRecordMetadata);

                        // Listeners are notified only when the cache reports that the stored
                        // record changed.
                        if (PrivacyCache.updateConsentRecord(context, response.consentRecordData)) {
                            notifyConsentQueue();
                        }

                        PrivacyLog.with().logEvent(context, PrivacyLog.FETCH_CONSENT_RECORD_SUCCESS);
                    } catch (JSONException | IOException | NetworkManager.NetworkException e) {
                        // Failures are only logged; the next getCachedTrap call starts another
                        // attempt if the cache still asks for a refresh.
                        PrivacyLog.with().errorMessage(e.getMessage()).logEvent(context, PrivacyLog.FETCH_CONSENT_RECORD_FAILURE);
                    }
                }
            }
        });
    }

    /**
     * Base for the consent-check outcomes: each subclass decides which parts of a Response are
     * cached and who is told about success or failure.
     */
    abstract static class ConsentCheckCallback {
        final PrivacyTrapsManager manager;
        final IPrivacyAccount account;

        public ConsentCheckCallback(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
            this.manager = manager;
            this.account = account;
        }

        static ConsentCheckCallback updateGucOnly(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
            return new UpdateGucOnly(manager, account);
        }

        static ConsentCheckCallback updateGucAndTrap(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @NonNull TrapsCallback callback) {
            return new UpdateGucAndTrap(manager, account, callback);
        }

        static ConsentCheckCallback updateGDPRStatus(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback) {
            return new UpdateGDPRStatus(manager, account, callback);
        }

        abstract void failure(Context context, Exception e);

        abstract void success(Context context, Response response);

        /**
         * Caches trap, guc and jurisdiction, then answers the optional callback.
         */
        static class UpdateGDPRStatus extends ConsentCheckCallback {
            @Nullable
            final GDPRStatusCallback callback;

            public UpdateGDPRStatus(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @Nullable GDPRStatusCallback callback) {
                super(manager, account);
                this.callback = callback;
            }

            @Override
            public void success(Context context, Response response) {
                manager.cacheTrapUriInfo(account, response);
                manager.cacheGucInfo(account, response);
                manager.cacheJurisdictionInfo(account, response);

                if (callback != null) {
                    // The answer is read back from the cache, so a response without any
                    // jurisdiction field reports the value cached earlier.
                    callback.success(PrivacyCache.isGdprJurisdiction(context, account));
                }
            }

            @Override
            public void failure(Context context, Exception e) {
                if (callback != null) {
                    callback.failure(e);
                }
            }
        }

        /**
         * Extends UpdateGucOnly so that super.success caches guc and jurisdiction and logs, before
         * the trap is cached and handed to the caller.
         */
        static class UpdateGucAndTrap extends UpdateGucOnly {
            @NonNull
            final TrapsCallback callback;

            public UpdateGucAndTrap(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account, @NonNull TrapsCallback callback) {
                super(manager, account);
                this.callback = callback;
            }

            @Override
            public void success(Context context, Response response) {
                super.success(context, response);

                manager.cacheTrapUriInfo(account, response);

                Uri trapUri;
                long currentTime = System.currentTimeMillis();
                // A missing openUriExpiryTime parses as 0, which is before now, so the caller
                // receives null instead of the parsed URI.
                if (response.openUriExpiryTime >= currentTime) {
                    trapUri = response.openUri;
                } else {
                    trapUri = null;
                }

                callback.success(trapUri);
            }

            @Override
            public void failure(Context context, Exception e) {
                // Logs the failure through UpdateGucOnly before passing the exception to the
                // caller's callback.
                super.failure(context, e);
                callback.failure(e);
            }
        }

        /**
         * Caches guc and jurisdiction only; the trap URI appears in the log but is not cached.
         */
        static class UpdateGucOnly extends ConsentCheckCallback {
            UpdateGucOnly(@NonNull PrivacyTrapsManager manager, @Nullable IPrivacyAccount account) {
                super(manager, account);
            }

            @Override
            public void success(Context context, Response response) {
                manager.cacheGucInfo(account, response);
                manager.cacheJurisdictionInfo(account, response);

                PrivacyLog.with().guid(PrivacyCache.getGuid(account))
                        .trapUri(response.openUri)
                        .gucCookie(response.gucCookie)
                        .logEvent(context, PrivacyLog.FETCH_TRAPS_SUCCESS);
            }

            @Override
            void failure(Context context, Exception e) {
                PrivacyLog.with().guid(PrivacyCache.getGuid(account)).errorMessage(e.getMessage()).logEvent(context, PrivacyLog.FETCH_TRAPS_FAILURE);
            }
        }
    }

    static class Request implements Stub.Request {
        public final JSONObject jsonPayload;

        Request(final JSONObject requestObject) {
            jsonPayload = requestObject;
        }

        static Request from(Map<String, String> deviceIdentifiers, Map<String, String> customParams, String namespace, String gucCookie) throws JSONException {
            // Custom params form the base object, so custom keys named deviceIdentifiers,
            // deviceLocale, namespace or guc are replaced by the values set below.
            JSONObject jsonRequestObject = new JSONObject(customParams);
            JSONArray jsonDeviceIdentifiers = new JSONArray();
            // Each identifier becomes an object, e.g. {x: 1} gives [{"type": "x", "id": "1"}].
            for (Map.Entry<String, String> entry : deviceIdentifiers.entrySet()) {
                JSONObject jsonDevice = new JSONObject();
                jsonDevice.put("type", entry.getKey());
                jsonDevice.put("id", entry.getValue());
                jsonDeviceIdentifiers.put(jsonDevice);
            }
            jsonRequestObject.put("deviceIdentifiers", jsonDeviceIdentifiers);
            jsonRequestObject.put("deviceLocale", Identifiers.getLocale());
            jsonRequestObject.put("namespace", namespace);
            // The guc key is left out when no cookie is cached.
            if (!TextUtils.isEmpty(gucCookie)) {
                jsonRequestObject.put("guc", gucCookie);
            }

            return new Request(jsonRequestObject);
        }
    }

    /**
     * Parsed consent-check result; both times are in milliseconds and the has-flags tell an absent
     * field apart from false or an empty string.
     */
    public static class Response implements Stub.Response {
        public final Uri openUri;
        public final String gucCookie;
        public final long recheckTime;
        public final long openUriExpiryTime;
        public final boolean hasJurisdiction;
        public final String jurisdiction;
        public final boolean hasGdprJurisdiction;
        public final boolean gdprJurisdiction;

        Response(Builder builder) {
            this.openUri = builder.openUri;
            this.gucCookie = builder.gucCookie;
            this.recheckTime = builder.recheckTime;
            this.openUriExpiryTime = builder.openUriExpiryTime;
            this.hasJurisdiction = builder.hasJurisdiction;
            this.jurisdiction = builder.jurisdiction;
            this.hasGdprJurisdiction = builder.hasGdprJurisdiction;
            this.gdprJurisdiction = builder.gdprJurisdiction;
        }

        /**
         * The open-URI-expiry-time and recheck-time received in the GUCE Service response are in seconds.
         * This method converts those times to milliseconds by appropriately multiplying each of them by 1000
         */
        static Response from(JSONObject jsonObject) throws JSONException {
            /*
            Response
                We assign default values for non-existent values in here.
             */
            String openUri = jsonObject.optString("openUri");
            // optString yields an empty string for a missing key, so openUri is parsed from "" and
            // the cookie is empty rather than null.
            String gucCookie = jsonObject.optString("guc");
            // recheck time is expected in the format of seconds since epoch
            long recheckTime = jsonObject.optLong("recheckTime") * 1000;
            // A missing key gives 0, so both times become 0 ms; a value of 60 becomes 60000.
            long openUriExpiryTime = jsonObject.optLong("openUriExpiryTime") * 1000;
            // Presence flags let cacheJurisdictionInfo skip the cache when the service sent no
            // jurisdiction at all.
            boolean hasJurisdiction = jsonObject.has("jurisdiction");
            String jurisdiction = jsonObject.optString("jurisdiction");
            boolean hasGdprJurisdiction = jsonObject.has("isGDPRJurisdiction");
            // A present but non-boolean value also yields false.
            boolean gdprJurisdiction = jsonObject.optBoolean("isGDPRJurisdiction", false);

            Uri openUriParsed = Uri.parse(openUri);
            Builder builder = Builder.get()
                    .openUri(openUriParsed)
                    .gucCookie(gucCookie)
                    .recheckTime(recheckTime)
                    .openUriExpiryTime(openUriExpiryTime)
                    .hasJurisdiction(hasJurisdiction)
                    .jurisdiction(jurisdiction)
                    .hasGdprJurisdiction(hasGdprJurisdiction)
                    .gdprJurisdiction(gdprJurisdiction);
            return new Response(builder);
        }

        /**
         * Plain setters; any field never set keeps its Java default of null, 0 or false.
         */
        static class Builder {
            private Uri openUri;
            private String gucCookie;
            private long recheckTime;
            private long openUriExpiryTime;
            private boolean hasJurisdiction;
            private String jurisdiction;
            private boolean hasGdprJurisdiction;
            private boolean gdprJurisdiction;

            static Builder get() {
                return new Builder();
            }

            Builder openUri(Uri openUri) {
                this.openUri = openUri;
                return this;
            }

            Builder gucCookie(String gucCookie) {
                this.gucCookie = gucCookie;
                return this;
            }

            Builder recheckTime(long recheckTime) {
                this.recheckTime = recheckTime;
                return this;
            }

            /**
             * Expects milliseconds; Response.from converts before calling.
             */
            Builder openUriExpiryTime(long openUriExpiryTimeInMilliSecs) {
                this.openUriExpiryTime = openUriExpiryTimeInMilliSecs;
                return this;
            }

            Builder jurisdiction(String jurisdiction) {
                this.jurisdiction = jurisdiction;
                return this;
            }

            Builder hasJurisdiction(boolean hasJurisdiction) {
                this.hasJurisdiction = hasJurisdiction;
                return this;
            }

            Builder hasGdprJurisdiction(boolean hasGdprJurisdiction) {
                this.hasGdprJurisdiction = hasGdprJurisdiction;
                return this;
            }

            Builder gdprJurisdiction(boolean gdprJurisdiction) {
                this.gdprJurisdiction = gdprJurisdiction;
                return this;
            }
        }
    }

    /**
     * Both "data" and "meta" must be objects, otherwise getJSONObject throws JSONException, which
     * fetchConsentRecordIfNeeded catches and logs.
     */
    static class ConsentRecordResponse {
        final ConsentRecordData consentRecordData;
        final ConsentRecordMetadata consentRecordMetadata;

        private ConsentRecordResponse(JSONObject jsonObject) throws JSONException {
            consentRecordData = ConsentRecordData.from(jsonObject.getJSONObject("data"));
            consentRecordMetadata = ConsentRecordMetadata.from(jsonObject.getJSONObject("meta"));
        }

        static ConsentRecordResponse from(JSONObject jsonObject) throws JSONException {
            return new ConsentRecordResponse(jsonObject);
        }
    }

    static class ConsentRecordData {
        final JSONObject consentRecordJson;

        private ConsentRecordData(JSONObject jsonObject) throws JSONException {
            // The record itself sits under data.consentRecord; a missing key throws JSONException.
            this.consentRecordJson = jsonObject.getJSONObject("consentRecord");
        }

        static ConsentRecordData from(JSONObject jsonObject) throws JSONException {
            return new ConsentRecordData(jsonObject);
        }
    }

    static class ConsentRecordMetadata {
        final long recheckTime;
        final long expiryTime;
        static final String KEY_CACHE_CONTROL = "cacheControl";
        static final String KEY_RECHECK_TIME = "recheckTime";
        static final String KEY_EXPIRY_TIME = "expiryTime";

        /**
         * The server's cacheControl values and the default below are handled in seconds and
         * converted to milliseconds only when stored.
         */
        private ConsentRecordMetadata(JSONObject jsonObject) throws JSONException {
            // GUCE usually sends data in seconds
            long currentTime = System.currentTimeMillis() / 1000;
            // A missing cacheControl object throws JSONException, failing the whole consent-record
            // response.
            JSONObject cacheControlJson = jsonObject.getJSONObject(KEY_CACHE_CONTROL);
            // A missing recheckTime defaults to the parse time, so the record is due for a recheck
            // straight away.
            recheckTime = cacheControlJson.optLong(KEY_RECHECK_TIME, currentTime) * 1000;
            long defaultExpiryTime = PrivacyCache.getConsentRecordMaxExpiryTimeInSecs();
            long expiryTime = cacheControlJson.optLong(KEY_EXPIRY_TIME, defaultExpiryTime);

            // For example, a server value of 500 with a default of 300 stores 300, then 300000 ms;
            // a missing value stores the default.
            if (expiryTime > defaultExpiryTime) {
                // Cap the consent record expiryTime by our default expiry time
                expiryTime = defaultExpiryTime;
            }
            this.expiryTime = expiryTime * 1000;
        }

        static ConsentRecordMetadata from(JSONObject jsonObject) throws JSONException {
            return new ConsentRecordMetadata(jsonObject);
        }
    }
}
