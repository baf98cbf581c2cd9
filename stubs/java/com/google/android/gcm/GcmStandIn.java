/*
 * Stand-in for Google Cloud Messaging as reached through the Google Services Framework, which this
 * host doesn't have. It plays the push service's side of the C2DM/GCM intents: it answers the
 * app's REGISTER and UNREGISTER requests (the service intents the app sends to package
 * com.google.android.gsf) with the REGISTRATION broadcast, and delivers the messages a run hands it
 * as RECEIVE broadcasts. Both broadcasts go to the app's package with its package as category, as
 * GCM sends them, and are marked with the push service's permission (SEND), which the app's
 * receiver requires of its sender.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class GcmStandIn {

    public static final String GSF_PACKAGE = "com.google.android.gsf";
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

    private static final SecureRandom sRandom = new SecureRandom();
    /** Registration ids handed out, by package and sender. */
    private static final Map<String, String> sRegistrations = new HashMap<String, String>();

    private GcmStandIn() {
    }

    /**
     * Whether the intent is a request to the push service (what the app passed to startService).
     */
    public static boolean isRequest(Intent intent) {
        return intent != null && GSF_PACKAGE.equals(intent.getPackage())
                && (ACTION_REGISTER.equals(intent.getAction()) || ACTION_UNREGISTER.equals(intent.getAction()));
    }

    /**
     * Answers one request: a registration id for the sender (the same one on every REGISTER of that
     * sender), an "unregistered" reply, or an INVALID_SENDER error when REGISTER names no sender.
     *
     * @return the registration id given, or null
     */
    public static synchronized String answer(Context context, Intent request) {
        String pkg = requesterPackage(context, request);
        Intent reply = new Intent(ACTION_REGISTRATION).addCategory(pkg).setPackage(pkg);
        String registrationId = null;
        if (ACTION_REGISTER.equals(request.getAction())) {
            String sender = request.getStringExtra("sender");
            if (sender == null || sender.length() == 0) {
                reply.putExtra("error", "INVALID_SENDER");
            } else {
                String key = pkg + "/" + sender;
                registrationId = sRegistrations.get(key);
                if (registrationId == null) {
                    registrationId = "APA91" + Long.toHexString(sRandom.nextLong()) + Long.toHexString(sRandom.nextLong());
                    sRegistrations.put(key, registrationId);
                }
                reply.putExtra("registration_id", registrationId);
            }
        } else if (ACTION_UNREGISTER.equals(request.getAction())) {
            for (String key : sRegistrations.keySet().toArray(new String[0])) {
                if (key.startsWith(pkg + "/")) {
                    sRegistrations.remove(key);
                }
            }
            reply.putExtra("unregistered", pkg);
        } else {
            return null;
        }
        context.sendBroadcast(reply, PERMISSION_SEND);
        return registrationId;
    }

    /**
     * Delivers a push message whose data are the given extras (for example "msg" and "url").
     */
    public static void deliver(Context context, String from, Bundle data) {
        String pkg = context.getPackageName();
        Intent message = new Intent(ACTION_RECEIVE).addCategory(pkg).setPackage(pkg);
        if (data != null) {
            message.putExtras(data);
        }
        message.putExtra("from", from);
        context.sendBroadcast(message, PERMISSION_SEND);
    }

    private static String requesterPackage(Context context, Intent request) {
        PendingIntent app = request.getParcelableExtra("app");
        String pkg = app != null ? app.getCreatorPackage() : null;
        return pkg != null ? pkg : context.getPackageName();
    }
}
