/*
 * Receives file-ready notices from TransferManager, reads each file's JSON through the
 * VNodeDataProvider, POSTs its body over HTTPS and reports a FileUploadStatusData to every
 * registered observer. forceRefresh runs init once, which installs the TLS socket factory and
 * builds the endpoint URL and User-Agent that later uploads use. Work is queued through runAsync
 * and runAfter, and those queued runnables read and write the mNetworkOK and mCookies state. The
 * outcome of the latest upload, held in mNetworkOK, decides whether the next transfer starts at
 * once or after five seconds. Cookies set with setCookieValue are merged into the BCookie store
 * before each request.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.os.Build;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.newyi13n.R;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Uploader uploads data to server.
 *
 * Data flow:
 *            Uploader takes files to upload from TransferManager, posts their body to the
 *            YQL endpoint and reports the upload status to its observers.
 */
public class Uploader extends ProviderBase implements Observer.OnDataChangeObserver {
    public static final String TAG = "Uploader";

    /**
     * Delay in milliseconds applied to a transfer when the previous upload threw or got a non-200
     * reply.
     */
    private static final long BACKOFF_5S = 5000;
    private VNodeDataProvider mVnodeDataProvider;
    private BCookieProvider mBCookieProvider;
    /**
     * Makes init do its TLS, URL and User-Agent setup only on the first forceRefresh, even if
     * forceRefresh is called again.
     */
    private boolean mInitialized = false;
    private String mYQLURL;
    private String mUserAgent;
    /**
     * Starts true so the first file is sent without delay; each upload rewrites it from its
     * outcome.
     */
    private boolean mNetworkOK = true;
    /**
     * Extra cookies by name, changed only through setCookieValue and added to the cookie store on
     * every upload.
     */
    private Map<String, String> mCookies;

