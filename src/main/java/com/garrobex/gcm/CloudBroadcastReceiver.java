package com.garrobex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's REGISTRATION and RECEIVE broadcasts (declared in the manifest) and the
 * RETRY alarm (registered by {@link CloudManager}), and hands each to the intent service, which holds
 * a wake lock until it is handled.
 */
public class CloudBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudManager.trace();
        CloudIntentService.start(context.getApplicationContext(), new Intent(intent));
    }
}
