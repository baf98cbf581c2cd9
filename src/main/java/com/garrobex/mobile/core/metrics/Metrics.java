/*
 * Reports app sessions, custom events and page views to a remote metrics endpoint as HTTP GET
 * requests. Each request's query string carries app, device and session data. start and stop share
 * a nesting counter: only the first start sends a "start" ping and records the session start time,
 * and only the stop that brings the counter back to zero sends a "stop" ping. event and pageview
 * need an open session and otherwise only log an error. Session timing, the promo code and two
 * identifier cookies from the server live in static fields backed by one SharedPreferences file,
 * so they survive process restarts; each request runs on an AsyncTask and can report its status to
 * a ResponseListener.
 */
package com.garrobex.mobile.core.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.garrobex.mobile.core.http.HttpCookie;
import com.garrobex.mobile.core.http.HttpHeaders;
import com.garrobex.mobile.core.http.HttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.uri.URIEncoder;
import com.garrobex.mobile.core.util.BrowserUtil;
import com.garrobex.mobile.core.util.StringUtil;

import java.util.Hashtable;

/**
 * Mobile App Metrics
 */
public final class Metrics {
  private static final String TAG = "Metrics";
  private static final String sErrorSessionIsNotStarted = "Error: Metrics.start call is missing";
  /**
   * Root of every request URL; buildUrl appends either the ping path or the vanity path to it.
   */
  private static final String BASE_URL = "http://b.vendor.example".intern();;
  private static final String URL_CMD_PING = "/ping".intern();
  private static final String URL_CMD_VANITY = "/vanity/".intern();
  private static final String METRICS_PREFS_NAME = "MetricsPrefs";
  private static final String PROMOCODE = "PROMOCODE";
  private static final String METRICS_PROMOCODE = "metrics.promocode";
  private static final String UNAUTH_DOMAIN = ".vendor.example";
  private static final String MUNAUTH_DOMAIN = "b.vendor.example";
  private static final String CUNAUTHID = "CUNAUTHID";
  private static final String MUNAUTHID = "MUNAUTHID";
  private static final String UNAUTHID = "UNAUTHID";
  private static final String PREVSESSIONLEN = "PREVSESSIONLEN";
  private static final String SESSIONSTARTTS = "SESSIONSTARTTS";
  /**
   * Used when neither stored preferences nor a metrics.promocode string resource supplies a promo
   * code.
   */
  private static final String DEFAULT_PROMOCODE = "market";
  private static final String START = "start";
  private static final String STOP = "stop";

  private static String mUserAgent;
  private static String mPromoCode;
  /**
   * Seconds. A value of 0 means it has not been read yet, so getPrevSessionLen reloads it from
   * preferences.
   */
  private static long mPrevSessionLen = 0;
  /**
   * Epoch milliseconds of the current session start. 0 means no open session or not yet loaded,
   * and event and pageview then send nothing.
   */
  private static long mSessionStartTS = 0;
  private static String mAppVersion;
  private static String mAppPackage;
  private static Context mAppContext;
  private static String mCategory;
  /**
   * Number of start calls not yet matched by stop; pings are sent only when it goes from 0 to 1
   * and from 1 to 0.
   */
  private static int mSessionCounter = 0;
  /**
   * In-memory copies of the UNAUTHID and CUNAUTHID cookies, filled from responses and from
   * preferences and sent with every request. saveCookies writes it on the AsyncTask worker thread
   * while buildHeaders reads it on the caller's thread, which is why a synchronized Hashtable is
   * used.
   */
  private static Hashtable<String, HttpCookie> sCookiesCache = new Hashtable<String, HttpCookie>();

  /**
   * Response from the metrics endpoint.
   */
  public static class Response {
    private int mStatus;
    private String mUrl;

    private Response(int status, String url) {
      mStatus = status;
      mUrl = url;
    }

    public int getStatus() {
      return mStatus;
    }

    public String getUrl() {
      return mUrl;
    }
  }

  /**
   * The interface can be used to recieve the metrics endpoint response.
   */
  public static interface ResponseListener {
    void onResponse(Response response);
  }

  private Metrics() {
  }

  /**
   * Set current app category.
   *
   * @param category - application category
   */
  public static void setCategory(String category) {
    mCategory = category;
  }

  public static void start(Context context) {
    start(context, null);
  }

