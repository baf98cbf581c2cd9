/*
 * Holds one snapshot of cookie, opt-out and device identifier values in public final fields that
 * are set only in the constructors. Of the three constructors, the short one and the no-arg one
 * default the guid, elsid, GUC, OOC and cookie store fields, and the full one takes them all. Both
 * constructors that take arguments derive deviceId the same way, and isReady reports whether the
 * snapshot is complete.
 */
package com.yahoo.data.bcookieprovider;

import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;

public class CookieData {

    // Cookie data
    public final HttpCookie bCookie;
    public final HttpCookie aoCookie;
    /**
     * Boxed Booleans let null mean not yet known, which isReady relies on.
     */
    public final Boolean   isOptedOut;
    public final String    adInterestManagerValue;
    public final Boolean   limitAdTracking;

    // Advertising ID
    public final String    advertiserId;

    // Hashed Advertiser ID
    public final String    hashedAdvertiserId;

    // Android ID
    public final String    androidId;

    // Hashed Android ID
    public final String    hashedAndroidId;

    // Device ID
    public final String    deviceId;

    /*
     * bCookieSource
     *  - BCOOKIE_SOURCE_MACADDRESS
     *  - BCOOKIE_SOURCE_ANDROIDID
     *  - BCOOKIE_SOURCE_UUID
     *  - BCOOKIE_SOURCE_ADVERTISERID
     */
    public final int       bCookieSource;

    // If user has opted out from ads targeting
    public final Boolean   isConfigOptedOut;

    public final String    hashedMacAddress;

    // hold the string representation of guid
    public final String guid;

    // hold the string representation of elsid
    public final String elsid;

    // Holds the GUC string.
    public final String gucCookie;

    // Holds the OOC cookie string.
    public final String oocCookie;

    public final CookieStore cookieStore;

    public static final String EMPTY_STRING = "";

    /**
     * One store from a new CookieManager is shared by every instance built without an explicit
     * store, so a change made through any such instance's cookieStore shows in all of them.
     */
    public static final CookieStore EMPTY_COOKIE_STORE = new CookieManager().getCookieStore();

    /**
     * deviceId takes hashedAdvertiserId whenever Utils.isEmpty reports it non-empty, and falls
     * back to the deviceId argument otherwise. For example, hashedAdvertiserId h1 with deviceId d1
     * stores h1, while an empty hashedAdvertiserId stores d1.
     */
    public CookieData(HttpCookie bCookie, HttpCookie aoCookie, Boolean isOptedOut, String AIM, Boolean limitAdTracking,
                      String advertiserId, String hashedAdvertiserId, String androidId, String hashedAndroidId, String deviceId,
                      int bCookieSource, Boolean isConfigOptedOut, String hashedMacAddress) {
        this.bCookie               = bCookie;
        this.aoCookie              = aoCookie;
        this.isOptedOut            = isOptedOut;
        this.adInterestManagerValue = AIM;
        this.limitAdTracking       = limitAdTracking;
        this.advertiserId          = advertiserId;
        this.hashedAdvertiserId    = hashedAdvertiserId;
        this.androidId             = androidId;
        this.hashedAndroidId       = hashedAndroidId;
        this.bCookieSource         = bCookieSource;
        this.isConfigOptedOut      = isConfigOptedOut;
        this.hashedMacAddress      = hashedMacAddress;

        // Device id: the hashed advertiser id when present
        if(!Utils.isEmpty(hashedAdvertiserId)) {
            this.deviceId = hashedAdvertiserId;
        } else {
            this.deviceId = deviceId;
        }

        guid = EMPTY_STRING;
        elsid = EMPTY_STRING;
        gucCookie = EMPTY_STRING;
        oocCookie = EMPTY_STRING;
        this.cookieStore = EMPTY_COOKIE_STORE;
    }

    /**
     * guid, elsid, gucCookie, oocCookie and cookieStore are stored as given, with no empty-string
     * substitution, so a null oocCookie here makes isReady false.
     */
    public CookieData(HttpCookie bCookie, HttpCookie aoCookie, Boolean isOptedOut, String AIM, Boolean limitAdTracking,
                      String advertiserId, String hashedAdvertiserId, String androidId, String hashedAndroidId, String deviceId,
                      int bCookieSource, Boolean isConfigOptedOut, String hashedMacAddress, String guid, String elsid,
                      String gucCookie, String oocCookie, CookieStore cookieStore) {
        this.bCookie               = bCookie;
        this.aoCookie              = aoCookie;
        this.isOptedOut            = isOptedOut;
        this.adInterestManagerValue = AIM;
        this.limitAdTracking       = limitAdTracking;
        this.advertiserId          = advertiserId;
        this.hashedAdvertiserId    = hashedAdvertiserId;
        this.androidId             = androidId;
        this.hashedAndroidId       = hashedAndroidId;
        this.bCookieSource         = bCookieSource;
        this.isConfigOptedOut      = isConfigOptedOut;
        this.hashedMacAddress      = hashedMacAddress;
        // Device id: the hashed advertiser id when present
        if(!Utils.isEmpty(hashedAdvertiserId)) {
            this.deviceId = hashedAdvertiserId;
        } else {
            this.deviceId = deviceId;
        }

        this.guid = guid;
        this.elsid = elsid;
        this.gucCookie = gucCookie;
        this.oocCookie = oocCookie;
        this.cookieStore = cookieStore;
    }

    /**
     * Every field other than the four strings and the store is null and bCookieSource is 0, so
     * isReady returns false for this instance.
     */
    public CookieData() {
        this.bCookie               = null;
        this.aoCookie              = null;
        this.isOptedOut            = null;
        this.adInterestManagerValue = null;
        this.limitAdTracking       = null;
        this.advertiserId          = null;
        this.hashedAdvertiserId    = null;
        this.androidId             = null;
        this.hashedAndroidId       = null;
        this.deviceId              = null;
        this.bCookieSource         = 0;
        this.isConfigOptedOut      = null;
        this.hashedMacAddress      = null;
        this.guid = EMPTY_STRING;
        this.elsid = EMPTY_STRING;
        this.gucCookie = EMPTY_STRING;
        this.oocCookie = EMPTY_STRING;
        this.cookieStore = EMPTY_COOKIE_STORE;
    }

    /**
     * Only null counts as missing, so empty strings pass, and bCookieSource must be nonzero. guid,
     * elsid, gucCookie and cookieStore are not checked, and oocCookie fails only when the full
     * constructor was given null.
     */
    public boolean isReady() {
        return (bCookie != null && aoCookie != null && isOptedOut != null && adInterestManagerValue != null
          && limitAdTracking != null && advertiserId != null && hashedAdvertiserId != null && androidId != null
          && hashedAndroidId != null && deviceId != null && bCookieSource != 0 && isConfigOptedOut != null
          && hashedMacAddress != null && oocCookie != null);
    }
}
