/*
 * Opens a pending privacy trap page through the privacy traps manager. checkTraps first opens any
 * trap Uri already cached, then asks the manager to fetch one with DONE_URL as the "doneUrl"
 * parameter, and opens that result too when it is non-null, so one call can launch the page twice.
 * openPendingTrap starts TrapWebViewActivity with the Uri as its data.
 */
package com.garrobex.mobile.engadget.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.activities.TrapWebViewActivity;
import com.quatador.mobile.privacy.IPrivacyAccount;
import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.quatador.mobile.privacy.TrapsCallback;

import java.util.HashMap;
import java.util.Map;

public class TrapHelper {
    private static final String TAG = TrapHelper.class.getSimpleName();
    public static final String DONE_URL = "http://www.engadget.com";
    public static final String INTENT_DONE_URL = "intent_done_url";

    public static void checkTraps(final Context context) {
        // TrapsManager instance for the application context
        IPrivacyTrapsManager manager = PrivacyTrapsManager.with(EngadgetApplication.getAppContext());
        // no account is passed
        IPrivacyAccount id = null;
        // try to fetch a composite Uri from Trap cache
        Uri uri = manager.getCachedTrap(id);
        // if uri is not null, then try to launch the activity
        if (uri != null) openPendingTrap(context, uri);
        // Params map
        final Map<String, String> params = new HashMap<>();
        // The same DONE_URL is also handed to the activity as an extra in openPendingTrap.
        params.put("doneUrl", DONE_URL);
        manager.fetchTrap(id, params, new TrapsCallback() {
            @Override
            public void success(final Uri uri) {
                if (uri != null) {
                    openPendingTrap(context, uri);
                }
            }

            @Override
            public void failure(Exception e) {
                // Failures are only logged; no page opens and nothing is retried.
                Log.d(TAG, "checkTraps(): " + e.getMessage());
            }
        });
    }

    public static void openPendingTrap(final Context context, final Uri uri) {
        Log.d(TAG, "open pending trap: " + uri);
        // No new-task flag is set, so context needs to be an Activity for startActivity to
        // succeed.
        final Intent nextIntent = new Intent(context, TrapWebViewActivity.class);
        nextIntent.setData(uri);
        nextIntent.putExtra(INTENT_DONE_URL, DONE_URL);
        context.startActivity(nextIntent);
    }
}