  /**
   * Nested calls are counted. For example, two start calls followed by one stop keep the session
   * open, and the second stop sends the stop ping.
   */
  public static void start(Context context, ResponseListener listener) {
    if (Logger.D) Logger.d(TAG, "start: session counter=" + mSessionCounter);
    if (mSessionCounter == 0) {
      if (Logger.D) Logger.d(TAG, "start: initialize new session");
      // Initialize library
      initUserAgent(context);
      // Must run before setSessionStartTS and the other preference helpers, which do nothing while
      // mAppContext is null.
      mAppContext = context.getApplicationContext();
      setSessionStartTS(System.currentTimeMillis());
      MetricsUtil.init(mAppContext);
      // Package and version are resolved only once per process and reused by later sessions.
      if (mAppPackage == null)
        mAppPackage = MetricsUtil.getApplicationPackage();
      if (mAppVersion == null)
        mAppVersion = MetricsUtil.getApplicationVersion();
      // Send start event
      String url = buildUrl(true, START, null, null);
      executeHttpRequest(url, buildHeaders(), listener);
    }
    mSessionCounter++;
  }

  public static void stop() {
    stop(null);
  }

  public static void stop(ResponseListener listener) {
    if (Logger.D) Logger.d(TAG, "stop: session counter=" + mSessionCounter);
    // A stop without a matching start is ignored, so the counter never goes negative.
    if (mSessionCounter > 0) {
      mSessionCounter--;
      if (mSessionCounter == 0) {
        if (Logger.D) Logger.d(TAG, "stop: close session");
        // Whole seconds. For example, a start at 1,000,000 ms and a stop at 1,095,500 ms gives 95.
        // The value is stored so buildUrl reports it as ap_ln in this ping and in requests of the
        // next session.
        setPrevSessionLen((System.currentTimeMillis() - getSessionStartTS()) / 1000L);
        String url = buildUrl(true, STOP, null, null);
        executeHttpRequest(url, buildHeaders(), listener);
        // Reset only after the URL is built, so that event and pageview send nothing until the
        // next start. The zero is also persisted.
        setSessionStartTS(0L);
      }
    }
  }

  /**
   * Track event.
   *
   * @param event - event name.
   */
  public static void event(String event) {
    event(event, null);
  }

  /**
   * Track event.
   *
   * @param event The event name.
   * @param listener The callback receiving the endpoint response.
   */
  public static void event(String event, ResponseListener listener) {
    // A counter of zero means start was never called in this process, so nothing is sent.
    if (mSessionCounter == 0) {
      if (Logger.E) Logger.e(sErrorSessionIsNotStarted);
    } else {
      long ts = getSessionStartTS();
      // A zero start time means no open session, for example one loaded as closed from
      // preferences.
      if (ts != 0) {
        // Refreshes the stored length to the time elapsed so far, which buildUrl then sends as
        // ap_ln.
        setPrevSessionLen((System.currentTimeMillis() - ts) / 1000L);
        // Ping URL without a command; the event name goes into the nm parameter.
        String url = buildUrl(true, null, null, event);
        executeHttpRequest(url, buildHeaders(), listener);
      }
    }
  }

  /**
   * Track page view.
   *
   * @param referer The value to set in the "referer" URL property.
   */
  public static void pageview(String referer) {
    pageview(referer, null);
  }

  public static void pageview(String referer, ResponseListener listener) {
    if (Logger.D) Logger.d(TAG, "pageview: " + referer);
    if (mSessionCounter == 0) {
      if (Logger.E) Logger.e(sErrorSessionIsNotStarted);
    } else {
      long ts = getSessionStartTS();
      if (ts != 0) {
        setPrevSessionLen((System.currentTimeMillis() - ts) / 1000L);
        // A non-ping (vanity) URL includes ap_cat when a category is set. The referer goes both
        // into ap_mk and into the Referer header.
        String url = buildUrl(false, null, referer, null);
        executeHttpRequest(url, buildHeaders(referer), listener);
      }
    }
  }

  /**
   * Get device user agent
   *
   * @param context - android context
   */
  private static void initUserAgent(Context context) {
    // Resolved once per process, with the browser user agent as a fallback when HttpRequest
    // reports none. An exception is only logged, and buildHeaders then omits the User-Agent header
    // if no value was set.
    try {
      if (mUserAgent == null) {
        mUserAgent = HttpRequest.getUserAgent();
        if (StringUtil.isNullOrEmpty(mUserAgent)) {
          mUserAgent = BrowserUtil.getBrowserUserAgent(context);
        }
      }
    } catch (Exception ex) {
      if (Logger.E) Logger.e(TAG, "initUserAgent: " + ex.getMessage());
    }
  }

