package com.yahoo.mobile.client.share.telemetry;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.SystemClock;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class assists in the automated logging of telemetry in form of JSON blobs.
 * The logging methods here will enqueue telemetry to be handled by the underlying telemetry
 * sender.
 *
 */
public class TelemetryLog {

    /**
     * Sent as "ver" in every event.
     */
    public static final String VERSION = "4.0.1";

    /**
     * Tag for this class's logcat output only. It is never part of the sent JSON.
     */
    public static final String LOG_TAG = "Telemetry";
    public static final String ERROR = "Error encoding Telemetry";

    /**
     * Key name constants.
     */
    public static final String PROPERTY_PREFIX = "c-";
    public static final String KEY_VERSION = "ver";
    public static final String KEY_NAME = "name";
    public static final String KEY_SESSION_ID = "sid";
    public static final String KEY_REQUEST_ID = "rid";
    public static final String KEY_START_TIME_MS = "stms";
    public static final String KEY_DCACHEHIT = "dcachehit";
    public static final String KEY_DURATION = "dur";
    public static final String KEY_URL = "url";
    public static final String KEY_HTTP_STATUS = "httpstatus";
    public static final String KEY_BYTES_RECEIVED = "bytes_recv";
    public static final String KEY_RETRIES = "retries";
    public static final String KEY_NETWORK = "nwt";
    public static final String KEY_APP_STATE = "app_state";
    public static final String KEY_BYTES_SENT = "bytes_sent";
    public static final String KEY_SSL_TIME_MS = "ssl";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DNS = "dns";
    public static final String KEY_CON = "con";
    public static final String KEY_FB = "fb";
    public static final String KEY_UP = "up";
    public static final String KEY_SERVER_IP = "sip";
    public static final String KEY_MEMORY = "memory";
    /**
     * Sent with the "c-" prefix, as "c-ignore_sampling", and only when sampling was bypassed.
     */
    public static final String IGNORE_SAMPLING = "ignore_sampling";

    public static final String WWAN  = "wwan";
    public static final String WIFI  = "wifi";
    public static final String ETHERNET   = "ethernet";
    public static final String BLUETOOTH  = "bluetooth";

    public static final String FOREGROUND   = "foreground";
    public static final String BACKGROUND   = "background";

    /**
     * Fallback for network type lookups, and the value given to duration events that name no
     * network type.
     */
    public static final String UNKNOWN    = "unknown";

    /**
     * Predefined event name constants
     */
    // Used when an app opens up and displays content after AppStart
    // This could be a request from disk-cache (stale) or fetched from
    // network ( fresh )
    public static final String COLD_START_EVENT_NAME = "cold_start";

    // App had fresh content on disk-cache, displayed from disk-cache
    public static final String COLD_START_FRESH_CONTENT_EVENT_NAME = "cold_start_fresh_content";

    // App had stale data on disk-cache, performed a request, got new
    // data and displayed it
    public static final String COLD_START_STALE_CONTENT_EVENT_NAME = "cold_start_stale_content";

    // App had no data on disk-cache, performed a request to get data
    // and displayed it
    public static final String COLD_START_NO_CONTENT_EVENT_NAME = "cold_start_no_content";

    /**
     * Logged at warning level when a stop finds no pending start.
     */
    private static final String EVENT_NAME_MISSING_MSG = "logDurationStop event name not found: ";
    private static final String NULL_CONTEXT_MSG = "Context is null - skipping memory logging";

    /**
     * A rate of exactly this value skips the random roll.
     */
    private static final float MAX_PERCENTAGE = 1.0f;

    /**
     * Eager singleton: getInstance() never returns null, and every caller shares the settings
     * below.
     */
    private static final TelemetryLog mInstance = new TelemetryLog();

    /**
     * Off until enableTracking() turns it on, so nothing is logged before then.
     */
    private boolean mTrack = false;
    private String mNetworkType = UNKNOWN;
    /**
     * null means every name uses mSampleAllRequests. Keys are String or Pattern depending on
     * mSamplingUseRegEx. Values are rates from 0.0 to 1.0.
     */
    private Map<Object, Float> mSamplingTable = null;
    private boolean mSamplingUseRegEx = false;
    /**
     * Default rate for names with no table match, kept within 0.0 to 1.0 by
     * setDefaultSamplingPercentage.
     */
    private float mSampleAllRequests = MAX_PERCENTAGE;
    /**
     * Pending duration starts: event name mapped to SystemClock.uptimeMillis() at start.
     */
    private Map<String, Long> mDurationTable = null;

    /**
     * Read only by the deprecated logNetworkTime and logNetworkTimeWithAppState overloads.
     */
    private boolean mSkipNetworkTracking = false;
    private Random mRandom = null;
    private Executor mExecutor = null;
    private YSNSnoopy mSnoopy;

    /**
     * Runs once, when the class is initialised, because mInstance is created eagerly. The executor
     * and YSNSnoopy instances are looked up then and kept for the life of the process.
     */
    private TelemetryLog() {
        mExecutor = ThreadPoolExecutorSingleton.getInstance();
        // Seeded from wall-clock time. The seed only affects which events the sampling roll keeps.
        mRandom = new Random(System.currentTimeMillis());
        mDurationTable = new HashMap<>();
        mSnoopy = YSNSnoopy.getInstance();
    }

    /**
     * Tracking is checked first. When it is off, sample() is never called, so no random number is
     * drawn and no skip message is logged. ignoreSampling bypasses only the sampling roll, never
     * the tracking switch.
     */
    private boolean canLogTelemetry(boolean ignoreSampling, @NonNull String eventName) {
        return isTracking() && (ignoreSampling || sample(eventName));
    }

    @NonNull
    public static TelemetryLog getInstance() {
        return mInstance;
    }

    /**
     * Sets user's Network type.
     * @param networkType the {@link String} representing user's network type
     */
    public void setNetworkType(@NonNull String networkType) {
        // null and the empty string both store "unknown", so getNetworkType() never returns null
        // or empty.
        if (networkType != null && !"".equalsIgnoreCase(networkType)) {
            mNetworkType = networkType;
        } else {
            mNetworkType = UNKNOWN;
        }
    }

    /**
     * Retrieves user's Network type.
     * @return {@link String} representing user's network type
     */
    @NonNull
    public String getNetworkType() {
        return mNetworkType;
    }

    /**
     * Sets sampling table. Sample rate is defined
     * as a {@link Float} number between 0.0 and 1.0,
     * i.e. 0.5 represents 50% sampling rate.
     * The key can either be a String literal or RegEx.
     * To use RegEx, set {@link #useRegExSampling(boolean)} to true.
     * @param samplingTable the {@link Map} of rate/percentage
     */
    public void setSamplingTable(@Nullable Map<Object, Float> samplingTable) {
        // The map is kept by reference, not copied. sample() copies it under synchronized(map) on
        // every call, so callers that change it later should lock on the same map. Passing null
        // drops all per-name rates and leaves only the default.
        mSamplingTable = samplingTable;
    }

