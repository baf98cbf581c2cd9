/*
 * Fetches the Google Play advertising id and limit-ad-tracking flag on the actor's queue instead
 * of the caller's thread. forceRefresh queues a task that calls updateAdInfo and hands both values
 * to the callback. updateAdInfo first checks that Play services are available, then reads the id
 * and the flag in separate try blocks, so a failure in one getter leaves the other's value intact.
 * Every failure path falls back to an empty id and a null flag.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.YAdInfo;
import com.yahoo.data.bcookieprovider.util.Utils;

// Actor providing methods to get AdvertisingIdInfo from google play service off the caller's thread
public class GooglePlayWrapper extends Actor {

    protected static final String NA = "NA"; // value for Not Available field

    private Context mContext;

    public GooglePlayWrapper(QueueBase targetQueue, Context context) {
        super("GooglePlayWrapper actor", targetQueue);
        // Keeps the application context rather than the given one, so the actor never holds a
        // shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
    }

    // This method refresh google play advertiser id and limit ad tracking by {@link AdvertisingIdClient#getAdvertisingIdInfo}
    protected void forceRefresh(final InternalCallback.GPForceRefreshCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // With a null callback the lookup is skipped entirely, since there is nobody to
                // receive the result.
                if (callback != null) {
                    YAdInfo info = updateAdInfo();
                    // Status is always 0, even when the lookup failed; a failure shows up only as
                    // an empty id and a null flag.
                    callback.onCompleted(0, info.mAdvertiserId, info.mLimitAdTracking);
                }
            }
        });
    }

    private YAdInfo updateAdInfo() {
        String advertiserId = "";
        // Null means the flag is unknown, which is kept distinct from false (tracking allowed).
        Boolean limitAdTracking = null;

        // Holds the defaults, so the early return below yields an empty id and a null flag.
        YAdInfo info = new YAdInfo(advertiserId, limitAdTracking);
        int gpServiceStatus;

        try {
            // Step 1: check google play service availability
            gpServiceStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            // Any result other than SUCCESS, for example services missing or outdated, returns the
            // defaults without contacting Play services.
            if (gpServiceStatus != ConnectionResult.SUCCESS) {
                return info;
            }

            // Step 2: get ad info
            AdvertisingIdClient.Info adInfo = null;
            try {
                // this getAdvertisingIdInfo may throw exception
                Logger.d("BCookieProvider", "Try to refresh google play advertiser id");
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (Exception e) {
                Logger.e("BCookieProvider", "GP refresh encountered exception : " + e.toString());
            }

            if (adInfo != null) {
                // Only call getter functions of Info object when there is valid Info object, otherwise it will throw NPE
                try {
                    advertiserId = adInfo.getId();
                    Logger.d("BCookieProvider", "Advertiser id retrieved : " + advertiserId);
                } catch (Throwable t) {
                    Logger.e("BCookieProvider", "Advertiser id retrieval encountered exception : " + t.toString());
                    // Resetting the id here keeps a partly read value from leaking out, and the
                    // flag is still attempted.
                    advertiserId = "";
                }

                try {
                    limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                    Logger.d("BCookieProvider", "Limit ad tracking retrieved : " + limitAdTracking);
                } catch (Throwable t) {
                    Logger.e("BCookieProvider", "Limit ad tracking retrieval encountered exception : " + t.toString());
                    limitAdTracking = null;
                }
            }
        } catch (Throwable t) {
            // Catches failures outside the inner blocks, such as from the availability check, and
            // falls back to the defaults.
            advertiserId = "";
            limitAdTracking = null;
        }

        // An id that Utils.isEmpty treats as empty always reaches callers as "".
        advertiserId = Utils.isEmpty(advertiserId) ? "" : advertiserId;

        info.mAdvertiserId = advertiserId;
        info.mLimitAdTracking = limitAdTracking;
        return info;
    }
}
