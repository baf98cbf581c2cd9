package com.yahoo.mobile.client.android.snoopy;

import com.yahoo.data.bcookieprovider.CookieData;

/**
 * Legacy identity helpers; device ID information comes from the cached cookie data.
 */
@Deprecated
public class YIDIdentity {

    @Deprecated
    public static void currentUserWillChange() {
        // Give yi13n sdk a chance to flush its events before user credentials change.
        YSNYI13NUtil.getYI13NInstance().flush();
    }

    @Deprecated
    public void currentUserDidChange() {
        // NOOP
    }

    @Deprecated
    public static interface SnoopyGetEDeviceIDCallback {
        void onCompleted(String eDeviceID);
    }

    /**
     * @deprecated Returns the advertiser ID from the cached cookie data, or the device ID if
     * there is no advertiser ID.
     * If no cookie data is cached, the callback is completed immediately with an empty string.
     * @param callback, receives the effective device ID; ignored if null
     */
    @Deprecated
    public static void getEffectiveDeviceID(SnoopyGetEDeviceIDCallback callback) {
        if (callback != null) {
            CookieData cookieData = YIDCookie.getCookieData();
            if (cookieData != null) {
                // An empty advertiser ID counts as absent. The device ID is then passed on as is,
                // even if null.
                if (cookieData.advertiserId != null && cookieData.advertiserId.length() > 0) { // check adId
                    callback.onCompleted(cookieData.advertiserId);
                } else { // check device ID
                    callback.onCompleted(cookieData.deviceId);
                }
            } else {
                // An empty string, not null, signals that no cookie data is cached yet.
                callback.onCompleted("");
            }
        }
    }
}