    /**
     * Getter for sampling table.
     * @return sampling table, {@link Map}
     */
    @Nullable
    public Map<Object, Float> getSamplingTable() {
        return mSamplingTable;
    }

    /**
     * Sets whether to use RegEx matching.
     * Only applicable if {@link #getSamplingTable} is not NULL
     * @param useRegEx boolean on whether to use RegEx
     */
    public void useRegExSampling(boolean useRegEx) {
        // Changes how every key in the table is read. The table keys must be switched between
        // String and Pattern at the same time.
        mSamplingUseRegEx = useRegEx;
    }

    public boolean useRegExSampling() {
        return mSamplingUseRegEx;
    }

    /**
     * Sets percentage for all event names/URLs for Sampling.
     * Sample rate is defined as a {@link Float}
     * number between 0.0 and 1.0, i.e. 0.5
     * represents 50% sampling rate.
     * @param percentage rate for sampling
     */
    public void setDefaultSamplingPercentage(@FloatRange(from = 0.0, to = 1.0) float percentage) {
        // Out-of-range values are clamped rather than rejected: -0.2 stores 0.0 and 1.5 stores
        // 1.0.
        if (percentage < 0) {
            mSampleAllRequests = 0;
        } else if (percentage > MAX_PERCENTAGE) {
            mSampleAllRequests = MAX_PERCENTAGE;
        } else {
            mSampleAllRequests = percentage;
        }
    }

    /**
     * Retrieves percentage rate that all event names/URLs are sampled at.
     * @return sample rate as a {@link Float}
     */
    public float getDefaultSamplingPercentage() {
        return mSampleAllRequests;
    }

    /**
     * Determine whether requests will be tracked. This is used even
     * before the telemetry is queued. Therefore, no telemetry will be sent if this
     * is set to false.
     * @param enabled boolean enabling or disabling telemetry
     * @param context needs the context to read resources
     */
    public void enableTracking(boolean enabled, @NonNull Context context) {
        if (context != null) {
            // Both the R.bool.ENABLE_TELEMETRY resource and the argument must be true, so the
            // resource can keep tracking off whatever callers pass. A null context leaves the
            // previous setting unchanged.
            mTrack = context.getResources().getBoolean(R.bool.ENABLE_TELEMETRY) && enabled;
        }
    }

    /**
     * Returns if all requests are being tracked
     * This is used regardless of the sampled parameter
     * @return boolean {@code true} if tracking is enabled
     *                 {@code false} if tracking is not enabled
     */
    public boolean isTracking() {
        return mTrack;
    }

    /**
     * To avoid sending performance information on every request done
     * in the app like image requests, self test
     * @param skip if {@code true} skips network time tracking
     */
    public void skipNetworkTracking(boolean skip) {
        mSkipNetworkTracking = skip;
    }