  /**
   * Prepare and send HTTP GET request asynchronously. If callback is specified it receives the
   * response.
   *
   * @param url - request URL
   * @param headers - request headers
   * @param listener - the callback
   */
  private static void executeHttpRequest(final String url, final HttpHeaders headers,
      final ResponseListener listener) {
    // doInBackground runs on a worker thread and onPostExecute on the main thread, so the listener
    // is always called on the main thread.
    AsyncTask<Void, Void, HttpResponse> task = new AsyncTask<Void, Void, HttpResponse>() {
      @Override
      protected HttpResponse doInBackground(Void... params) {
        HttpResponse res = HttpRequest.get(url, headers);
        // Cookies are stored only from 200 responses; other statuses are just logged and passed
        // on.
        if (res.status == 200) {
          HttpHeaders responseHeaders = res.headers;
          if (responseHeaders != null) {
            saveCookies(responseHeaders);
          }
        }
        if (Logger.D) Logger.d(TAG, "HTTP " + res.status + " " + url);
        return res;
      }

      @Override
      protected void onPostExecute(HttpResponse result) {
        // The listener receives only the status and the requested URL, never the response body.
        if (listener != null && result != null) {
          listener.onResponse(new Response(result.status, url));
        }
      }
    };
    task.execute();
  }

  /**
   * Stores each identifier cookie found in the response in both the cache and preferences. A
   * cookie absent from the response leaves its stored copy in place, and a response with neither
   * cookie writes nothing.
   */
  private static void saveCookies(HttpHeaders responseHeaders) {
    HttpCookie unauthidCookie = responseHeaders.getCookie(UNAUTHID);
    HttpCookie cunauthidCookie = responseHeaders.getCookie(CUNAUTHID);
    if (unauthidCookie != null || cunauthidCookie != null) {
      SharedPreferences settings = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      if (unauthidCookie != null) {
        sCookiesCache.put(UNAUTHID, unauthidCookie);
        editor.putString(UNAUTHID, unauthidCookie.serialize());
      }
      if (cunauthidCookie != null) {
        sCookiesCache.put(CUNAUTHID, cunauthidCookie);
        editor.putString(CUNAUTHID, cunauthidCookie.serialize());
      }
      editor.commit();
    }
  }

  /**
   * Loads whichever cookie is missing from the cache out of preferences, then removes expired
   * cookies from both stores. Returns the shared cache itself, which is why buildHeaders iterates
   * it under its lock.
   */
  private static Hashtable<String, HttpCookie> loadCookies() {
    HttpCookie unauthidCookie = sCookiesCache.get(UNAUTHID);
    HttpCookie cunauthidCookie = sCookiesCache.get(CUNAUTHID);
    if (unauthidCookie == null || cunauthidCookie == null) {
      SharedPreferences settings = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
      if (unauthidCookie == null) {
        String unauthidCookieStr = settings.getString(UNAUTHID, null);
        if (!StringUtil.isNullOrEmpty(unauthidCookieStr)) {
          // If parsing yields null, the cookie stays out of the cache and its stored string is
          // kept.
          unauthidCookie = HttpCookie.parseOneCookie(unauthidCookieStr);
          if (unauthidCookie != null) {
            sCookiesCache.put(UNAUTHID, unauthidCookie);
          }
        }
      }
      if (cunauthidCookie == null) {
        String cunauthidCookieStr = settings.getString(CUNAUTHID, null);
        if (!StringUtil.isNullOrEmpty(cunauthidCookieStr)) {
          cunauthidCookie = HttpCookie.parseOneCookie(cunauthidCookieStr);
          if (cunauthidCookie != null) {
            sCookiesCache.put(CUNAUTHID, cunauthidCookie);
          }
        }
      }
    }
    // Remove expired cookies
    if ((unauthidCookie != null && unauthidCookie.isExpired())
        || (cunauthidCookie != null && cunauthidCookie.isExpired())) {
      SharedPreferences settings = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      if (unauthidCookie != null && unauthidCookie.isExpired()) {
        sCookiesCache.remove(UNAUTHID);
        editor.remove(UNAUTHID);
      }
      if (cunauthidCookie != null && cunauthidCookie.isExpired()) {
        sCookiesCache.remove(CUNAUTHID);
        editor.remove(CUNAUTHID);
      }
      editor.commit();
    }
    return sCookiesCache;
  }

