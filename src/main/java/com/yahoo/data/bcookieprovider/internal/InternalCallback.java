/*
 * Callback interfaces through which queued actor work reports its results, each passing an int
 * status first.
 */
package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;

public interface InternalCallback {
    interface DomainsCacheRetrivalCallback {
        void onCompleted(int status, HashSet<String> domains);
    }

    interface DiskCacheRetrivalCallback {
        void onCompleted(int status, String value);
    }

    interface DiskCacheBCookieStuffRetrivalCallback {
        void onCompleted(int status, String value, int source, String di, String advertiserId);
    }

    /**
     * Value is the advertiser id, with "" when it is unavailable; limitAdTrack is null when the
     * flag could not be read.
     */
    interface GPForceRefreshCallback {
        void onCompleted(int status, String value, Boolean limitAdTrack);
    }

    interface BCookieForceRefreshCallback {
        void onCompleted(int status, String value, String deviceId, String androidId, String hashedMacAddress, int bcookieSource);
    }

    interface InternalBCookieSetCallback {
        void onCompleted(int status, String value);
    }

    interface AOCookieForceRefreshCallback {
        void onCompleted(int status, String aoCookieValue, String adId, boolean isAOCookieSet, boolean configOptout);
    }

    interface InternalAOCookieSetCallback {
        void onCompleted(int status, String aoCookieValue, String adId, boolean isAOCookieSet, boolean aoOptout);
    }

    /**
     * Value is the OOC cookie string. oocCookies is null when that string is empty; otherwise it
     * holds one default cookie and one per extra domain.
     */
    interface PrivacyCookieChangeCallback {
        void omCompleted(int status, String value, List<HttpCookie> oocCookies);
    }
}