    /**
     * Determine whether network requests will be tracked
     * @return boolean {@code true} if network tracking is being skipped
     *                 {@code false} if network tracking is not being skipped
     */
    public boolean skipNetworkTracking() {
        return mSkipNetworkTracking;
    }

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     *
     * @deprecated                      Use {@link #logNetworkCommunicationTime} instead.
     */
    @Deprecated
    public void logNetworkTime(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType) {
        logNetworkTime(
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                null /* properties */);
    }

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     */
    @Deprecated
    public void logNetworkTime(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @Nullable Map<String, String> properties) {
        // Null ids mean "sid" and "rid" are left out of the event.
        logNetworkTime(
                null /* session id */,
                null /* request id */,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                properties);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     *
     * @deprecated                      Use {@link #logNetworkCommunicationTime} instead.
     */
    @Deprecated
    public void logNetworkTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType) {
        logNetworkTime(
                sessionId,
                requestId,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                null /* properties */);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     *
     * @deprecated                      Use {@link #logNetworkCommunicationTime} instead.
     */
    @Deprecated
    public void logNetworkTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @Nullable Map<String, String> properties) {
        // Only the logNetworkTime and logNetworkTimeWithAppState entry points check
        // skipNetworkTracking(). Calling logNetworkCommunicationTime directly logs even when
        // skipping is on.
        if (!skipNetworkTracking()) {
            logNetworkCommunicationTime(
                    sessionId,
                    requestId,
                    networkRequestName,
                    startTimeMilliseconds,
                    totalRequestTimeMs,
                    urlPath,
                    recvByteCount,
                    statusCode,
                    retries,
                    networkType,
                    properties);
        }
    }

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     *
     * @deprecated                   Use {@link #logNetworkCommunicationTime} instead.
     */
    @Deprecated
    public void logNetworkTime(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs) {
        logNetworkTime(
                null /* session id */,
                null /* request id */,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                sendByteCount,
                sslTimeMs,
                statusCode,
                retries,
                networkType,
                dnsTimeMs,
                conTimeMs,
                fbTimeMs,
                uploadTimeMs);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     *
     * @deprecated                      Use {@link #logNetworkCommunicationTime} instead.
     */
    @Deprecated
    public void logNetworkTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @Nullable String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs) {
        // Same skip check as the shorter logNetworkTime overloads.
        if (!skipNetworkTracking()) {
            logNetworkCommunicationTime(
                    sessionId,
                    requestId,
                    networkRequestName,
                    startTimeMilliseconds,
                    totalRequestTimeMs,
                    urlPath,
                    recvByteCount,
                    sendByteCount,
                    sslTimeMs,
                    statusCode,
                    retries,
                    networkType,
                    dnsTimeMs,
                    conTimeMs,
                    fbTimeMs,
                    uploadTimeMs);
        }
    }

    /**
     * Helper method that determines whether an object should be sampled or not.
     *
     * @return {@code true} when event should be sampled, {@code false} if not
     */
    private boolean sample(@NonNull String eventName) {
        // Decides by a random roll whether one event passes sampling. The name is the event name
        // for generic, duration and memory events, but the URL path for network events. A null or
        // empty name never passes. The rate starts as the default percentage and is replaced by
        // the first matching table entry, if any. Example: with a default of 0.5 and a plain table
        // entry "config" -> 0.1, "app_config_fetch" is kept about one time in ten and every other
        // name about one time in two.
        boolean sample;

        if (eventName != null && !eventName.equals("")) {
            sample = true;

            float s = mSampleAllRequests;

            if (mSamplingTable != null) {
                Map<Object, Float> mapCopy;
                // The copy is taken while holding the table's own monitor, so a caller that
                // changes the table while holding the same lock cannot change it mid-copy. The map
                // given to setSamplingTable is stored by reference, and this lock is the only
                // guard around it.
                synchronized (mSamplingTable) {
                    // The copy is a HashMap, so iteration order below is unspecified even when the
                    // caller passed an ordered map. When several keys match one name, any one of
                    // their rates may be used.
                    mapCopy = new HashMap<>(mSamplingTable);
                }

                // In RegEx mode every key must be a java.util.regex.Pattern; a String key fails
                // the cast below with ClassCastException.
                if (mSamplingUseRegEx) {
                    Iterator<Map.Entry<Object, Float>> entrySetIterator =
                            mapCopy.entrySet().iterator();

                    while (entrySetIterator.hasNext()) {
                        Map.Entry<Object, Float> entry = entrySetIterator.next();
                        Pattern key = (Pattern) entry.getKey();
                        // matches() needs the whole name to match. Pattern "cold_start.*" matches
                        // "cold_start_no_content", while Pattern "start" does not match
                        // "cold_start".
                        if (key.matcher(eventName).matches()) {
                            s = entry.getValue();
                            break;
                        }
                    }
                } else {
                    for (Map.Entry<Object, Float> entry : mapCopy.entrySet()) {
                        // In plain mode every key must be a String, and it matches as a substring.
                        // Key "start" matches "cold_start" and "cold_start_no_content" alike. The
                        // first matching entry ends the search.
                        String key = (String) entry.getKey();
                        if (eventName.contains(key)) {
                            s = entry.getValue();
                            break;
                        }
                    }
                }

                // A rate above 1.0 from the table logs without a roll. Out-of-range values only
                // need handling here, because the default rate is already clamped when it is set.
                if (s > MAX_PERCENTAGE) {
                    return true;
                }
                // A negative rate from the table acts as 0.0.
                if (s < 0.0f) {
                    s = 0.0f;
                }
            }

            // A rate of exactly 1.0 skips the roll, so no random number is drawn for fully sampled
            // names.
            if (s != MAX_PERCENTAGE) {
                // nextFloat() is uniform in [0.0, 1.0), and the event is dropped only when the
                // roll is above the rate. With s = 0.25, a roll of 0.30 drops the event and 0.20
                // keeps it, so about a quarter pass. At s = 0.0 a roll of exactly 0.0 still
                // passes.
                float thresh = mRandom.nextFloat();
                if (thresh > s) {
                    sample = false;
                    // Log events that will be skipped.
                    log("Skipping event - dice roll: " + thresh, Log.DEBUG);
                    log("Name: " + eventName, Log.DEBUG);
                }
            }
        } else { // return false for null or empty event names
            sample = false;
        }

        return sample;
    }

    /**
     * Logs memory allocated for the app.
     *
     * @param eventName name to use when tracking this event
     * @param context   any context; its application context is used
     */
    @Deprecated
    public void logMemoryPss(@NonNull final String eventName,
                             @NonNull final Context context) {

        // Sampling uses eventName and runs before the context check, so a null context still uses
        // up a roll and then only logs a warning.
        if (canLogTelemetry(false /* ignoreSampling */, eventName)) {
            if (context == null) {
                log(NULL_CONTEXT_MSG, Log.WARN);
            } else {
                // Only the application context is captured by the task below, not the context
                // passed in, so an Activity passed here is not held by the queued task.
                final Context appContext = context.getApplicationContext();
                final ActivityManager activityManager =
                        (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

                if (activityManager != null) {
                    ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                                    activityManager.getRunningAppProcesses();

                            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                                // Only the process whose name equals the package name is measured.
                                // A process started under another name, such as
                                // "<package>:remote", never matches. If none matches, no event is
                                // sent.
                                if (info.processName.equals(appContext.getPackageName())) {
                                    int[] pids = new int[] {info.pid};
                                    Debug.MemoryInfo[] memInfo =
                                            activityManager.getProcessMemoryInfo(pids);
                                    final JSONObject logParamsJson = new JSONObject();

                                    addToJsonObject(logParamsJson, KEY_VERSION, VERSION);
                                    addToJsonObject(logParamsJson, KEY_NAME, eventName);

                                    if (memInfo != null && memInfo.length > 0) {
                                        // getTotalPss() is reported in kilobytes and sent as a
                                        // JSON number, unlike the string durations of other
                                        // events.
                                        addToJsonObject(logParamsJson, KEY_MEMORY,
                                                memInfo[0].getTotalPss());
                                    } else {
                                        // Log -1 when Pss could not be determined.
                                        addToJsonObject(logParamsJson, KEY_MEMORY, -1);
                                    }

                                    // Memory events always go out as sampled, timeable events, so
                                    // no ignore flag is added.
                                    logToSnoopy(false /* ignoreSampling */,
                                            YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable,
                                            logParamsJson);
                                    log(logParamsJson.toString(), Log.DEBUG);
                                    // Stops after the first matching process, so one call sends at
                                    // most one event.
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Logs a generic event (e.g. touch event).
     *
     * @param eventName  name to use when tracking this event
     * @param properties {@link Map} of custom key-value pairs to be logged
     *                   as a part of telemetry.
     */
    public void logEvent(@NonNull final String eventName,
                         @Nullable final Map<String, String> properties) {

        // Sampled by eventName, and no ignore flag is added.
        logEvent(false /* ignoreSampling */, eventName, properties);
    }

    /**
     * Logs a generic event (e.g. touch event).
     *
     * @param ignoreSampling when set to true, does NOT care about sampling percentages for the
     *                       current telemetry collection
     * @param eventName      name to use when tracking this event
     * @param properties     {@link Map} of custom key-value pairs to be logged
     *                       as a part of telemetry.
     */
    public void logEvent(final boolean ignoreSampling,
                         @NonNull final String eventName,
                         @Nullable final Map<String, String> properties) {

        // Sampling is decided on the calling thread. The JSON is built later, inside a task handed
        // to mExecutor.
        if (canLogTelemetry(ignoreSampling, eventName)) {
            final Map<String, String> copyOfProperties = shallowCopy(properties);

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final JSONObject logParamsJson = new JSONObject();

                    addToJsonObject(logParamsJson, KEY_VERSION, VERSION);
                    addToJsonObject(logParamsJson, KEY_NAME, eventName);

                    if (copyOfProperties != null) {
                        for (Map.Entry<String, String> entry : copyOfProperties.entrySet()) {
                            // Keys get the "c-" prefix: {"screen": "home"} is sent as
                            // "c-screen":"home" beside "ver" and "name".
                            addToJsonObject(logParamsJson, PROPERTY_PREFIX + entry.getKey(),
                                    entry.getValue());
                        }
                    }

                    logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable, logParamsJson);
                    log(logParamsJson.toString(), Log.DEBUG);
                }
            });
        }
    }

    @Deprecated
    public void logDurationEvent(@NonNull final String eventName,
                                 @IntRange(from = 0L) final long elapsedMilliseconds,
                                 @NonNull final String networkType,
                                 @Nullable final Map<String, String> properties) {
        logDurationEvent(false /* ignoreSampling */, eventName, elapsedMilliseconds, networkType, properties);
    }

    @Deprecated
    public void logDurationEvent(final boolean ignoreSampling,
                                 @NonNull final String eventName,
                                 @IntRange(from = 0L) final long elapsedMilliseconds,
                                 @NonNull final String networkType,
                                 @Nullable final Map<String, String> properties) {
        // All duration and cold start helpers end here, so they are sampled by their event name.
        if (canLogTelemetry(ignoreSampling, eventName)) {
            final Map<String, String> copyOfProperties = shallowCopy(properties);

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final JSONObject logParamsJson = new JSONObject();

                    addToJsonObject(logParamsJson, KEY_VERSION, VERSION);
                    addToJsonObject(logParamsJson, KEY_NAME, eventName);
                    // The duration goes out as a string: 450 ms is sent as "dur":"450".
                    addToJsonObject(logParamsJson, KEY_DURATION,
                            String.valueOf(elapsedMilliseconds));

                    // A null network type leaves out "nwt" entirely. The shorter overloads pass
                    // "unknown" instead, so their events always carry the key.
                    if (networkType != null) {
                        addToJsonObject(logParamsJson, KEY_NETWORK, networkType);
                    }

                    if (copyOfProperties != null) {
                        for (Map.Entry<String, String> entry : copyOfProperties.entrySet()) {
                            addToJsonObject(logParamsJson, PROPERTY_PREFIX + entry.getKey(),
                                    entry.getValue());
                        }
                    }

                    logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeTimeable,
                            logParamsJson);
                    log(logParamsJson.toString(), Log.DEBUG);
                }
            });
        }
    }

    /**
     * Logs an event with a measured duration (e.g. an app 'cold start' event).
     *
     * @param eventName            name to use when tracking this event
     * @param elapsedMilliseconds  elapsed time in ms
     * @param networkType          the description of the Android network type,
     *                             typically from {@link ConnectivityManager} or 3GPP network types
     */
    @Deprecated
    public void logDurationEvent(@NonNull final String eventName,
                                 @IntRange(from = 0L) final long elapsedMilliseconds,
                                 @NonNull final String networkType) {

        logDurationEvent(eventName, elapsedMilliseconds, networkType, null);
    }

    /**
     * Logs an event with a measured duration (e.g. an app 'cold start' event).
     *
     * @param eventName            name to use when tracking this event
     * @param elapsedMilliseconds  elapsed time in ms
     */
    @Deprecated
    public void logDurationEvent(@NonNull final String eventName,
                                 @IntRange(from = 0L) final long elapsedMilliseconds) {

        // "unknown" is passed so the event carries "nwt":"unknown" rather than leaving the key
        // out.
        logDurationEvent(eventName, elapsedMilliseconds, UNKNOWN);
    }

    /**
     * Logs the event start time of a generic duration event.
     * Must be followed by a call to {@link TelemetryLog#logDurationStop(String)}
     * or {@link TelemetryLog#logDurationCancel(String)}. Always call these methods
     * with the same eventName string.
     *
     * @param eventName unique event identifier
     */
    @Deprecated
    public void logDurationStart(@NonNull String eventName) {
        // Keyed by eventName, with uptime in ms. A second start for the same name before a stop or
        // cancel overwrites the first, so only the latest start is measured. The table has no
        // locking of its own.
        mDurationTable.put(eventName, SystemClock.uptimeMillis());
    }

    /**
     * Logs the event stop time and duration of a generic duration event.
     * Must call {@link TelemetryLog#logDurationStart(String)} before
     * calling this method. Always call this method with the same eventName
     * string.
     *
     * @param ignoreSampling when set to true, ignores sampling and forces collect telemetry
     * @param eventName      unique event identifier
     * @param networkType    the description of the Android network type,
     *                       typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties     optional properties for this logDurationStop event
     */
    @Deprecated
    public void logDurationStop(final boolean ignoreSampling, @NonNull String eventName,
                                @NonNull String networkType,
                                @Nullable Map<String, String> properties) {
        // Example: start recorded at uptime 10000 and stop at 10450, so 450 ms is passed on.
        Long startTime = mDurationTable.get(eventName);
        if (startTime != null) {
            // uptimeMillis() stops while the device is in deep sleep, so time spent asleep between
            // start and stop is not counted.
            logDurationEvent(ignoreSampling,
                    eventName, SystemClock.uptimeMillis() - startTime, networkType, properties);
            // The entry is removed whether or not sampling then drops the event, so each start is
            // consumed by one stop.
            mDurationTable.remove(eventName);
        } else {
            // A stop with no pending start, or a second stop for the same name, only logs a
            // warning. Nothing is sent.
            log(EVENT_NAME_MISSING_MSG + eventName, Log.WARN);
        }
    }

    /**
     * Logs the event stop time and duration of a generic duration event.
     * Must call {@link TelemetryLog#logDurationStart(String)} before
     * calling this method. Always call this method with the same eventName
     * string.
     *
     * @param eventName      unique event identifier
     * @param networkType    the description of the Android network type,
     *                       typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties     optional properties for this logDurationStop event
     */
    @Deprecated
    public void logDurationStop(@NonNull String eventName,
                                @NonNull String networkType,
                                @Nullable Map<String, String> properties) {
        logDurationStop(false /* ignoreSampling */, eventName, networkType, properties);
    }



    /**
     * Logs the event stop time and duration of a generic duration event.
     * Must call {@link TelemetryLog#logDurationStart(String)} before
     * calling this method. Always call this method with the same eventName
     * string.
     *
     * @param eventName      unique event identifier
     * @param networkType    the description of the Android network type,
     *                       typically from {@link ConnectivityManager} or 3GPP network types
     */
    @Deprecated
    public void logDurationStop(@NonNull String eventName, @NonNull String networkType) {
        logDurationStop(eventName, networkType, null /* properties */);
    }

    /**
     * Logs the event stop time and duration of a generic duration event.
     * Must call {@link TelemetryLog#logDurationStart(String)} before
     * calling this method. Always call this method with the same eventName
     * string.
     *
     * @param eventName unique event identifier
     */
    @Deprecated
    public void logDurationStop(@NonNull String eventName) {
        logDurationStop(eventName, UNKNOWN);
    }

    /**
     * Cancels a pending duration event
     * Must call {@link TelemetryLog#logDurationStart(String)} before
     * calling this method. Always call this method with the same eventName
     * string.
     *
     * @param eventName unique event identifier
     */
    @Deprecated
    public void logDurationCancel(@NonNull String eventName) {
        // Removing a name with no pending start does nothing. Nothing is logged or sent either
        // way.
        mDurationTable.remove(eventName);
    }

    /**
     * Logs duration event in milliseconds and network type for cold start fresh content case.
     *
     * @param ignoreSampling when set to true, does NOT care about sampling percentages
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties custom properties to attach to cold start event
     */

    @Deprecated
    public void logColdStartFreshContentTime(final boolean ignoreSampling,
                                             @IntRange(from = 0L) final long elapsedMilliseconds,
                                             @NonNull final String networkType,
                                             @Nullable final Map<String, String> properties) {
        // Sampled by the fixed name "cold_start_fresh_content". In plain sampling mode a table key
        // "cold_start" also matches it.
        logDurationEvent(ignoreSampling /* ignoreSampling */, COLD_START_FRESH_CONTENT_EVENT_NAME,
                elapsedMilliseconds, networkType, properties);
    }

    /**
     * Logs duration event in milliseconds and network type for cold start fresh content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties custom properties to attach to cold start event
     */

    @Deprecated
    public void logColdStartFreshContentTime(@IntRange(from = 0L) final long elapsedMilliseconds,
                                             @NonNull final String networkType,
                                             @Nullable final Map<String, String> properties) {
        logColdStartFreshContentTime(false /* ignoreSampling */, elapsedMilliseconds,
                networkType, properties);
    }

    /**
     * Logs duration event in milliseconds and network type for cold start fresh content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     */

    @Deprecated
    public void logColdStartFreshContentTime(@IntRange(from = 0L) final long elapsedMilliseconds,
                                             @NonNull final String networkType) {
        logColdStartFreshContentTime(elapsedMilliseconds, networkType, null /* properties */);
    }

    /**
     * Logs duration event in milliseconds and unknown network type for cold start fresh content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     */

    @Deprecated
    public void logColdStartFreshContentTime(@IntRange(from = 0L) final long elapsedMilliseconds) {
        logColdStartFreshContentTime(elapsedMilliseconds, UNKNOWN);
    }

    /********************************************************************************
     * logging of cold start with stale content
     ********************************************************************************/
    /**
     * Logs duration event in milliseconds and network type for cold start stale content case.
     *
     * @param ignoreSampling when set to true, does NOT care about sampling percentages
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties custom properties to attach to cold start event
     */
    @Deprecated
    public void logColdStartStaleContentTime(final boolean ignoreSampling,
                                             @IntRange(from = 0L) final long elapsedMilliseconds,
                                             @NonNull final String networkType,
                                             @Nullable final Map<String, String> properties) {
        // Sampled by the fixed name "cold_start_stale_content". A plain table key "cold_start"
        // also matches it.
        logDurationEvent(ignoreSampling, COLD_START_STALE_CONTENT_EVENT_NAME,
                elapsedMilliseconds, networkType, properties);

    }

    /**
     * Logs duration event in milliseconds and network type for cold start stale content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties custom properties to attach to cold start event
     */
    @Deprecated
    public void logColdStartStaleContentTime(@IntRange(from = 0L) final long elapsedMilliseconds,
                                             @NonNull final String networkType,
                                             @Nullable final Map<String, String> properties) {
        logColdStartStaleContentTime(false /* ignoreSampling */, elapsedMilliseconds, networkType, properties);
    }

    /**
     * Logs duration event in milliseconds and network type for cold start stale content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     */
    @Deprecated
    public void logColdStartStaleContentTime(@IntRange(from = 0L) final long elapsedMilliseconds,
                                             @NonNull final String networkType) {
        logColdStartStaleContentTime(elapsedMilliseconds, networkType, null);
    }

    /**
     * Logs duration event in milliseconds and unknown network type for cold start stale content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     */
    @Deprecated
    public void logColdStartStaleContentTime(@IntRange(from = 0L)final long elapsedMilliseconds) {
        logColdStartStaleContentTime(elapsedMilliseconds, UNKNOWN);
    }

    /********************************************************************************
     * logging of cold start with no content
     ********************************************************************************/
    /**
     * Logs duration event in milliseconds and network type for cold start no content case.
     *
     * @param ignoreSampling when set to true, does NOT care about sampling percentages
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties custom properties to attach to cold start event
     */
    @Deprecated
    public void logColdStartNoContentTime(final boolean ignoreSampling,
                                          @IntRange(from = 0L) final long elapsedMilliseconds,
                                          @NonNull final String networkType,
                                          @Nullable final Map<String, String> properties) {
        // Sampled by the fixed name "cold_start_no_content". A plain table key "cold_start" also
        // matches it.
        logDurationEvent(ignoreSampling, COLD_START_NO_CONTENT_EVENT_NAME,
                elapsedMilliseconds, networkType, properties);

    }

    /**
     * Logs duration event in milliseconds and network type for cold start no content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     * @param properties custom properties to attach to cold start event
     */
    @Deprecated
    public void logColdStartNoContentTime(@IntRange(from = 0L) final long elapsedMilliseconds,
                                          @NonNull final String networkType,
                                          @Nullable final Map<String, String> properties) {
        logColdStartNoContentTime(false /* ignoreSampling */, elapsedMilliseconds, networkType, properties);
    }

    /**
     * Logs duration event in milliseconds and network type for cold start no content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     * @param networkType the description of the Android network type,
     *                    typically from {@link ConnectivityManager} or 3GPP network types
     */
    @Deprecated
    public void logColdStartNoContentTime(@IntRange(from = 0L) final long elapsedMilliseconds,
                                          @NonNull final String networkType) {
        logColdStartNoContentTime(elapsedMilliseconds, networkType, null);
    }

    /**
     * Logs duration event in milliseconds and unknown network type for cold start no content case.
     *
     * @param elapsedMilliseconds app cold start duration in milliseconds.
     */
    @Deprecated
    public void logColdStartNoContentTime(@IntRange(from = 0L) final long elapsedMilliseconds) {
        logColdStartNoContentTime(elapsedMilliseconds, UNKNOWN);
    }
    /********************************************************************************/

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     */
    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType) {
        logNetworkCommunicationTime(
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                null /* properties */);
    }

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     */
    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String networkRequestName,
                                            @IntRange(from = 0L) long startTimeMilliseconds,
                                            @IntRange(from = 0L) long totalRequestTimeMs,
                                            @NonNull String urlPath,
                                            @IntRange(from = 0L) long recvByteCount,
                                            @NonNull String statusCode,
                                            @IntRange(from = 0L, to = 10L) int retries,
                                            @NonNull String networkType,
                                            @Nullable Map<String, String> properties) {
        logNetworkCommunicationTime(
                null /* session id */,
                null /* request id */,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                properties);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     */
    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType) {
        logNetworkCommunicationTime(
                sessionId,
                requestId,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                null /* properties */);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     */
    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @Nullable Map<String, String> properties) {
        // Defaults to sampled logging. Use the overload that takes ignoreSampling to force the
        // event out.
        logNetworkCommunicationTime(
                false /* ignoreSampling */,
                sessionId,
                requestId,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                properties);
    }

    /**
     * Logs network event similar to config requests etc
     * @param ignoreSampling            True if the telemetry has to be logged ignoring the sampling percentage.
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     */
    @Deprecated
    public void logNetworkCommunicationTime(final boolean ignoreSampling,
                               @Nullable final String sessionId,
                               @Nullable final String requestId,
                               @NonNull final String networkRequestName,
                               @IntRange(from = 0L) final long startTimeMilliseconds,
                               @IntRange(from = 0L) final long totalRequestTimeMs,
                               @NonNull final String urlPath,
                               @IntRange(from = 0L) final long recvByteCount,
                               @NonNull final String statusCode,
                               @IntRange(from = 0L, to = 10L) final int retries,
                               @NonNull final String networkType,
                               @Nullable Map<String, String> properties) {
        // Network events are sampled by urlPath, not by networkRequestName, so sampling table keys
        // meant for these events must match URLs. A null or empty urlPath is never logged unless
        // ignoreSampling is true.
        if (canLogTelemetry(ignoreSampling, urlPath)) {
            final Map<String, String> copyOfProperties = shallowCopy(properties);

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final JSONObject logParamsJson = getJsonObjectWithParams(sessionId, requestId,
                            networkRequestName, startTimeMilliseconds, totalRequestTimeMs,
                            urlPath, recvByteCount, statusCode, retries, networkType,
                            copyOfProperties);

                    // Network events use the NetworkComm event type, while generic, duration and
                    // memory events use Timeable.
                    logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm,
                            logParamsJson);

                    log(logParamsJson.toString(), Log.DEBUG);
                }
            });
        }
    }


    /*
     * Logs network event similar to config requests etc, with additional entry to
     * log the application status and sampling percentage.
     */
    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param isAppForeground           True if the app is in foreground False if the app
     *                                  is in background
     *
     * @deprecated                      Use {@link #logNetworkCommunicationTime} instead.
     */
    @Deprecated
    public void logNetworkTimeWithAppState(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               boolean isAppForeground) {
        // Skip check, with null session and request ids. The event is then sampled by urlPath.
        if (!skipNetworkTracking()) {
            logNetworkCommunicationTimeWithAppState(
                    null /* session id */,
                    null /* request id */,
                    networkRequestName,
                    startTimeMilliseconds,
                    totalRequestTimeMs,
                    urlPath,
                    recvByteCount,
                    statusCode,
                    retries,
                    networkType,
                    isAppForeground,
                    null /* properties */);
        }
    }

    /**
     * Logs network event similar to config requests etc. Additional entry to
     * log the application status and sampling percentage.
     *
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param isAppForeground           True if the app is in foreground False if the app
     *                                  is in background
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     */
    @Deprecated
    public void logNetworkCommunicationTimeWithAppState(@Nullable String sessionId,
                                           @Nullable String requestId,
                                           @NonNull String networkRequestName,
                                           @IntRange(from = 0L) long startTimeMilliseconds,
                                           @IntRange(from = 0L) long totalRequestTimeMs,
                                           @NonNull String urlPath,
                                           @IntRange(from = 0L) long recvByteCount,
                                           @NonNull String statusCode,
                                           @IntRange(from = 0L, to = 10L) int retries,
                                           @NonNull String networkType,
                                           boolean isAppForeground,
                                           @Nullable Map<String, String> properties) {
        logNetworkCommunicationTimeWithAppState(
                false /* ignoreSampling */,
                sessionId,
                requestId,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                statusCode,
                retries,
                networkType,
                isAppForeground,
                properties);
    }


    /**
     * Logs network event similar to config requests etc. Additional entry to
     * log the application status and sampling percentage.
     *
     * @param ignoreSampling            True if the telemetry has to be logged ignoring the sampling percentage.
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param isAppForeground           True if the app is in foreground False if the app
     *                                  is in background
     * @param properties                {@link Map} of custom key-value pairs to be logged
     *                                  as a part of telemetry.
     */
    @Deprecated
    public void logNetworkCommunicationTimeWithAppState(final boolean ignoreSampling,
                                           @Nullable String sessionId,
                                           @Nullable String requestId,
                                           @NonNull String networkRequestName,
                                           @IntRange(from = 0L) long startTimeMilliseconds,
                                           @IntRange(from = 0L) long totalRequestTimeMs,
                                           @NonNull String urlPath,
                                           @IntRange(from = 0L) long recvByteCount,
                                           String statusCode,
                                           @IntRange(from = 0L, to = 10L) int retries,
                                           @NonNull String networkType,
                                           boolean isAppForeground,
                                           @Nullable Map<String, String> properties) {
        // As with the other network entry points, sampling keys off urlPath, not the request name.
        if (canLogTelemetry(ignoreSampling, urlPath)) {
            // Final copies let the anonymous Runnable capture the arguments. They hold the same
            // values that were passed in.
            final String fSessionId = sessionId;
            final String fRequestId = requestId;
            final Map<String, String> copyOfProperties = shallowCopy(properties);
            final String fNetworkRequestName = networkRequestName;
            final long fStartTimeMilliseconds = startTimeMilliseconds;
            final long fTotalRequestTimeMs = totalRequestTimeMs;
            final String fUrlPath = urlPath;
            final long fRecvByteCount = recvByteCount;
            final String fStatusCode = statusCode;
            final int fRetries = retries;
            final String fNetworkType = networkType;
            final boolean fIsAppForeground = isAppForeground;

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final JSONObject logParamsJson = getJsonObjectWithParams(fSessionId, fRequestId,
                            fNetworkRequestName, fStartTimeMilliseconds, fTotalRequestTimeMs,
                            fUrlPath, fRecvByteCount, fStatusCode,fRetries, fNetworkType,
                            copyOfProperties);

                    // The foreground flag is the one given at call time, not read when the task
                    // runs.
                    addToJsonObject(logParamsJson, KEY_APP_STATE,
                            fIsAppForeground ? FOREGROUND : BACKGROUND);

                    logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm,
                            logParamsJson);

                    log(logParamsJson.toString(), Log.DEBUG);
                }
            });
        }
    }

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     */
    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs) {
        // A null serverIP means the "sip" key is left out of the event.
        logNetworkCommunicationTime(
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                sendByteCount,
                sslTimeMs,
                statusCode,
                retries,
                networkType,
                dnsTimeMs,
                conTimeMs,
                fbTimeMs,
                uploadTimeMs,
                null);
    }

    /**
     * Logs network event similar to config requests etc
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     * @param serverIP                  Ip of the server from which response is received
     */
    @Deprecated
    public void logNetworkCommunicationTime(@NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @Nullable String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs,
                               @Nullable String serverIP) {
        logNetworkCommunicationTime(
                null /* session id */,
                null /* request id */,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                sendByteCount,
                sslTimeMs,
                statusCode,
                retries,
                networkType,
                dnsTimeMs,
                conTimeMs,
                fbTimeMs,
                uploadTimeMs,
                serverIP);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     */
    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @Nullable String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @Nullable String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @Nullable String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs) {
        logNetworkCommunicationTime(
                sessionId,
                requestId,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                sendByteCount,
                sslTimeMs,
                statusCode,
                retries,
                networkType,
                dnsTimeMs,
                conTimeMs,
                fbTimeMs,
                uploadTimeMs,
                null);
    }

    /**
     * Logs network event similar to config requests etc
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     * @param serverIP                  Ip of the server from which response is received
     */
    @Deprecated
    public void logNetworkCommunicationTime(@Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @Nullable String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @Nullable String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @Nullable String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs,
                               @Nullable String serverIP) {
        // Defaults to sampled logging, as the overloads without ignoreSampling do.
        logNetworkCommunicationTime(
                false /* ignoreSampling */,
                sessionId,
                requestId,
                networkRequestName,
                startTimeMilliseconds,
                totalRequestTimeMs,
                urlPath,
                recvByteCount,
                sendByteCount,
                sslTimeMs,
                statusCode,
                retries,
                networkType,
                dnsTimeMs,
                conTimeMs,
                fbTimeMs,
                uploadTimeMs,
                serverIP);
    }

    /**
     * Logs network event similar to config requests etc
     * @param ignoreSampling            True if the telemetry has to be logged ignoring the sampling percentage.
     * @param sessionId                 An identifier that remains same through various
     *                                  requests during the app launch. Changes dynamically
     *                                  on every request if null.
     * @param requestId                 An identifier that remains same during across
     *                                  retries of a request. This changes dynamically on
     *                                  every request if null.
     * @param networkRequestName        name of the request to be tracked
     * @param startTimeMilliseconds     Time at which request was started in milliseconds,
     *                                  (Start time of the last retry)
     * @param totalRequestTimeMs        Including first communication, DNS time,
     *                                  connect time, first byte and response upload time
     * @param urlPath                   url associated with the network request
     * @param recvByteCount             Size of the response in bytes recevied
     * @param sendByteCount             Size of the data sent in bytes
     * @param sslTimeMs                 Time it took to enable ssl for a request after
     *                                  connect time
     * @param statusCode                Response http code for the request
     * @param retries                   Number of retries it took to receive a response from
     *                                  the server
     * @param networkType               Description of network type can be values from
     *                                  {@link ConnectivityManager} or 3GPP network types
     * @param dnsTimeMs                 Dns resolution time for the request
     * @param conTimeMs                 Connect time for the request
     * @param fbTimeMs                  Time to first byte after connect
     * @param uploadTimeMs              Time it took to upload request to the server
     * @param serverIP                  Ip of the server from which response is received
     */
    @Deprecated
    public void logNetworkCommunicationTime(final boolean ignoreSampling,
                               @Nullable String sessionId,
                               @Nullable String requestId,
                               @NonNull String networkRequestName,
                               @IntRange(from = 0L) long startTimeMilliseconds,
                               @IntRange(from = 0L) long totalRequestTimeMs,
                               @NonNull String urlPath,
                               @IntRange(from = 0L) long recvByteCount,
                               @IntRange(from = 0L) long sendByteCount,
                               @IntRange(from = 0L) long sslTimeMs,
                               @NonNull String statusCode,
                               @IntRange(from = 0L, to = 10L) int retries,
                               @NonNull String networkType,
                               @IntRange(from = 0L) long dnsTimeMs,
                               @IntRange(from = 0L) long conTimeMs,
                               @IntRange(from = 0L) long fbTimeMs,
                               @IntRange(from = 0L) long uploadTimeMs,
                               @Nullable String serverIP) {
        // Sampling keys off urlPath here too.
        if (canLogTelemetry(ignoreSampling, urlPath)) {
            // Final copies let the anonymous Runnable capture the arguments.
            final String fSessionId = sessionId;
            final String fRequestId = requestId;
            final String fNetworkRequestName = networkRequestName;
            final long fStartTimeMilliseconds = startTimeMilliseconds;
            final long fTotalRequestTimeMs = totalRequestTimeMs;
            final String fUrlPath = urlPath;
            final long fRecvByteCount = recvByteCount;
            final String fStatusCode = statusCode;
            final int fRetries = retries;
            final String fNetworkType = networkType;
            final long fDnsTimeMs = dnsTimeMs;
            final long fConTimeMs = conTimeMs;
            final long fFbTimeMs = fbTimeMs;
            final long fUploadTimeMs = uploadTimeMs;
            final long fSendByteCount = sendByteCount;
            final long fSslTimeMs = sslTimeMs;
            final String fServerIP = serverIP;

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Custom properties are not taken by this overload, so null is passed and only
                    // fixed keys are sent.
                    final JSONObject logParamsJson = getJsonObjectWithParams(fSessionId, fRequestId,
                            fNetworkRequestName, fStartTimeMilliseconds, fTotalRequestTimeMs,
                            fUrlPath, fRecvByteCount, fStatusCode, fRetries, fNetworkType, null);

                    // The extra timings are strings like the shared fields: a 120 ms DNS lookup is
                    // sent as "dns":"120".
                    addToJsonObject(logParamsJson, KEY_BYTES_SENT, String.valueOf(fSendByteCount));
                    addToJsonObject(logParamsJson, KEY_SSL_TIME_MS, String.valueOf(fSslTimeMs));
                    addToJsonObject(logParamsJson, KEY_DNS, String.valueOf(fDnsTimeMs));
                    addToJsonObject(logParamsJson, KEY_CON, String.valueOf(fConTimeMs));
                    addToJsonObject(logParamsJson, KEY_FB, String.valueOf(fFbTimeMs));
                    addToJsonObject(logParamsJson, KEY_UP, String.valueOf(fUploadTimeMs));

                    // "sip" is omitted when no server address is given.
                    if (fServerIP != null) {
                        addToJsonObject(logParamsJson, KEY_SERVER_IP, fServerIP);
                    }

                    logToSnoopy(ignoreSampling, YSNSnoopy.YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm,
                            logParamsJson);

                    log(logParamsJson.toString(), Log.DEBUG);
                }
            });
        }
    }

    /**
     * Builds the fields shared by all network events. Numbers are stored as decimal strings, not
     * JSON numbers: a start time of 1500 becomes "stms":"1500". Callers add their own extra keys
     * after this returns.
     */
    @NonNull
    private JSONObject getJsonObjectWithParams(@Nullable String sessionId,
                                               @Nullable String requestId,
                                               @NonNull String networkRequestName,
                                               @IntRange(from = 0L) long startTimeMilliseconds,
                                               @IntRange(from = 0L) long totalRequestTimeMs,
                                               @NonNull String urlPath,
                                               @IntRange(from = 0L) long recvByteCount,
                                               String statusCode,
                                               @IntRange(from = 0L, to = 10L) int retries,
                                               @NonNull String networkType,
                                               @Nullable Map<String, String> properties) {
        final JSONObject logParamsJson = new JSONObject();

        // sid and rid are left out when null rather than sent as null.
        if (sessionId != null) {
            addToJsonObject(logParamsJson, KEY_SESSION_ID, sessionId);
        }

        if (requestId != null) {
            addToJsonObject(logParamsJson, KEY_REQUEST_ID, requestId);
        }

        // Add logging parameter attributes
        addToJsonObject(logParamsJson, KEY_VERSION, VERSION);
        addToJsonObject(logParamsJson, KEY_NAME, networkRequestName);
        addToJsonObject(logParamsJson, KEY_START_TIME_MS, String.valueOf(startTimeMilliseconds));
        addToJsonObject(logParamsJson, KEY_DURATION, String.valueOf(totalRequestTimeMs));
        // A null url, status or network type removes the key (see addToJsonObject), so these
        // fields can be missing from a sent event.
        addToJsonObject(logParamsJson, KEY_URL, urlPath);

        addToJsonObject(logParamsJson, KEY_BYTES_RECEIVED, String.valueOf(recvByteCount));
        addToJsonObject(logParamsJson, KEY_HTTP_STATUS, statusCode);
        addToJsonObject(logParamsJson, KEY_RETRIES, String.valueOf(retries));
        addToJsonObject(logParamsJson, KEY_NETWORK, networkType);

        // Custom properties come last, and every key gets the "c-" prefix, so they cannot
        // overwrite the fixed keys. A property "url" is sent as "c-url".
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                addToJsonObject(logParamsJson, PROPERTY_PREFIX + entry.getKey(), entry.getValue());
            }
        }

        return logParamsJson;
    }

    /**
     * Every queued event goes through here. The ignore flag is written into the same JSONObject
     * before it is serialized, so the debug log that follows each call also shows it.
     */
    private void logToSnoopy(final boolean ignoreSampling, YSNSnoopy.YSNTelemetryEventType ysnTelemetryEventType, JSONObject jsonObject) {
        if (ignoreSampling) {
            // Stored as the boolean true under "c-ignore_sampling". It is put after the caller's
            // properties, so a property named "ignore_sampling" is overwritten when sampling is
            // ignored and kept as given otherwise.
            addToJsonObject(jsonObject, PROPERTY_PREFIX + IGNORE_SAMPLING, true);
        }

        // The JSON is handed over as a String, so later changes to jsonObject do not reach
        // YSNSnoopy.
        mSnoopy.logTelemetry(ysnTelemetryEventType, jsonObject.toString());
    }

    /**
     * Returns a {@link String} with network type.
     * @param context API context
     * @return network type as {@link String}
     */
    @SuppressLint("MissingPermission")
    @NonNull
    public static String getNetworkType(Context context) {
        String networkType;
        if (context == null) {
            networkType = UNKNOWN;
        } else {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = null;
            if (connectivityManager != null) {
                // getActiveNetworkInfo() needs the ACCESS_NETWORK_STATE permission. The lint check
                // is suppressed on this method, so the app manifest has to declare it.
                netInfo = connectivityManager.getActiveNetworkInfo();
            }
            networkType = networkTypeName(netInfo);
        }

        return networkType;
    }

    /**
     * @param netInfo the {@link NetworkInfo} to resolve - may be null
     * @return the network type name - from a variety of type sources such as
     *         cellular network types and wifi, lan, or other internet connection
     */
    @NonNull
    public static String networkTypeName(NetworkInfo netInfo) {
        String networkTypeName = UNKNOWN;
        // A network that is still connecting counts as connected. A disconnected or null
        // NetworkInfo gives "unknown".
        boolean networkIsConnected = (netInfo != null && netInfo.isConnectedOrConnecting());

        if (networkIsConnected) {
            final int networkMajorType = netInfo.getType();
            switch (networkMajorType) {
                // Cellular returns the platform's subtype name, for example "LTE", which is not
                // one of the constants above.
                case ConnectivityManager.TYPE_MOBILE:
                    // when the major type of network is Cellular then return
                    // the subtype name
                    networkTypeName = netInfo.getSubtypeName();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkTypeName = WIFI;
                    break;
                // WiMAX is reported as "wwan".
                case ConnectivityManager.TYPE_WIMAX:
                    networkTypeName = WWAN;
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkTypeName = BLUETOOTH;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    networkTypeName = ETHERNET;
                    break;
                // Any other type, such as VPN, stays "unknown".
                default:
                    break;
            }
        }

        return networkTypeName;
    }

    /**
     * Checks if app is in the foreground.
     *
     * @return {@code true} if app is in the foreground and {@code false} if it is in the background
     */
    public static boolean isAppForeground() {
        return YSNSnoopy.getInstance().isAppForeground();
    }

    /**
     * Returns null for a null or empty map, so an empty map and no map produce the same event. If
     * the copy throws ConcurrentModificationException because another thread changed the map, the
     * error is logged and null is returned. The event is then still sent, but without any custom
     * properties.
     */
    @Nullable
    private Map<String, String> shallowCopy(final Map<String, String> properties) {
        /* properties can be modified and to prevent mutation (which ends up causing the jsonObject
         * to be in a state where there is a length mismatch between the length of jsonArray and the
         * actual number of keys in the object we do a shallow-copy */
        Map<String, String> copyOfProperties = null;

        if (properties != null && !properties.isEmpty()) {
            try {
                // Taken on the calling thread, before the task is queued, so changes the caller
                // makes after the log call returns do not reach the event. Keys and values are
                // shared, not copied.
                copyOfProperties = new HashMap<>(properties);
            } catch (ConcurrentModificationException e) {
                log("Exception while doing shallow copy. " + e.getMessage(), Log.ERROR);
            }
        }

        return copyOfProperties;
    }

    /**
     * All puts go through here so that a rejected value costs only its own key. The JSONException
     * is logged at error level, and the event is still sent without that key. Android's JSONObject
     * rejects NaN and infinite numbers this way, and a null value removes the key instead of
     * storing it.
     */
    private void addToJsonObject(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            log("Error: " + e.getMessage(), Log.ERROR);
        }
    }

    private void log(String message, int level) {
        // The gate compares the shared Log.sLogLevel against debug for every level. When the app's
        // level is above debug, even warnings and errors from this class are dropped.
        if (Log.sLogLevel <= Log.DEBUG) {
            switch (level) {
                case Log.DEBUG:
                    Log.d(LOG_TAG, message);
                    break;
                case Log.WARN:
                    Log.w(LOG_TAG, message);
                    break;
                case Log.ERROR:
                    Log.e(LOG_TAG, message);
                    break;
                // Any other level value is dropped.
                default:
                    break;
            }
        }
    }
}
