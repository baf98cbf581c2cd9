/*
 * Handles the install-referrer broadcast. After checking that the intent carries a "referrer"
 * extra, it passes the same intent to each receiver class named in its own manifest meta-data. It
 * then stores the referrer in the shared preferences that PartnerManager reads, unless one is
 * already stored. When it stores the first value, it sends the
 * PartnerManager.INSTALL_REFERRER_RECEIVED local broadcast, which PartnerManager's listener uses
 * to reload the referrer, and sets the global "referrer" parameter on YSNSnoopy.
 */
package com.yahoo.mobile.client.android.snoopy.partner;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.Set;

public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = InstallReferrerBroadcastReceiver.class.getSimpleName();

    private static final String META_DATA_FORWARD_PREFIX = "forward";
    private static final String REFERRER_EXTRA = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent, extras bundle, "referrer" key or context ends the call before
        // forwarding, so forwarded receivers only see intents that carry a referrer.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey(REFERRER_EXTRA) || context == null || context.getApplicationContext() == null) {
            return;
        }

        // Forwarding comes before the stored-referrer check, so forwarded receivers get every such
        // broadcast, even after a referrer has been kept.
        forwardBroadcast(context, intent);

        SharedPreferences pm = context.getApplicationContext().getSharedPreferences(
                PartnerManager.PARTNER_MANAGER_SHARED_PREFERENCE, 0);

        if (pm != null) {
            String spReferrer = pm.getString(
                    PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, null);
            // Only the first non-empty referrer is kept; later broadcasts never overwrite it here.
            if (TextUtils.isEmpty(spReferrer)) {
                final String referrer = intent.getExtras().getString(REFERRER_EXTRA);
                if (!TextUtils.isEmpty(referrer)) {
                    // The value is put before the local broadcast goes out, so PartnerManager's
                    // listener, which reads this same preference, finds it. apply updates the
                    // in-memory preferences at once and writes to disk later.
                    pm.edit().putString(
                            PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, referrer)
                            .apply();
                    Intent localIntent = new Intent();
                    localIntent
                            .setAction(PartnerManager.INSTALL_REFERRER_RECEIVED);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                    YSNSnoopy.getInstance().setGlobalParameter("referrer", referrer);
                }
            }
        }
    }

    // Forwards the broadcast to every receiver class named in this receiver's "forward*" meta-data.
    private void forwardBroadcast(Context context, Intent intent) {
        try {
            ActivityInfo ai= context.getPackageManager().getReceiverInfo(new ComponentName( context, getClass().getName()), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    // Any key starting with "forward", such as "forward1", must map to the fully
                    // qualified name of a BroadcastReceiver class with a public no-argument
                    // constructor.
                    if (key.startsWith(META_DATA_FORWARD_PREFIX)) {
                        String value = bundle.getString(key);
                        // Each receiver has its own try, so one failing class does not stop the
                        // rest; the outer catch covers a failed lookup of this receiver's own
                        // manifest entry.
                        try {
                            BroadcastReceiver forwardReceiver = (BroadcastReceiver) Class.forName(value).newInstance();
                            forwardReceiver.onReceive(context, intent);
                        } catch (Exception e) {
                            Log.w(TAG, "Exception in forwarding to receiver");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.w(TAG, "Exception in forwarding broadcast", pe);
        }
    }
}