  /**
   * Build and return the headers that will be passed with the metrics request.
   *
   * @return HttpHeaders The HTTP headers.
   */
  private static HttpHeaders buildHeaders() {
    return buildHeaders(null);
  }

  /**
   * Build and return the headers that will be passed with the metrics request.
   *
   * @return HttpHeaders The HTTP headers.
   */
  private static HttpHeaders buildHeaders(String referer) {
    // Every request carries a MUNAUTHID cookie derived from the hashed device id through
    // MetricsUtil.getAuthIdForDomain.
    return buildHeaders(MUNAUTHID, MetricsUtil.getAuthIdForDomain(MUNAUTH_DOMAIN), referer);
  }

  private static HttpHeaders buildHeaders(String name, String value, String referer) {
    HttpHeaders res = new HttpHeaders();
    if (!StringUtil.isNullOrEmpty(name)) {
      res.addCookie(name, value);
    }
    // Load persistent cookies
    Hashtable<String, HttpCookie> cookies = loadCookies();
    // Holding the Hashtable's own lock keeps a concurrent saveCookies put from changing it during
    // keySet iteration.
    synchronized (cookies) {
      for (String key : cookies.keySet()) {
        HttpCookie cookie = cookies.get(key);
        if (cookie != null) {
          res.addCookie(cookie);
        }
      }
    }
    if (!StringUtil.isNullOrEmpty(referer)) {
      res.setHeader("Referer", referer);
    }
    if (!StringUtil.isNullOrEmpty(mUserAgent)) {
      res.setHeader("User-Agent", mUserAgent);
    }
    return res;
  }

  /**
   * @return String Promo code.
   */
  private static String getPromoCode() {
    // The lookup order is memory, then preferences, then the metrics.promocode string resource,
    // then "market". A value found without a stored copy is persisted, so it stays fixed across
    // launches. Returns null before start sets mAppContext.
    if (mPromoCode == null) {
      if (mAppContext != null) {
        SharedPreferences settings =
            mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
        String promoCode = settings.getString(PROMOCODE, null);
        if (promoCode == null) {
          Resources resources = mAppContext.getResources();
          int id =
              resources.getIdentifier(METRICS_PROMOCODE, "string", mAppContext.getPackageName());
          if (id != 0) {
            promoCode = resources.getString(id);
          }
          if (promoCode == null) {
            promoCode = DEFAULT_PROMOCODE;
          }
          SharedPreferences.Editor editor = settings.edit();
          editor.putString(PROMOCODE, promoCode);
          editor.commit();
        }
        mPromoCode = promoCode;
      }
    }
    return mPromoCode;
  }

