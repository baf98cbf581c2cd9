package com.yahoo.mobile.client.android.snoopy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.net.HttpCookie;

/**
 * This class providers methods to handle BCookie and AO Cookie through BCookieProvider.
 */
@Deprecated
public class YIDCookie {
    /**
     * All state is static, so one provider and one cookie cache are shared by every caller.
     */
    private static final String TAG = "YIDCookie";
    private static final int ERROR_CODE_NONE = 0;

    /**
     * Set only by fetchCookieData. Until then setCookies throws IllegalStateException, and so does
     * getBcookie on a cache miss.
     */
    private static BCookieProvider mBCookieProvider;
    /**
     * Cache read by every getter here. While it is null, getErrorCode reports 4 and all cookie
     * values come back null.
     */
    private static CookieData mCookieData;

    /**
     * A callback with status, indicating success or failure for
     * callers of setPromotedv4Bcookie, setAOCookie.
     */
    @Deprecated
    public interface SnoopySetCookieCallback extends YSNSnoopySetCookieCallback {
    }

    /**
     * A callback for callers of getEffectiveAOCookieAsHttpCookie;
     */
    @Deprecated
    public static interface SnoopyGetCookieObjectCallback extends YSNSnoopyGetCookieObjectCallback {
    }

    /**
     * A callback with status, giving detailed error for
     * callers of setPromotedv4Bcookie, setAOCookie.
     */
    @Deprecated
    public interface SnoopySetBcookieCallback extends YSNSnoopySetCookieCallback {
    }

    /**
     * A callback with status, indicating success or failure for
     * callers of getBcookie, getAOCookie, getEffectiveAOCookie.
     *
     */
    @Deprecated
    public static interface SnoopyGetCookieCallBack extends YSNSnoopyGetCookieCallBack {
    }

    /**
     * A callback for callers of getBcookie; gives a detailed error for failures.
     *
     */
    @Deprecated
    public interface SnoopyGetBcookieCallBack extends YSNSnoopyGetCookieCallBack {
    }


    @Deprecated
    public static interface YSNSnoopyGetCookieObjectCallback {
        /**
         * error is null on success (provider code 0). The cookie may be null on failure or when
         * nothing is cached.
         */
        public void onCompleted(@Nullable HttpCookie cookie, YSNSnoopyError error);
    }

    @Deprecated
    public static interface YSNSnoopyGetCookieCallBack {
        /**
         * error is null on success. The string is null when nothing is cached or a refresh failed.
         */
        public void onCompleted(@Nullable String bcookie, YSNSnoopyError error);
    }

    @Deprecated
    public static interface YSNSnoopySetCookieCallback {
        /**
         * error is null when the provider reported code 0.
         */
        public void onCompleted(YSNSnoopyError error);
    }

    /**
     * @deprecated Get cached BCookie(v4).
     * @return String, BCookie string if it is found, else null.
     */
    @Deprecated
    public static @Nullable String getCachedBcookie() {
        return getBCookieValue();
    }

    /**
     * @deprecated Get cached BCookie(v4) and error information.
     */
    @Deprecated
    public static void getCachedBcookie(final SnoopyGetBcookieCallBack callback) {
        // The cast selects the YSNSnoopyGetCookieCallBack overload. Without it, this call would
        // resolve to itself and recurse forever.
        getCachedBcookie((YSNSnoopyGetCookieCallBack)  callback);
    }

