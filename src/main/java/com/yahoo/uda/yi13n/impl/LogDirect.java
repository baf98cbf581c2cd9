/*
 * Sends one analytics event straight to a geo host as an HTTPS GET, and hands it to the default
 * YI13N tracker's logEvent when the network is unreachable or every attempt fails. The public
 * methods only queue work with runAsync. The queued task calls doLogDirectEvent, which applies
 * sampling, checks reachability, builds the URL from space ids, timestamps, batch, page and
 * provider parameters, adds stored cookies, and passes everything to startTransfer for up to three
 * attempts. Providers, config, user agent, geo host and sampling value are shared fields set
 * inside queued tasks. forceRefresh must have run init before events can use the host, user agent
 * and sampling value.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class LogDirect extends Actor {
    public static final String TAG = "LogDirect";
    /**
     * Space id sent as s by logInternal and logInternalEvent, with the app's own id moved to
     * _appsid.
     */
    private final long SPACE_ID_LOGINTERNAL = 1197767039;
    private Context mContext;
    private String mGeoHost;
    private ReachabilityDataProvider mReachabilityDataProvider;
    private BCookieProvider mBCookieProvider;
    private AppDataProvider mAppDataProvider;
    private DeviceDataProvider mDeviceDataProvider;
    private VNodeDataProvider mVNodeDataProvider;
    private Properties mConfig;
    private String mUserAgent;
    /**
     * Global sequence number sent as _gsqno, starting at 1.
     */
    private long mSequenceNo = 1;
    private long mAppSpaceId;
    private boolean mInitialized = false;
    /**
     * Stays 0 until init reads it from the VNode provider; an event is sent only when this is
     * below the event's samplingPercentage.
     */
    private int mSamplingValue = 0;
    /**
     * Extra cookies set through setCookieValue; every entry is added to the cookie store on each
     * send.
     */
    private Map<String, String> mCookies = new HashMap<String, String>();
    /**
     * Total attempts per event rather than retries after the first: startTransfer counts it down
     * to 0.
     */
    private static final int NUM_OF_RETRIES = 3;

    public LogDirect(QueueBase target, final ReachabilityDataProvider reachabilityDataProvider, final BCookieProvider bCookieProvider,
            final AppDataProvider appDataProvider, final DeviceDataProvider deviceDataProvider, final VNodeDataProvider vNodeDataProvider,
            final Properties config, Context mContext) {
        super(TAG, target);
        this.mContext = mContext;
        // Providers and config are assigned inside a queued task, so every other task that reads
        // them must run after this one. Long.parseLong throws NumberFormatException if appspid is
        // missing or not a number.
        runAsync(new Runnable() {
            public void run() {
                mReachabilityDataProvider = reachabilityDataProvider;
                mBCookieProvider = bCookieProvider;
                mAppDataProvider = appDataProvider;
                mDeviceDataProvider = deviceDataProvider;
                mVNodeDataProvider = vNodeDataProvider;
                mConfig = config;
                mAppSpaceId = Long.parseLong(mConfig.getProperty("appspid"));
            }
        });
    }

    /**
     * Runs init on the queue and always reports 0 to a non-null callback; a repeat call changes
     * nothing because init is guarded, but it still calls the callback.
     */
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        runAsync(new Runnable() {
            public void run() {
                init();
                if (callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    // Runs only once per instance
    private void init() {
        // The guard means later changes to appname, appvers, the geo server override or the
        // sampling value are not picked up by this instance.
        if (!mInitialized) {
            setUserAgent();
            setGeoHost();
            mSamplingValue = mVNodeDataProvider.getSamplingValue();
            Logger.d(TAG, "SamplingValue has been set to " + mSamplingValue);
            mInitialized = true;
        }
    }

    /**
     * Missing appname becomes "not set" and missing appvers becomes the installed app version. For
     * appname Foo and appvers 2.1 the header starts "YahooMobile/1.0 (Foo; 2.1);" followed by the
     * Android release, product and OS version number.
     */
    private void setUserAgent() {
        String appName = mConfig.getProperty("appname");
        if (Utils.isEmpty(appName)) {
            appName = "not set";
        }
        String version = mConfig.getProperty("appvers");
        if (Utils.isEmpty(version)) {
            version = Utils.getAppVersion(mContext);
        }
        String versionCode = Utils.getOSVersionNum();

        /*
         * User-Agent : YahooMobile/{&1} ({&2}); (Linux; U; Android {&3};
         * {&4} Build/{&5});
         */
        this.mUserAgent = "YahooMobile/1.0 (" + appName + "; " + version + "); " +
                "(Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.PRODUCT + " Build/" + versionCode + ");";
    }

    /**
     * An empty or missing __overridable_geo_server keeps geo.yahoo.com; a non-empty hostName given
     * to logDirectEvent still wins for that one event.
     */
    private void setGeoHost() {
        String geo_host = mConfig.getProperty("__overridable_geo_server");
        if (Utils.isEmpty(geo_host)) {
            geo_host = "geo.yahoo.com";
        }
        mGeoHost = geo_host;
    }

    /**
     * A null or empty value deletes the key, so a cookie is cleared by setting it to empty;
     * otherwise the value replaces any earlier one under that key.
     */
    protected void setCookieValue(final String key, final String value) {
        runAsync(new Runnable() {
            public void run() {
                if (Utils.isEmpty(value)) {
                    mCookies.remove(key);
                } else {
                    mCookies.put(key, value);
                }
            }
        });
    }

    /**
     * spaceId 0 selects override mode, so the event goes out under the app space id. A non-empty
     * hostName replaces the geo host for this event only and, on fallback, is recorded as
     * logDirectHostName.
     */
    protected void logDirectEvent(final String eventName, final PageParams pageParams, final JSONObject batchParams, final int samplingPercentage,
			final int timeStamp, final int timeStamp_ms, final String hostName) {
        runAsync(new Runnable() {
            public void run() {
                doLogDirectEvent(0, mAppSpaceId, eventName, pageParams, batchParams, timeStamp, timeStamp_ms, samplingPercentage, hostName, false);
            }
        });
    }

    /**
     * Same as the overload above but always uses the configured geo host.
     */
    protected void logDirectEvent(final String eventName, final PageParams pageParams, final JSONObject batchParams, final int samplingPercentage,
			final int timeStamp, final int timeStamp_ms) {
		runAsync(new Runnable() {
            public void run() {
                doLogDirectEvent(0, mAppSpaceId, eventName, pageParams, batchParams, timeStamp, timeStamp_ms, samplingPercentage, null, false);
            }
        });
	}
    
    /**
     * Sends the error as a YI13NException event under the internal space id. pageParams is changed
     * in place and must be non-null when errorReason is non-empty. Because isAuditData is true, a
     * failed send is dropped rather than replayed.
     */
    protected void logInternal(final String errorReason, final PageParams pageParams, final JSONObject batchParams, final int samplingPercentage,
			final int timeStamp, final int timeStamp_ms) {
		runAsync(new Runnable() {
            public void run() {
            	if (!Utils.isEmpty(errorReason)) {
                	pageParams.addPair("_err_rs", errorReason);
                }
                doLogDirectEvent(SPACE_ID_LOGINTERNAL, mAppSpaceId, "YI13NException", pageParams, batchParams, timeStamp, timeStamp_ms, samplingPercentage, null, true);
            }
        });
	}
    
    /**
     * Like logInternal but with the caller's event name and no error reason; failures are also
     * dropped.
     */
    protected void logInternalEvent(final String eventName, final PageParams pageParams, final JSONObject batchParams, final int samplingPercentage,
			final int timeStamp, final int timeStamp_ms) {
		runAsync(new Runnable() {
            public void run() {
                doLogDirectEvent(SPACE_ID_LOGINTERNAL, mAppSpaceId, eventName, pageParams, batchParams, timeStamp, timeStamp_ms, samplingPercentage, null, true);
            }
        });
	}
    
    /**
     * Replays a failed event through the default tracker only when it is not audit data. Example:
     * spaceId 0 with appSpaceId 500 logs to 500; spaceId 7 logs to 7 and adds _appsid 500.
     */
    private void fallbackLogEvent(long spaceId, long appSpaceId, String eventName, PageParams pp, int timeStamp, int samplingPercentage, String hostName, boolean isAuditData) {
    	if (!isAuditData) {
    		PageParams finalPP = new PageParams();
    		if (!Utils.isEmpty(hostName)) {
    			finalPP.addPair("logDirectHostName", hostName);
    		}
    		long realSpaceId;
    		if (spaceId == 0) { // override mode
                realSpaceId = appSpaceId;
            } else { // addional spaceid
            	realSpaceId = spaceId;
            	finalPP.addPair("_appsid", new Long(appSpaceId));
            }
    		
    		finalPP.addPair("_err_rs", "LogDirect network unreachable");
    		
    		// Caller page params are added after the fallback markers host name, _appsid and
    		// _err_rs.
    		Utils.addToPageParams(finalPP, pp);
    		
    		Logger.d(TAG, "LogDirect fails due to network reason. Fallback to use normal logEvent");
    		
    		// Exceptions from the default tracker are logged and swallowed, so a failed fallback
    		// does not escape the queued task.
    		try {
	    		YI13NFactory.getDefault().logEvent(realSpaceId, eventName, finalPP);
    		} catch (Exception e) {
    			Logger.e(TAG, "Fallback log event failed");
    		}
    	}
    }

    /**
     * Example: with mSamplingValue 30, a samplingPercentage of 50 sends the event and 30 drops it;
     * a percentage of 0 drops it whenever the sampling value is 0 or more.
     */
    private void doLogDirectEvent(long spaceId, long appSpaceId, String eventName, PageParams pp, JSONObject batchParams,
			int timeStamp, int timeStamp_ms, int samplingPercentage, String hostName, boolean isAuditData) {
    	// sampling first
		if (mSamplingValue >= samplingPercentage) {
			Logger.d(TAG, "Not sampled! Event will not be sent!");
			return;
		}
		
		// then check if the network is available
		ReachabilityData reachabilityData = (ReachabilityData) mReachabilityDataProvider.getData();
		// When the network is unreachable, the HTTPS attempt is skipped and no sequence number is
		// used.
		if (!reachabilityData.mIsNetworkReachable) {
			fallbackLogEvent(spaceId, appSpaceId, eventName, pp, timeStamp, samplingPercentage, hostName, isAuditData);
			return;
		}
    	
        // prepare the URL
        Uri.Builder builder = new Uri.Builder();
        if (!Utils.isEmpty(hostName)) {
        	builder.scheme("https").encodedAuthority(hostName).appendPath("p");
        } else {
        	builder.scheme("https").encodedAuthority(mGeoHost).appendPath("p");
        }

        // Example: spaceId 0 and appSpaceId 500 give s=500; spaceId 7 gives s=7&_appsid=500.
        if (spaceId == 0) { // override mode
            builder.appendQueryParameter("s", Long.toString(appSpaceId));
        } else { // addional spaceid
        	builder.appendQueryParameter("s", Long.toString(spaceId));
        	builder.appendQueryParameter("_appsid", Long.toString(appSpaceId));
        }

        // t, _ts, _ms
        builder.appendQueryParameter("t", Integer.toString(timeStamp));
        // The same timeStamp goes out as both t and _ts.
        builder.appendQueryParameter("_ts", Integer.toString(timeStamp));
        builder.appendQueryParameter("_ms", Integer.toString(timeStamp_ms));

        // Batch Parameters
        Iterator<String> BPkeys = batchParams.keys();
        while (BPkeys.hasNext()) {
            String key = BPkeys.next();
            // outcm is reserved because it is generated below from the page parameter _E.
            if (key != null && key.equals("outcm")) {
                Logger.e(TAG, "YI13N ERROR: Invalid page parameter key: outcm. User should never use the key outcm");
                continue;
            }
            String val = batchParams.optString(key);
            if (Utils.isValidULTKey(key) && Utils.isValidULTValue(val)) {
                builder.appendQueryParameter(key, val);
            }
        }

        // Page paramters
        if (pp != null) {
            JSONObject ppJSONObject = pp.toJSONObject();
            Iterator<String> PPKeys = ppJSONObject.keys();
            while (PPKeys.hasNext()) {
                String key = PPKeys.next();
                String val = ppJSONObject.optString(key);
                if (Utils.isValidULTKey(key) && Utils.isValidULTValue(val)) {
                    // A page parameter _E is sent twice, once as outcm and once under its own
                    // name. appendQueryParameter adds rather than replaces, so a key repeated
                    // across batch, page and provider parameters appears more than once in the
                    // URL.
                    if ("_E".equals(key)) {
                        builder.appendQueryParameter("outcm", val);
                    }
                    builder.appendQueryParameter(key, val);
                }
            }
        }

        // Transfer + Reachability + Device + App + Config (ONLY for LogDirect)
        CookieData cookieData = mBCookieProvider.getCookieData();

        // Provider-derived parameters are gathered separately. After validate they are appended
        // without the ULT key and value checks used above.
        PageParams restPP = new PageParams();
        // Transfer
        Utils.addToPageParams(restPP, Utils.createTransferParams(cookieData, -1));
        // Reachability + Device + App + Config
        Utils.addToPageParams(restPP, (ReachabilityData) mReachabilityDataProvider.getData(), (DeviceData) mDeviceDataProvider.getData(), (AppData) mAppDataProvider.getData(), mConfig, -1);
        // Add global sequence no and increment for next use
        restPP.addPair("_gsqno", mSequenceNo);
        // Incremented before the send, so a failed transfer or a fallback still uses up this
        // number.
        mSequenceNo++;

        // Event Name
        if (!Utils.isEmpty(eventName)) {
            // Empty event names add no _E here.
            restPP.addPair("_E", eventName);
        }

        // validate before appending into the url
        restPP.validate();

        JSONObject restPPJSONObject = restPP.toJSONObject();
        Iterator<String> restPPKeys = restPPJSONObject.keys();
        while (restPPKeys.hasNext()) {
            String key = restPPKeys.next();
            String val = restPPJSONObject.optString(key);
            builder.appendQueryParameter(key, val);
        }

        Logger.d(TAG, "URL Preparation done for logDirect");

		CookieStore cookieStore = mBCookieProvider.getCookieData().cookieStore;
		// Each mCookies entry is added to the provider's cookie store with no URI, so the header
		// generated next includes it.
		for (String key : mCookies.keySet()) {
			cookieStore.add(null, new HttpCookie(key, mCookies.get(key)));
		}

		String cookieHeader = BCookieProviderFactory.generateCookieHeader(cookieStore, null);
        String hashedAdvertiserId = cookieData.hashedAdvertiserId;
        Logger.d(TAG, "Cookies Preparation done for logDirect");
        
        String url = builder.build().toString();
        Logger.d(TAG, "LogDirect URL : " + url);

        // Call URL and Check Status of the URL Call. If not 200, fallback to
		// logEvent
		int result = startTransfer(url, cookieHeader, hashedAdvertiserId, NUM_OF_RETRIES);
		// startTransfer returns either 200 or 0 once all attempts fail, so any non-200 result
		// sends the event to the fallback.
		if (result != HttpsURLConnection.HTTP_OK) {
			fallbackLogEvent(spaceId, appSpaceId, eventName, pp, timeStamp, samplingPercentage, hostName, isAuditData);
		}
    }

    /**
     * Makes one GET attempt and recurses with one fewer remaining attempt until a 200 arrives or
     * the count reaches 0. Example with 3: fail, fail, 200 returns 200 after three requests; three
     * failures return 0. There is no pause between attempts.
     */
    private int startTransfer(String url, String cookieHeader, String hashedAdvertiserId, int numOfRemainingRetries) {
    	int finalStatus;
    	// 0 marks exhaustion and is never an HTTP status.
    	if (numOfRemainingRetries == 0) {
    		finalStatus = 0;
    	} else {
    		Logger.d(TAG, "Try " + numOfRemainingRetries + " times to send data to geo");
    		String response = "";
            HttpsURLConnection con = null;
            Scanner inStream = null;
            boolean osSet = false;
            OutputStream os = null;
            boolean writerSet = false;
            BufferedWriter writer = null;
            // Stays 0 when an exception occurs before the response code is read, which counts as a
            // failure and leads to the next attempt.
            int statusCode = 0;
            try {
                URL getUrl = new URL(url);
                // Create connection
                con = (HttpsURLConnection) getUrl.openConnection();
                con.setDoInput(true);
                // Only a 10-second read timeout is set; the connect timeout keeps the connection's
                // default.
                con.setReadTimeout(10000);
                con.setRequestMethod("GET");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("User-Agent", mUserAgent);
                con.setRequestProperty("X-GUC", "1");
                if (!Utils.isEmpty(hashedAdvertiserId)) {
                    con.setRequestProperty("X-YDI", hashedAdvertiserId);
                    Logger.d(TAG, "X_YDI is set to " + hashedAdvertiserId);
                }

                if (!Utils.isEmpty(cookieHeader)) {
                    con.setRequestProperty("Cookie", cookieHeader);
                    Logger.d(TAG, "Cookie header is set");
                }

                // Start Data transfer and collect response: connect, read.
                con.connect();
                statusCode = con.getResponseCode();
                StringBuilder result = new StringBuilder();
                // The body is read from the input stream on 200 and from the error stream
                // otherwise; it is only logged.
                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    inStream = new Scanner(con.getInputStream());
                } else {
                    inStream = new Scanner(con.getErrorStream());
                }

                while (inStream.hasNextLine()) {
                    result.append(inStream.nextLine());
                }
                response = result.toString();

            } catch (Exception e) {
                Logger.e(TAG, "Error happened when uploading to GEO", e);
            } finally {
                // Cleanup
                if (writerSet) {
                    try {
                        writer.close();
                    } catch (Exception ex) {
                    }
                }

                if (osSet) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }

                // Disconnect and stream close run even after an exception, before the retry
                // decision below.
                if (con != null) {
                    con.disconnect();
                }

                if (inStream != null) {
                    inStream.close();
                }
            }

            Logger.d(TAG, "Status code : " + statusCode + " Response : " + response);
            
            if (statusCode != HttpsURLConnection.HTTP_OK) {
            	finalStatus = startTransfer(url, cookieHeader, hashedAdvertiserId, numOfRemainingRetries - 1);
            } else {
            	finalStatus = HttpsURLConnection.HTTP_OK;
            }
    	}
    	
    	return finalStatus;
    }
}