  /**
   * Parameters are appended in a fixed order. ap_av, ap_v, the three display values and ts are
   * always present, and the others only when non-empty. ap_av, ap_pv, h and the numbers are
   * appended without URI encoding.
   */
  private static String buildUrl(boolean isPing, String command, String referer, String event) {
    String appId = MetricsUtil.getApplicationId(mAppPackage);
    String carrierName = MetricsUtil.getCarrierName();
    String language = MetricsUtil.getLanguage();
    String deviceName = MetricsUtil.getDeviceName();
    String osVersion = MetricsUtil.getOSVersion();
    String timezone = MetricsUtil.getTimezone();
    String geoTimezone = MetricsUtil.getGeoTimezone();
    String connectionType = MetricsUtil.getConnectionType();
    String promoCode = getPromoCode();
    String androidId = MetricsUtil.getHashedAndroidId();
    StringBuffer sb = new StringBuffer(BASE_URL);
    if (isPing) {
      sb.append(URL_CMD_PING);
    } else {
      sb.append(URL_CMD_VANITY);
    }
    sb.append('?');

    sb.append("ap_av=");
    sb.append(mAppVersion);

    if (!StringUtil.isNullOrEmpty(androidId)) {
      sb.append("&ap_id=");
      sb.append(URIEncoder.encodeURIComponent(androidId));
    }

    if (!StringUtil.isNullOrEmpty(carrierName)) {
      sb.append("&ap_cr=");
      sb.append(URIEncoder.encodeURIComponent(carrierName));
    }

    if (!isPing && mCategory != null) {
      sb.append("&ap_cat=");
      sb.append(URIEncoder.encodeURIComponent(mCategory));
    }
    if (isPing && !StringUtil.isNullOrEmpty(command)) {
      sb.append("&ap_ev=");
      sb.append(URIEncoder.encodeURIComponent(command));
    }

    String device = MetricsUtil.getDeviceId();
    if (!StringUtil.isNullOrEmpty(device)) {
      sb.append("&ap_id=");
      sb.append(URIEncoder.encodeURIComponent(device));
    }
    if (!StringUtil.isNullOrEmpty(language)) {
      sb.append("&ap_la=");
      sb.append(URIEncoder.encodeURIComponent(language));
    }
    long prevSessionLen = getPrevSessionLen();
    // Zero, which is also the result when nothing is stored, leaves ap_ln out.
    if (prevSessionLen > 0L) {
      sb.append("&ap_ln=");
      sb.append(prevSessionLen);
    }
    if (!StringUtil.isNullOrEmpty(referer)) {
      sb.append("&ap_mk=");
      sb.append(URIEncoder.encodeURIComponent(referer));
    }
    if (!StringUtil.isNullOrEmpty(deviceName)) {
      sb.append("&ap_pl=");
      sb.append(URIEncoder.encodeURIComponent(deviceName));
    }

    if (!StringUtil.isNullOrEmpty(promoCode)) {
      sb.append("&ap_prm=");
      sb.append(URIEncoder.encodeURIComponent(promoCode));
    }
    if (!StringUtil.isNullOrEmpty(osVersion)) {
      sb.append("&ap_pv=");
      sb.append(osVersion);
    }
    if (!StringUtil.isNullOrEmpty(timezone)) {
      sb.append("&ap_tz=");
      sb.append(URIEncoder.encodeURIComponent(timezone));
    }
    if (!StringUtil.isNullOrEmpty(geoTimezone)) {
      sb.append("&ap_tzg=");
      sb.append(URIEncoder.encodeURIComponent(geoTimezone));
    }
    if (!StringUtil.isNullOrEmpty(connectionType)) {
      sb.append("&ap_cn=");
      sb.append(URIEncoder.encodeURIComponent(connectionType));
    }

    sb.append("&ap_v=1");
    if (!StringUtil.isNullOrEmpty(appId)) {
      sb.append("&h=");
      sb.append(appId);
    }

    if (!StringUtil.isNullOrEmpty(event)) {
      sb.append("&nm=");
      sb.append(URIEncoder.encodeURIComponent(event));
    }

    sb.append("&dm_dpi=");
    sb.append(MetricsUtil.getDisplayDpi());

    sb.append("&dm_h=");
    sb.append(MetricsUtil.getDisplayHeight());

    sb.append("&dm_w=");
    sb.append(MetricsUtil.getDisplayWidth());

    sb.append("&ts=");
    // Seconds since the epoch; for example, 5,250 ms would give ts=5.
    sb.append(System.currentTimeMillis() / 1000L);

    return sb.toString();
  }

  /**
   * Get previous session length in seconds.
   *
   * @return long Previous session length.
   */
  private static long getPrevSessionLen() {
    // A cached zero triggers a reload from preferences, so a genuine zero length is read again on
    // every call.
    if (mPrevSessionLen == 0L) {
      if (mAppContext != null) {
        SharedPreferences prefs = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
        mPrevSessionLen = prefs.getLong(PREVSESSIONLEN, 0);
      }
    }
    return mPrevSessionLen;
  }

  /**
   * Save previous session length into the settings.
   *
   * @param prevSessionLen Previous session length.
   */
  private static void setPrevSessionLen(long prevSessionLen) {
    // Before start sets mAppContext this does nothing, and the cached field also stays unchanged.
    if (mAppContext != null) {
      SharedPreferences settings = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
      settings.edit().putLong(PREVSESSIONLEN, prevSessionLen).commit();
      mPrevSessionLen = prevSessionLen;
    }
  }

  private static long getSessionStartTS() {
    // As with the session length, a cached zero is re-read from preferences, so a closed session
    // is looked up again each time.
    if (mSessionStartTS == 0L) {
      if (mAppContext != null) {
        SharedPreferences prefs = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
        mSessionStartTS = prefs.getLong(SESSIONSTARTTS, 0L);
      }
    }
    return mSessionStartTS;
  }

  private static void setSessionStartTS(long sessionStartTS) {
    if (mAppContext != null) {
      SharedPreferences settings = mAppContext.getSharedPreferences(METRICS_PREFS_NAME, Context.MODE_PRIVATE);
      settings.edit().putLong(SESSIONSTARTTS, sessionStartTS).commit();
      mSessionStartTS = sessionStartTS;
    }
  }
}
