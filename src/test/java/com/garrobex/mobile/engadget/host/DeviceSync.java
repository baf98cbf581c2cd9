/*
 * Emulates the sync manager behind ContentResolver's static sync calls. requestSync records the
 * request with Robolectric, looks up and caches the adapter whose service meta-data XML names the
 * authority, marks the account and authority active, tells the listeners, and calls startSync as
 * the system uid; the pair stays active until the adapter calls onFinished. All state is static
 * and shared across resolvers, and reset clears it between tests.
 */
package com.garrobex.mobile.engadget.host;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part of the device's sync manager, which Robolectric lacks: a requested sync runs the sync adapter that
 * the manifest declares for the authority (its service bound once, the adapter on a thread of its own, as the
 * device does); a sync is active until the adapter ends it, never left pending, and the status listeners hear when
 * it starts and ends.
 */
@Implements(ContentResolver.class)
public class DeviceSync extends ShadowContentResolver {

    /**
     * Only found adapters are stored; an authority with none is searched for again on each
     * request.
     */
    private static final Map<String, ISyncAdapter> ADAPTERS = new ConcurrentHashMap<>();
    /**
     * Keys are the account's toString, a slash and the authority; the same key is built in
     * isSyncActive.
     */
    private static final Set<String> ACTIVE = ConcurrentHashMap.newKeySet();
    /**
     * The mask given when adding is ignored: every listener hears every change.
     */
    private static final Set<SyncStatusObserver> LISTENERS = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // Recording the request first keeps Robolectric's own sync bookkeeping in step with it.
        ShadowContentResolver.requestSync(account, authority, extras);
        // Without an account no adapter runs, and only the record above is kept.
        ISyncAdapter adapter = account == null ? null : adapter(authority);
        if (adapter == null) {
            return;
        }
        final String key = account + "/" + authority;
        // The pair is active and the listeners are told before startSync, so an adapter that
        // finishes at once still yields a start and an end.
        ACTIVE.add(key);
        changed();
        // Makes Binder.getCallingUid inside startSync return the system uid; the finally block
        // resets it for any outcome.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    // onFinished may arrive from the adapter's own thread, which is why the sets
                    // are concurrent.
                    ACTIVE.remove(key);
                    changed();
                }
            }, authority, account, extras);
        } catch (Exception e) {
            // A failed start leaves nothing marked active.
            ACTIVE.remove(key);
            throw new IllegalStateException(e);
        } finally {
            ShadowBinder.reset();
        }
    }

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        return ACTIVE.contains(account + "/" + authority);
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        // A request starts its sync at once, so nothing ever waits.
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        LISTENERS.add(callback);
        // The callback itself is the handle, so removeStatusChangeListener removes it by identity.
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        LISTENERS.remove(handle);
    }

    @Resetter
    public static void reset() {
        // Dropping the cached adapters means the next test binds the services anew.
        ADAPTERS.clear();
        ACTIVE.clear();
        LISTENERS.clear();
        ShadowContentResolver.reset();
    }

    private static void changed() {
        for (SyncStatusObserver listener : LISTENERS) {
            listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }

    /** The adapter of the manifest's sync service whose sync-adapter xml names the authority, or null. */
    private static synchronized ISyncAdapter adapter(String authority) {
        if (ADAPTERS.containsKey(authority)) {
            return ADAPTERS.get(authority);
        }
        // Only services of the app's own package are searched.
        Intent intent = new Intent("android.content.SyncAdapter")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo found : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, android.content.pm.PackageManager.GET_META_DATA)) {
            Bundle meta = found.serviceInfo.metaData;
            // Meta-data without the resource gives 0, for which contentAuthority returns null and
            // the equals check fails.
            if (meta == null || !authority.equals(contentAuthority(meta.getInt("android.content.SyncAdapter")))) {
                continue;
            }
            try {
                // bound as the sync manager binds it, outside the app's main looper (a controller would run it)
                Service service = Class.forName(found.serviceInfo.name).asSubclass(Service.class).newInstance();
                ReflectionHelpers.callInstanceMethod(ContextWrapper.class, service, "attachBaseContext",
                        ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
                service.onCreate();
                // onBind gets the intent made explicit for the found service.
                IBinder binder = service.onBind(intent.setClassName(found.serviceInfo.packageName, found.serviceInfo.name));
                ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(binder);
                ADAPTERS.put(authority, adapter);
                return adapter;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static String contentAuthority(int xml) {
        // 0 means no XML resource is named.
        if (xml == 0) {
            return null;
        }
        try (XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(xml)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The first sync-adapter tag decides; its android:contentAuthority, or null if
                // absent, is returned.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("sync-adapter")) {
                    return parser.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