    /**
     * @deprecated
     *
     * Get cached BCookie(v4) and error information.
     * No making server call, just returns existing bcookie.
     *
     *  @param callback used to get the bcookie result; ignored if null
     */
    @Deprecated
    public static void getCachedBcookie(final YSNSnoopyGetCookieCallBack callback) {
        if (callback != null) {
            // Reads only the cache and never fetches. With no cookie data, the value is null and
            // the error is SNOOPY_ERR_BC_INVALID_FORMAT (code 4).
            callback.onCompleted(getBCookieValue(),
                    mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * @deprecated Get cached promoted BCookie(v4).
     * @return HttpCookie, instance if cached BCookie is found, else null.
     */
    @Deprecated
    public static @Nullable HttpCookie getCachedBcookieAsHttpCookie() {
        return  getBCookieAsHttpCookie();
    }

    /**
     * @deprecated Get cached promoted BCookie(v4) as HttpCookie and error information.
     */
    @Deprecated
    public static void getCachedBcookieAsHttpCookie(final SnoopyGetCookieObjectCallback callback) {
        // Cast needed to reach the other overload rather than this one.
        getCachedBcookieAsHttpCookie((YSNSnoopyGetCookieObjectCallback)callback);
    }

    /**
     * @deprecated
     *
     * Get cached promoted BCookie(v4) as HttpCookie and error information.
     * No making server call, just returns existing BCookie.
     *
     *  @param callback used to get the promoted BCookie result; ignored if null
     */
    @Deprecated
    public static void getCachedBcookieAsHttpCookie(final YSNSnoopyGetCookieObjectCallback callback) {
        if (callback != null) {
            callback.onCompleted(getBCookieAsHttpCookie(),
                    mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * @deprecated This method kept for backward compatibility.
     * Get cached AO cookie.
     * @return HttpCookie, instance if cached AO cookie is found, else null.
     */
    @Deprecated
    public static @Nullable HttpCookie getEffectiveAOcookieAsHttpCookie() {
        return  getAOCookieAsHttpCookie();
    }

    /**
     * @deprecated This method kept for backward compatibility.
     * Get cached AO cookie.
     */
    @Deprecated
    public static void getEffectiveAOcookieAsHttpCookie(final SnoopyGetCookieObjectCallback callback) {
        // Cast needed to reach the other overload rather than this one.
        getEffectiveAOcookieAsHttpCookie((YSNSnoopyGetCookieObjectCallback)callback);
    }

    /**
     * @deprecated This method kept for backward compatibility.
     * Get cached AO cookie.
     */
    @Deprecated
    public static void getEffectiveAOcookieAsHttpCookie(final YSNSnoopyGetCookieObjectCallback callback) {
        getEffectiveAOCookieAsHttpCookie(callback);
    }

    /**
     * @deprecated Get cached AO cookie.
     */
    @Deprecated
    public static void getEffectiveAOCookieAsHttpCookie(final YSNSnoopyGetCookieObjectCallback callback) {
        if (callback != null) {
            callback.onCompleted(getAOCookieAsHttpCookie(),
                    mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * @deprecated Sets BCookie(v4) cookie through BCookieProvider, keeping the current AO cookie.
     *
     * @param bcookiev4     v4 version String format of BCookie which is used to replace old BCookie.
     *
     * @param snoopyCallback    A Callback to be called to indicate completion or result of the method.
     */
    @Deprecated
    public static void setPromotedv4Bcookie(final String bcookiev4, final SnoopySetBcookieCallback snoopyCallback) {
        // Wrapped as a cookie named "B". The current AO cookie comes from the cache.
        setPromotedv4Bcookie(new HttpCookie("B", bcookiev4), snoopyCallback);
    }

    /**
     * @deprecated Sets BCookie(v4) cookie through BCookieProvider, keeping the current AO cookie.
     *
     * @param bcookiev4     v4 version String format of BCookie which is used to replace old BCookie.
     *
     * @param snoopyCallback    A Callback to be called to indicate completion or result of the method.
     */
    @Deprecated
    public static void setPromotedv4Bcookie(final String bcookiev4, final YSNSnoopySetCookieCallback snoopyCallback) {
        setPromotedv4Bcookie(new HttpCookie("B", bcookiev4), snoopyCallback);
    }

    /**
     * @deprecated Sets BCookie(v4) cookie through BCookieProvider, keeping the current AO cookie.
     *
     * @param bcookiev4     HttpCookie of BCookie which is used to replace old BCookie.
     *
     * @param snoopyCallback    A Callback to be called to indicate completion or result of the method.
     */
    @Deprecated
    public static void setPromotedv4Bcookie(final HttpCookie bcookiev4, final SnoopySetBcookieCallback snoopyCallback) {
        // Cast needed to reach the private overload rather than recursing into this one.
        setPromotedv4Bcookie(bcookiev4, (YSNSnoopySetCookieCallback) snoopyCallback);
    }

    /**
     * @deprecated Sets BCookie(v4) cookie through BCookieProvider, keeping the current AO cookie.
     *
     * @param bcookiev4     HttpCookie instance of v4 BCookie which is used to replace old BCookie.
     *
     * @param snoopyCallback    A Callback to be called to indicate completion or result of the method.
     */
    @Deprecated
    private static void setPromotedv4Bcookie(final HttpCookie bcookiev4, final YSNSnoopySetCookieCallback snoopyCallback) {
        // Pairs the new BCookie with the cached AO cookie. Setting it before any cookie data is
        // cached therefore passes a null AO cookie.
        setCookies(bcookiev4, getAOCookieAsHttpCookie(), snoopyCallback);
    }

    /**
     * @deprecated Sets AO cookie for the user through BCookieProvider, keeping the current BCookie.
     *
     * @param aoCookie   HttpCookie instance of AO cookie to be set.
     */
    @Deprecated
    public static void setAOCookie(final HttpCookie aoCookie) {
        // An empty callback rather than null, because setCookies only copies the provider's
        // updated cookie data into the cache when a callback is given.
        setAOCookie(aoCookie, new YSNSnoopySetCookieCallback() {
            public void onCompleted(YSNSnoopyError snoopyError) {

            }
        });
    }

    /**
     * @deprecated Sets AO cookie for the user through BCookieProvider, keeping the current BCookie.
     *
     * @param aoCookie   String representation of AO cookie to be set.
     */
    @Deprecated
    public static void setAOCookie(final String aoCookie) {
        // An empty callback rather than null, so the cache is refreshed from the provider's result.
        setAOCookie(aoCookie, new YSNSnoopySetCookieCallback() {
            public void onCompleted(YSNSnoopyError snoopyError) {

            }
        });
    }

    /**
     * Sets AO cookie for the user through BCookieProvider, keeping the current BCookie.
     *
     * @param aoCookie   value in cookie is set to "AO=value"
     *
     * @param callback    A Callback to be called to indicate completion or result of the method.
     */
    public static void setAOCookie(final String aoCookie, final YSNSnoopySetCookieCallback callback) {
        HttpCookie aoCookieObj = new HttpCookie("AO", aoCookie);
        setAOCookie(aoCookieObj, callback);
    }

    /**
     * @deprecated Sets AOCookie into Snoopy and notify the result.
     * @param aoCookieObj   AO cookie value to be updated.
     * @param callback   Callback to notify the result.
     */
    @Deprecated
    private static void setAOCookie(final HttpCookie aoCookieObj, final YSNSnoopySetCookieCallback callback){
        // Keeps the cached BCookie. The privacy params below are logged right after this call,
        // without waiting for the provider's callback.
        setCookies(getBCookieAsHttpCookie(), aoCookieObj, callback);
        // update privacy policy global params after the opt state change
        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
    }

    /**
     * @deprecated Passes the cookie objects to the BCookie provider to update the cookies.
     * @param bCookieObj	BCookie value to be updated
     * @param aoCookieObj	AO cookie value to be updated.
     * @param snoopyCallback, notified with the mapped provider error.
     */
    @Deprecated
    private static void setCookies(final HttpCookie bCookieObj, final HttpCookie aoCookieObj,
                                   final YSNSnoopySetCookieCallback snoopyCallback) {
        // Only fetchCookieData sets the provider, so this fails if no fetch has run yet.
        if (YIDCookie.mBCookieProvider == null) {
            throw new IllegalStateException("BCookieProvider cannot be null. " +
                    "Make sure Snoopy SDK is initialized which will initialize BCookieProvider.");
        }
        BCookieProvider.CompletionCallback callback = null;
        if (snoopyCallback != null) {
            callback = new BCookieProvider.CompletionCallback() {
                @Override
                public void onCompleted(int error, BCookieProvider sender) {
                    // Only code 0 refreshes the cache. On failure the old cookie data stays.
                    if (error == 0) {
                        Log.d(TAG, "setCookies : Successfully updated cookies");
                        setCookieData(sender.getCookieData());
                    } else {
                        Log.d(TAG, "setCookies : Failed to updated cookies");
                    }
                    // Called on success and failure alike. Code 0 maps to a null error.
                    snoopyCallback.onCompleted(mapYI13NErrorToYSNSnoopyError(error));
                }
            };
        }
        // callback stays null when the caller gave none. In that case the cache keeps its old
        // cookie data.
        mBCookieProvider.setCookies(bCookieObj, aoCookieObj, callback);
    }

    /**
     * @deprecated Get Bcookie of this user.
     * @param callback, used for response to contain status of cookie fetch attempt
     */
    @Deprecated
    public static void getBcookie(YSNSnoopyGetCookieCallBack callback) {
        // A null callback means nothing happens, not even a fetch.
        if (callback != null) {
            String bcookieVal = YIDCookie.getBCookieValue();
            // A cache miss triggers a provider refresh. The answer then arrives on a pool thread,
            // not before this method returns.
            if (bcookieVal == null) {
                YIDCookie.fetchCookieData(YIDCookie.mBCookieProvider, callback);
            } else {
                callback.onCompleted(bcookieVal, YIDCookie.mapYI13NErrorToYSNSnoopyError(YIDCookie.getErrorCode()));
            }
        }
    }

    /*
     * @deprecated Get Bcookie of this user.
     * @param callback, used for response to contain status of cookie fetch attempt
     */
    @Deprecated
    public static void getBcookie(SnoopyGetBcookieCallBack callback) {
        if (callback != null) {
            // Cast needed to reach the other overload rather than this one.
            getBcookie((YSNSnoopyGetCookieCallBack)callback);
        }
    }

    /**
     * @deprecated Get AO cookie of this user (synchronous method).
     *
     * @param callback, used for response to contain status of cookie fetch attempt
     */
    @Deprecated
    public static void getAOCookie(YSNSnoopyGetCookieCallBack callback) {
        if (callback != null) {
            callback.onCompleted(getAOCookieValue(),
                    mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }

    /**
     * @deprecated This method may return null, if there is no cached AO cookie.
     * This method kept for backward compatibility.
     *
     * Get AO cookie(i.e. current cached AO cookie).
     *
     * @return String representation of AO cookie if found, else null
     */
    @Nullable
    @Deprecated
    public static String getEffectiveAOCookie() {
        return getAOCookieValue();
    }

    /**
     * @deprecated This method may return null, if there is no cached AO cookie.
     * This method kept for backward compatibility.
     *
     * Get AO cookie(i.e. current cached AO cookie).
     *
     * @param callback, used to notify cached AO cookie value in callback if found, else null.
     */
    @Deprecated
    public static void getEffectiveAOCookie(SnoopyGetBcookieCallBack callback) {
        // Cast needed to reach the other overload rather than this one.
        getEffectiveAOCookie((YSNSnoopyGetCookieCallBack)callback);
    }

    /**
     * @deprecated This method may return null, if there is no cached AO cookie.
     * This method kept for backward compatibility.
     *
     * Get AO cookie(i.e. current cached AO cookie).
     * @param callback, used to notify cached AO cookie value in callback if found, else null.
     */
    @Deprecated
    public static void getEffectiveAOCookie(YSNSnoopyGetCookieCallBack callback) {
        if (callback != null) {
            callback.onCompleted(getAOCookieValue(),
                   mapYI13NErrorToYSNSnoopyError(getErrorCode()));
        }
    }


    /**
     * @deprecated
     * Sets a cookie key-value pair on the YI13N instance.
     *
     * @param key   used to identify the value
     * @param value value to be stored under the key
     */
    @Deprecated
    public static void setCookieValue(final String key, final String value) {
        YSNYI13NUtil.getYI13NInstance().setCookieValue(key, value);
    }

    /**
     *  @deprecated Get Effective Ads Opt-out.
     *
     *  @return the cached opt-out state, false if no cookie data or opt-out state is cached.
     */
    @Deprecated
    public static boolean getEffectiveAdsOptout() {
        CookieData cookieData = getCookieData();
        return cookieData != null && cookieData.isOptedOut != null ? cookieData.isOptedOut.booleanValue() : false;
    }

    /**
     * @deprecated Returns an appropriate YSNSnoopyError (or null) based on the YI13N error received
     *
     * @param error YI13N error code
     *
     * @return The appropriate YSNSnoopyError object coressponding to the YI13N error code
     */
    @Deprecated
    private static YSNSnoopyError mapYI13NErrorToYSNSnoopyError(int error) {
        YSNSnoopyError e;
        // Codes 3 and 4 share one error. Any code not listed, negatives included, becomes
        // SNOOPY_ERR_UNKNOWN_YI13N_ERROR. For example, getErrorCode's 4 for an empty cache maps to
        // SNOOPY_ERR_BC_INVALID_FORMAT.
        switch (error) {
            case 0:
                // Success
                e = null;
                break;
            case 3:
            case 4:
                e = YSNSnoopyError.SNOOPY_ERR_BC_INVALID_FORMAT;
                break;
            case 5:
                e = YSNSnoopyError.SNOOPY_ERR_BC_MATCH_NOTFOUND;
                break;
            default:
                // Some other error
                e = YSNSnoopyError.SNOOPY_ERR_UNKNOWN_YI13N_ERROR;
                break;
        }

        return e;
    }

    /**
     * @deprecated Fetch cookie data and notify user appropriately
     */
    @Deprecated
    static void fetchCookieData(@NonNull BCookieProvider bCookieProvider, final YSNSnoopyGetCookieCallBack ysnSnoopyGetCookieCallBack) {
        // The parameter is marked @NonNull, but null is still checked here and turned into
        // IllegalStateException.
        if (bCookieProvider == null) {
            throw new IllegalStateException("BCookieProvider cannot be null. Cannot start Snoopy sdk");
        }
        // Each call replaces the provider that setCookies and getBcookie use later.
        mBCookieProvider = bCookieProvider;
        // Fill the cache from the provider's cached data first, so synchronous getters see it
        // while the refresh runs.
        setCookieData(bCookieProvider.getCachedCookieData());
        bCookieProvider.refresh(new BCookieProvider.CompletionCallback() {
            @Override
            public void onCompleted(final int error, final BCookieProvider sender) {
                Log.d(TAG, "BCookieProvider completion callback");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String bcookie = null;
                        // On failure the cache is left as it was, and the callback gets a null
                        // cookie with the mapped error.
                        if (error == ERROR_CODE_NONE) {
                            setCookieData(sender.getCookieData());
                            bcookie = YIDCookie.getBCookieValue();
                        }

                        if (ysnSnoopyGetCookieCallBack != null) {
                            ysnSnoopyGetCookieCallBack.onCompleted(bcookie, mapYI13NErrorToYSNSnoopyError(error));
                        }
                    }
                };
                // Deliver the result on a pooled thread
                ThreadPoolExecutorSingleton.getInstance().execute(runnable);
            }
        });
    }

    @Deprecated
    private static synchronized void setCookieData(CookieData cookieData) {
        mCookieData = cookieData;
    }

    @Deprecated
    static synchronized @Nullable CookieData getCookieData() {
        return mCookieData;
    }


    @Deprecated
    private static HttpCookie getBCookieAsHttpCookie() {
        // Null when no cookie data is cached, or when the cached data has no BCookie.
        CookieData cookieData = getCookieData();
        return (cookieData != null) ? cookieData.bCookie : null;
    }

    @Deprecated
    private static String getBCookieValue() {
        HttpCookie bCookie = getBCookieAsHttpCookie();
        return (bCookie != null) ? bCookie.getValue() : null;
    }

    @Deprecated
    private static HttpCookie getAOCookieAsHttpCookie() {
        CookieData cookieData = getCookieData();
        return (cookieData != null) ? cookieData.aoCookie : null;
    }

    @Deprecated
    private static String getAOCookieValue() {
        HttpCookie aoCookie = getAOCookieAsHttpCookie();
        return (aoCookie != null) ? aoCookie.getValue() : null;
    }

    @Deprecated
    private static int getErrorCode() {
        // 4 means no cookie data is cached yet. Otherwise 0, even if the cached data lacks a
        // BCookie or AO cookie.
        return (mCookieData == null) ? 4 : ERROR_CODE_NONE;
    }

}