    public Uploader(QueueBase queue, Properties properties, Context app,
        VNodeDataProvider vnodeDataProvider, BCookieProvider bcookieProvider) {
        super(TAG, queue, properties, app);
        mVnodeDataProvider = vnodeDataProvider;
        mBCookieProvider = bcookieProvider;
        mCookies = new HashMap<String, String>();
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        // The callback always gets 0 after init, even when TLS setup failed, because
        // initHttpsUrlConnection only logs its errors.
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                init();
                if (callback != null) {
                    callback.onCompleted(0);
                }
            }
        });
    }

    @Override
    public void onReceived(ProviderBase provider, final DataCapsuleBase dataCapsuleBase) {
        // Only TransferManager notices are cast to FileToBeUploadedData; anything else is logged
        // and dropped.
        if (provider instanceof TransferManager) {
            Logger.d(TAG, "New mission comes for uploader");
            final FileToBeUploadedData pendingFile = (FileToBeUploadedData) dataCapsuleBase;
            Logger.d(TAG, "Begin transferrring file" + pendingFile.mFileName);
            this.runAsync(new Runnable() {
                @Override
                public void run() {
                    // mNetworkOK is read when this runnable runs. For example, if the previous
                    // POST got a 500 it is false, so this file waits 5000 ms.
                    if (mNetworkOK) {
                        startTransfer(pendingFile.mFileName, 0);
                    } else {
                        startTransfer(pendingFile.mFileName, BACKOFF_5S);
                    }
                }
            });
        } else {
            Logger.e(TAG, "Unknown notification received");
        }
    }

    /**
     * Control makes three hops: runAfter waits out the delay, the provider reads the file and
     * calls back, then runAsync puts the network work back on this uploader's queue. uploader is
     * kept because `this` inside the anonymous classes is the runnable or callback.
     */
    private void startTransfer(final String fileName, long delay) {
        final Uploader uploader = this;
        this.runAfter(new Runnable() {
            @Override
            public void run() {        
                mVnodeDataProvider.getJsonFromFile(fileName, new Callback.FileContentReadCallback() {
                    @Override
                    public void onCompleted(int errorCode, final JSONObject json) {
                        uploader.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                // An unreadable file is reported with status -1 and no request is
                                // made.
                                if (json == null) {
                                    Logger.d(TAG, "File is corrupted");
                                    FileUploadStatusData fileUploadStatusData = new FileUploadStatusData(
                                            fileName, -1, "File has been corrupted");
                                    for (Observer.OnDataChangeObserver observer : mObservers) {
                                        observer.onReceived(uploader, fileUploadStatusData);
                                    }
                                    return;
                                }
                                // optString yields an empty string for a missing key. So a missing
                                // body posts an empty body, and a missing _di leaves out the X-YDI
                                // header.
                                String postBody = json.optString("body");
                                Logger.d(TAG, "Post body is " + postBody);
                                String YDI = json.optString("_di");

                                URL url;
                                HttpsURLConnection urlConnection = null;
                                OutputStream os = null;
                                BufferedWriter writer = null;
                                Scanner inStream = null;

                                // Only the read timeout is set, at 10 seconds.
                                int TIMEOUT = 10000;
                                // If an exception happens before a reply, these keep 0 and "", and
                                // that is what observers receive.
                                int responseCode = 0;
                                String response = "";
                                // Each stored cookie is added to the CookieStore from
                                // getCookieData with a null URI, so the header built next includes
                                // them.
                                CookieStore cookieStore = mBCookieProvider.getCookieData().cookieStore;
                                for (String name : mCookies.keySet()) {
                                    cookieStore.add(null, new HttpCookie(name, mCookies.get(name)));
                                }
                                String cookieHeader = BCookieProviderFactory.generateCookieHeader(cookieStore, null);
                                try {
                                    url = new URL(mYQLURL);
                                    Logger.d(TAG, "Endpoint URL is " + mYQLURL);
                                    urlConnection = (HttpsURLConnection) url.openConnection();
                                    urlConnection.setDoInput(true);
                                    urlConnection.setDoOutput(true);
                                    urlConnection.setReadTimeout(TIMEOUT);
                                    urlConnection.setRequestMethod("POST");
                                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                    urlConnection.setRequestProperty("User-Agent", mUserAgent);
                                    urlConnection.setRequestProperty("X-GUC", "1");
                                    if (!Utils.isEmpty(YDI)) {
                                        urlConnection.setRequestProperty("X-YDI", YDI);
                                        Logger.d(TAG, "X_YDI is set to " + YDI);
                                    }
                                    if (!Utils.isEmpty(cookieHeader)) {
                                        urlConnection.setRequestProperty("Cookie", cookieHeader);
                                        Logger.d(TAG, "Cookie header is set");
                                    }
                                    os = urlConnection.getOutputStream();
                                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                    writer.write(postBody);
                                    writer.flush();
                                    // getResponseCode sends the request and blocks until the
                                    // status line arrives.
                                    responseCode = urlConnection.getResponseCode();
                                    StringBuilder messageBuilder = new StringBuilder();
                                    // A 200 reads the normal stream and clears the backoff. Any
                                    // other code reads the error stream and sets the backoff for
                                    // the next file.
                                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                                        inStream = new Scanner(urlConnection.getInputStream());
                                        mNetworkOK = true;
                                    } else {
                                        inStream = new Scanner(urlConnection.getErrorStream());
                                        mNetworkOK = false;
                                    }
                                    while (inStream.hasNextLine()) {
                                        messageBuilder.append(inStream.nextLine());
                                    }
                                    response = messageBuilder.toString();

                                } catch (Exception e) {
                                    // Any failure, such as a timeout or malformed URL, makes the
                                    // next transfer wait BACKOFF_5S.
                                    mNetworkOK = false;
                                    Logger.e(TAG, "Error happened when uploading to YQL" + e.toString());
                                } finally {
                                    // Each resource is closed on its own, and close errors are
                                    // swallowed so one failure doesn't skip the rest.
                                    if (writer != null) {
                                        try {
                                            writer.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (os != null) {
                                        try {
                                            os.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (urlConnection != null) {
                                        urlConnection.disconnect();
                                    }
                                    if (inStream != null) {
                                        inStream.close();
                                    }
                                }

                                Logger.d("Upload done", response);
                                FileUploadStatusData fileUploadStatusData = new FileUploadStatusData(
                                        fileName, responseCode, response);
                                // Success and failure use the same status type; observers tell
                                // them apart by the code (200, other HTTP code, 0 or -1).
                                for (Observer.OnDataChangeObserver observer : mObservers) {
                                    observer.onReceived(uploader, fileUploadStatusData);
                                }
                            }
                        });
                    }
                });
            }
        }, delay);
    }

    /**
     * Called only from forceRefresh; mInitialized is set even if TLS setup logged an error, so the
     * setup is not retried.
     */
    private void init() {
        if (!mInitialized) {
            initHttpsUrlConnection();
            setYQLURL();
            setUserAgent();
            mInitialized = true;
        }
    }

    private void setUserAgent() {
        // A missing appname becomes "not set", and a missing appvers falls back to the installed
        // app version from Utils.
        String appName = mProperties.getProperty("appname");
        if (Utils.isEmpty(appName)) {
            appName = "not set";
        }

        String appVer = mProperties.getProperty("appvers");
        if (Utils.isEmpty(appVer)) {
            appVer = Utils.getAppVersion(mContext);
        }

        String buildName = Utils.getOSVersionNum();

        // For example, appname "demo" and appvers "2.1" give "VendorMobile/1.0 (demo; 2.1);
        // (Linux; U; Android " followed by the OS release, the product, " Build/" and the OS
        // version number.
        String uaHeader = "VendorMobile/1.0 (" + appName + "; " + appVer + "); (Linux; U; Android "
            + Build.VERSION.RELEASE + "; " + Build.PRODUCT + " Build/" + buildName + ");";
        mUserAgent = uaHeader;
    }

    private void setYQLURL() {
        // The devmode property picks the host and also becomes yhlEnv. A value matching no mode
        // keeps the production host but is still sent as the environment.
        String yql_mode = mProperties.getProperty("devmode");
        // by default, we use production server address
        String yql_server = "analytics.telemetry.example";

        // if dev_mode is set in user property, we choose the server address according to
        // dev_mode.
        if (yql_mode != null) {
            if (yql_mode.equals(YI13N.DevMode.STAGING.toString())) {
                yql_server = "staging.analytics.telemetry.example";
            } else if (yql_mode.equals(YI13N.DevMode.DEBUG.toString())) {
                yql_server = "nightly.internal.telemetry.example";
            } else if (yql_mode.equals(YI13N.DevMode.MANUAL.toString())) {
                // MANUAL needs the override property. When it is empty the production host is
                // used, but the environment stays MANUAL, so the debug parameters are still added.
                yql_server = mProperties.getProperty("__overridable_yql_server");
                if (Utils.isEmpty(yql_server)) {
                    Logger.e(TAG, "Invalid setting for YI13N.OVERRIDABLE_YQL_SERVER. "
                                  + " Must be non-null and non-empty string.  Setting YQL destination as production.");
                    yql_server = "analytics.telemetry.example";
                }
            }
        } else {
            // With no devmode, the environment is reported as PROD.
            yql_mode = YI13N.DevMode.PROD.toString();
        }

        // if a custom host is set as a string resource, we override yql_server
        String customHost = mContext.getString(R.string.ANALYTICS_ENDPOINT_URL);
        // A non-empty string resource replaces whatever host devmode chose, MANUAL overrides
        // included.
        if (!Utils.isEmpty(customHost)) {
            yql_server = customHost;
            Logger.d(TAG, "yql host is set to" + yql_server);
        }

        StringBuilder urlBuilder = new StringBuilder(256);
        urlBuilder.append("https://");
        urlBuilder.append(yql_server);

        // YQL specific params
        urlBuilder.append("/v1/public/yql");
        urlBuilder.append("?format=json");
        urlBuilder.append("&yhlCompressed=true");

        // Client type and batch timestamp
        long batchTimeMS = System.currentTimeMillis();
        // The timestamp is taken when the URL is built, so every upload from this instance sends
        // the same yhlBTMS.
        urlBuilder.append("&yhlClient=app&yhlBTMS=" + batchTimeMS);

        urlBuilder.append("&yhlURLEncoded=0");

        // Environment
        String environment = yql_mode;
        urlBuilder.append("&yhlEnv=" + environment);

        // Version
        urlBuilder.append("&yhlVer=1");

        // Asynchronous caching on the YQL server side
        urlBuilder.append("&cacheAsyncByDefault=true");

        // Diagnostics support for manual mode
        if (YI13N.DevMode.MANUAL.toString().equals(environment)) {
            // Only MANUAL adds debug and diagnostics flags; a MANUAL that fell back to the
            // production host still gets them.
            urlBuilder.append("&debug=true");
            urlBuilder.append("&diagnostics=true");
        }

        mYQLURL = urlBuilder.toString();
        Logger.d(TAG, "YQL URL is " + mYQLURL);
    }

    private void initHttpsUrlConnection() {
        try {
            // Passing null to init selects the default key managers, trust managers and random
            // source. The resulting factory becomes the default for every HttpsURLConnection in
            // the process.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "Https initialization error", e);
        } catch (KeyManagementException e) {
            Logger.e(TAG, "Https initialization error", e);
        } catch (Exception e) {
            Logger.e(TAG, "Https initialization error", e);
        }
    }

    /**
     * Queued like uploads, so a change takes effect for requests built after it runs. A null or
     * empty value removes the name from mCookies instead of storing it.
     */
    protected void setCookieValue(final String key, final String value) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (Utils.isEmpty(value)) {
                    mCookies.remove(key);
                } else {
                    mCookies.put(key, value);
                }
            }
        });
    }
}
