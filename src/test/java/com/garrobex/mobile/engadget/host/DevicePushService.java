package com.garrobex.mobile.engadget.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The host's part, a plain stand-in for Google's push service on the start's device: the package
 * com.google.android.gsf is installed before the app's process starts, and the REGISTER and UNREGISTER requests an
 * app starts on that package are answered as the push service answers them, with a REGISTRATION broadcast to the
 * requesting app's package, from the holder of the push service's SEND permission: the registration id it gives that
 * app for the sender (the same on every start), error=INVALID_SENDER where the request names none, or
 * unregistered=&lt;package&gt;.
 * Messages reach the app as the start's RECEIVE broadcasts.
 */
@Implements(Instrumentation.class)
public class DevicePushService extends DeviceProcessStart {

    private static final String PACKAGE = "com.google.android.gsf";
    private static final String GCM = "com.google.android.c2dm.intent.";

    @Implementation
    @Override
    protected void callApplicationOnCreate(Application application) throws Exception {
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(gsf);
        super.callApplicationOnCreate(application);
    }

    @Override
    protected ComponentName startService(Intent request) {
        if (!PACKAGE.equals(request.getPackage())) {
            return super.startService(request);
        }
        PendingIntent app = request.getParcelableExtra("app");
        String target = app.getCreatorPackage();
        Intent answer = new Intent(GCM + "REGISTRATION").setPackage(target).addCategory(target);
        String sender = request.getStringExtra("sender");
        if ((GCM + "UNREGISTER").equals(request.getAction())) {
            answer.putExtra("unregistered", target);
        } else if (sender == null || sender.isEmpty()) {
            answer.putExtra("error", "INVALID_SENDER");
        } else {
            answer.putExtra("registration_id", UUID.nameUUIDFromBytes((target + "/" + sender)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        }
        // sent by the push service, which holds the SEND permission that the app's receiver asks of its senders
        RuntimeEnvironment.getApplication().sendBroadcast(answer);
        return new ComponentName(PACKAGE, getClass().getName());
    }
}
