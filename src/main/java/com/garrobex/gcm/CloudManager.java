package com.garrobex.gcm;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.ResultReceiver;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;

import com.garrobex.mobile.engadget.R;

import org.json.JSONArray;

/**
 * Main interface for registration and unregistration with the Cloud To Device Messaging service.
 */
public final class CloudManager
{

    private static final String	TAG				= CloudManager.class.getSimpleName();
    private static boolean		sTrace			= false;
    private static CloudBroadcastReceiver sReceiver = null;
    /**
     * Cached by the first getServiceName call; afterwards only setServiceName changes it.
     */
    private static String		sIntentServiceName	= null;
    /*package*/ static ResultReceiver sAppReceiver = null;

    /**
     * Checks that the device runs API level 8 or later and has the Google Services Framework installed.
     *
     * @param context
     *
     * @return whether or not this device supports C2DM.
     */
    public static boolean isDeviceCompatible(Context context)
    {
        // True only on API 8 or later with the Google Services Framework package installed.
        if (DroidsTaste.FROYO)
        {
            try
            {
                context.getPackageManager().getPackageInfo(Package.GSF, 0);
                return true;
            }
            catch (NameNotFoundException e)
            {
            }
        }
        return false;
    }

    /**
     * Checks whether the device successfully registered for push notification.
     *
     * @param context
     *
     * @return true if device is registered on GCM server, false otherwise.
     */
    public static boolean isRegistered(Context context)
    {
        // True once GCM has issued an id for the current app version. Whether the push server
        // accepted it is tracked separately; see isRegisteredOnServer.
        return getId(context).length() > 0;
    }

    /**
     * Returns the trace state.
     *
     * @return true if tracing is enabled, false otherwise.
     */
    public static boolean isTracing()
    {
        return sTrace;
    }

    /**
     * Devices prior to API level 11 need a Google account for Cloud to Device messaging. Checks for such an account on
     * those devices.
     *
     * @param app
     * @return True if the device is below API level 11 and has no Google account.
     */
    public static boolean needsGoogleAccount(Context app)
    {
        boolean result = true;
        // On API 11 and later the result is always false.
        if (Build.VERSION.SDK_INT < 11)
        {
            AccountManager manager = AccountManager.get(app);
            if (manager != null && manager.getAccountsByType("com.google").length != 0)
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Call when onDestroy is called to unregister the broadcaster.
     *
     * @param context
     */
    public static synchronized void onDestroy(Context context)
    {
        // After this the retry receiver is gone and no callbacks reach the app until
        // setResultReceiver is called again. A later register or unregister re-creates the
        // receiver.
        trace();
        if(sReceiver != null)
        {
            context.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
        sAppReceiver = null;
    }

    /**
     * Make sure the device has everything specified in the manifest, then ask C2DM service for device registration. Call
     * onRegister to continue handling the event.
     *
     * @param context
     */
    public static boolean register(Context context)
    {
        trace();
        if(context == null)
            throw new NullPointerException(Error.CONTEXT);

        boolean response = false;
        // Check to see if device is registered on C2DM... if not, go there, then come back to resume the push server
        // registration process
        String id = getId(context);
        // With no GCM id, registration starts at GCM, and onRegistration posts the resulting id to
        // the push server.
        if(id == null || id.equals(""))
        {
            String sender = getSender(context);
            response = register(context, sender);
        }
        else if(!isRegisteredOnServer(context))
        {
            // The id is known but the server never acknowledged it, so it is posted again. The
            // response stays false in this branch.
            trace("Attempting to register with the push server...");
            registerOnServer(context);
        }
        else
        {
            trace("Already registered...");
            response = true;
        }
        return response;
    }

    /**
     * Make sure the device has everything specified in the manifest, then ask C2DM service for device registration. Call
     * onRegister to continue handling the event.
     *
     * @param context
     */
    public static boolean register(Context context, String sender)
    {
        trace();
        if(context == null)
            throw new NullPointerException(Error.CONTEXT);
        // The retry receiver must exist before any backoff alarm fires. Resetting the backoff
        // starts the retry delay at 3000 ms again.
        registerRetryReceiver(context);
        resetBackoff(context);
        return internalRegister(context, sender);
    }

    /**
     * Resets backoff.
     *
     * @param context
     *
     */
    public static void resetBackoff(Context context)
    {
        trace();
        setBackoff(context, Backoff.DEFAULT);
    }

    /**
     * Asks C2DM service for device unregistration.
     *
     * @param context
     *
     */
    public static void unregister(Context context)
    {
        trace();
        registerRetryReceiver(context);
        resetBackoff(context);
        internalUnregister(context);
    }

    static int getBackoff(Context context)
    {
        // 3000 ms when nothing is stored.
        return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getInt(Prefs.KEY_BACKOFF, Backoff.DEFAULT);
    }

    /**
     * Gets the last registration id
     *
     * @param context
     * @return registration id, or an empty string if the registration record doesn't exist or outdated.
     */
    public static String getId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        // MIN_VALUE means no id was ever written, so the version check below is skipped.
        int version = prefs.getInt(Prefs.KEY_VERSION, Integer.MIN_VALUE);
        String id = prefs.getString(Prefs.KEY_ID, "");

        // Registration id removed if the application version changed
        if(version != Integer.MIN_VALUE && version != getVersionCode(context))
        {
            // An id stored under another versionCode, for example 5 when the app is now 6, is
            // erased and the version re-stamped, so this getter writes preferences. The registered
            // flag keeps its value.
            setId(context, "");
            id = "";
        }
        return id;
    }

    public static String getRegistrationUrl(Context context)
    {
        // Falls back to CloudRegistrar's current base URL when none was stored.
        return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getString(Prefs.KEY_REGISTRATION_URL, CloudRegistrar.getBaseUrl());
    }

    public static ResultReceiver getResultReceiver()
    {
        return sAppReceiver;
    }

    /**
     * Gets the git revision for the library.
     *
     * @param context
     *
     * @return the git revision for this library.
     */
    public static String getRevision(Context context)
    {
        return context == null ? null : context.getString(R.string.git_revision);
    }

    /**
     * Determines the sender used for GCM messages.
     *
     * @param context
     *
     * @return the sender.
     */
    public static String getSender(Context context)
    {
        trace();
        String sender = context.getString(R.string.sender_id);
        trace("Using Sender ID: " + sender);
        return sender;
    }

    /**
     * Returns the name of the class that implements the intent service to be used. The default is
     * {@link CloudIntentService}.
     *
     * @param context
     * @return name of the intent service class.
     * @see #setServiceName(Context, String)
     */
    public static String getServiceName(Context context)
    {
        if(sIntentServiceName == null)
        {
            sIntentServiceName = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getString(Prefs.KEY_SERVICE,
                    null);
            if(sIntentServiceName == null)
            {
                sIntentServiceName = CloudIntentService.class.getName();
            }
        }
        return sIntentServiceName;
    }

    /**
     * Gets currently set user tags.
     *
     * @param context
     * @return list of tags, or null if tags have not been set or errored out on retrieval
     * @see #setTags(Context, List)
     */
    public static List<String> getTags(Context context)
    {
        trace();
        List<String> tags = null;
        // Tags are stored as a JSON array string. Malformed JSON is logged and null is returned.
        String storedTags = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getString(Prefs.KEY_TAGS, null);
        if(storedTags != null)
        {
            try
            {
                JSONArray array = new JSONArray(storedTags);
                tags = new ArrayList<String>();
                for(int i = 0; i < array.length(); ++i)
                {
                    tags.add(array.getString(i));
                }
            }
            catch(Exception je)
            {
                Log.e(TAG, je.toString());
            }
        }
        return tags;
    }

    /**
     * Gets current application version.
     *
     * @param context
     * @return version code of application
     */
    /*package*/static int getVersionCode(Context context)
    {
        try
        {
            // An app can always look up its own package, so the checked exception is rethrown
            // unchecked.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch(NameNotFoundException e)
        {
            // This shouldn't occur
            throw new RuntimeException();
        }
    }

    /**
     * Make sure the device has everything specified in the manifest, then ask C2DM service for device registration. Call
     * onRegister to continue handling the event.
     *
     * @param context
     * @param sender
     *
     * @return true on success, false on failure
     */
    /*package*/static boolean internalRegister(Context context, String sender)
    {
        trace();

        // A null context or a null or empty sender throws IllegalArgumentException.
        if(context == null || sender == null || sender.length() == 0)
            throw new IllegalArgumentException(Error.CONTEXT);

        Intent intent = new Intent(Action.REGISTER);
        // Sent only to the GSF package. The "app" extra is a PendingIntent through which GCM
        // identifies the calling application. The return value shows only that a service was
        // started; the outcome arrives later as a REGISTRATION intent.
        intent.setPackage(Package.GSF);
        intent.putExtra(Extra.APP, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra(Extra.SENDER, sender);
        return context.startService(intent) != null;
    }

    /**
     * Asks C2DM service for device unregistration.
     *
     * @param context
     */
    /*package*/static void internalUnregister(Context context)
    {
        trace();
        if(context == null)
            throw new NullPointerException(Error.CONTEXT);
        Intent intent = new Intent(Action.UNREGISTER);
        // Addressed the same way as internalRegister. The outcome arrives later as a REGISTRATION
        // intent carrying "unregistered" or "error".
        intent.setPackage(Package.GSF);
        intent.putExtra(Extra.APP, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(intent);
    }

    /**
     * Checks whether the push token is registered on the push server.
     *
     * @param context
     * @return true if token is registered on the push server, false otherwise.
     */
    public static boolean isRegisteredOnServer(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        // Set only after a 200 reply to a server registration, and cleared after a 200 reply to an
        // unregistration.
        return prefs.getBoolean(Prefs.KEY_REGISTERED, false);
    }

    /**
     * Registers the receiver for retry broadcasts, if not registered yet.
     *
     * @param context
     *        application's context.
     */
    static synchronized void registerRetryReceiver(Context context)
    {
        trace();
        // At most one receiver per process. Only senders holding <package>.permission.C2D_MESSAGE
        // can deliver to it.
        if(sReceiver == null)
        {
            sReceiver = new CloudBroadcastReceiver();
            String category = context.getPackageName();
            IntentFilter filter = new IntentFilter(Action.RETRY);
            filter.addCategory(category);
            context.registerReceiver(sReceiver, filter, category + Permission.MESSAGE, null);
        }
    }

    static void setBackoff(Context context, int backoff)
    {
        trace();
        // Clamps to the range (0, MAX]: 960000 becomes 600000, and zero or a negative value
        // becomes DEFAULT.
        if(backoff > Backoff.MAX)
            backoff = Backoff.MAX;
        if(backoff <= 0)
            backoff = Backoff.DEFAULT;
        SharedPreferences prefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(Prefs.KEY_BACKOFF, backoff);
        editor.commit();
    }

    /**
     * Setups registration identifier.
     *
     * @param context
     *        application context.
     * @param id
     *        registration ID
     * @return the previous registration id, or an empty string if none was stored
     */
    /*package*/static String setId(Context context, String id)
    {

        trace();
        SharedPreferences prefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        // Read before overwriting so the caller can report the id being replaced.
        String oldId = prefs.getString(Prefs.KEY_ID, "");
        Editor editor = prefs.edit();
        editor.putString(Prefs.KEY_ID, id);
        editor.putInt(Prefs.KEY_VERSION, getVersionCode(context)); // Lets getId drop the id after an app update
        editor.commit();
        return oldId;
    }

    static void setRegistered(Context context, boolean value)
    {
        SharedPreferences prefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(Prefs.KEY_REGISTERED, value);
        editor.commit();
    }

    /**
     * Set the base url for push registration.
     *
     * @param context
     * @param url
     * @throws IllegalArgumentException
     *         if the URL is not valid.
     */
    public static void setRegistrationUrl(Context context, String url)
    {
        // Invalid URLs throw instead of being stored.
        if(!URLUtil.isValidUrl(url))
            throw new IllegalArgumentException(Error.URL);
        SharedPreferences prefs = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(Prefs.KEY_REGISTRATION_URL, url);
        editor.commit();
    }

    public static void setResultReceiver(ResultReceiver appReceiver)
    {
        sAppReceiver = appReceiver;
    }

    /**
     * Has no effect; the sender ID is read from the {@code sender_id} string resource.
     *
     * @param senderId
     *        ignored.
     */
    public static void setSender(String senderId)
    {
    }

    /**
     * Sets the service to be used for handling intents. By default, uses {@link CloudIntentService}.
     * <p/>
     * You only need to call this method if you have overridden {@link CloudIntentService}.
     *
     * @param context
     * @param className
     *        Name of the class that implements {@link CloudIntentService}.
     */
    public static void setServiceName(Context context, String className)
    {
        // The cache and the preference change together. A null name removes the stored one, and
        // getServiceName then falls back to CloudIntentService.
        sIntentServiceName = className;
        Editor editor = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        if(className == null)
        {
            editor.remove(Prefs.KEY_SERVICE);
        }
        else
        {
            editor.putString(Prefs.KEY_SERVICE, className);
        }
        editor.commit();
    }

    /**
     * Sets user tags.
     *
     * @param context
     * @param tags
     *        list of tags
     * @see #getTags(Context)
     */
    public static void setTags(Context context, List<String> tags)
    {
        trace();
        Editor editor = context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit();
        if(tags == null)
        {
            editor.remove(Prefs.KEY_TAGS);
        }
        else
        {
            editor.putString(Prefs.KEY_TAGS, new JSONArray(tags).toString());
        }
        editor.commit();
        // A device already on the push server registers again so the server receives the new tags.
        // Otherwise the tags go with the next registration.
        if(isRegisteredOnServer(context))
        {
            registerOnServer(context);
        }
    }

    /**
     * For trace information in to LogCat
     */
    public static void trace()
    {
        if(sTrace)
            Log.i(TAG, "at " + Thread.currentThread().getStackTrace()[3]);
    }

    /**
     * Sets trace state
     *
     * @param enable
     *        true to enable useful logging, false to disable it
     */
    public static void trace(boolean enable)
    {
        sTrace = enable;
    }

    /**
     * For trace information in LogCat
     */
    public static void trace(String message)
    {
        if(sTrace && message != null)
            Log.i(TAG, message);
    }

    public static void forceSandbox(boolean sandbox){
    	// Takes a primitive, so once this is called the override never returns to null and the
    	// debuggable flag is no longer consulted.
    	CloudRegistrar.sandboxOverride = sandbox;
    }

    private static boolean registerOnServer(Context context)
    {
        // Passes the stored id through the intent service's onRegistration, which stores it again,
        // resets the backoff and posts it. Returns whether the service started.
        Intent intent = new Intent(Action.REGISTRATION);
        intent.putExtra(CloudIntentService.Extra.ID, getId(context));
        return CloudIntentService.start(context, intent);
    }

    /**
     * Prevent explicit instantiation.
     */
    private CloudManager()
    {
    }

    public static final class Backoff
    {
        /**
         * Milliseconds: a 3 second initial retry window, capped at 10 minutes.
         */
        public final static int	DEFAULT	= 3 * 1000;
        public final static int	MAX		= 10 * 60 * 1000;
    }

    public final static class DroidsTaste
    {
        public final static boolean	FROYO	= Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /*package*/final static class Error
    {
        public final static String	CONTEXT			= "A valid Context is required.";
        public final static String	GSF				= "The Google Services Framework is required.";
        public final static String	RESOURCE_ID		= "The resource id was not found.";
        public final static String	SDK				= "API Level 8+ is required.";
        public final static String	SENDER_ID		= "Please set a valid Sender ID via meta-data element. The default Sender ID is being used.";
        public final static String	URL				= "The URL provided appears to be invalid.";
    }

    /*package*/final static class Package
    {
        public final static String GSF = "com.google.android.gsf";
    }

    /**
     * Intent actions.
     */
    /*package*/final static class Action
    {
        public final static String RECEIVE		= "com.google.android.c2dm.intent.RECEIVE";
        public final static String REGISTER		= "com.google.android.c2dm.intent.REGISTER";
        public final static String REGISTRATION	= "com.google.android.c2dm.intent.REGISTRATION";
        public final static String RETRY		= "com.google.android.gcm.intent.RETRY";
        public final static String UNREGISTER	= "com.google.android.c2dm.intent.UNREGISTER";
    }

    /**
     * Intent extras.
     */
    /* package */ final static class Extra
    {
        public final static String APP		= "app";
        public final static String SENDER	= "sender";
    }

    /**
     * Shared preferences keys.
     */
    /*package*/final static class Prefs
    {
        public final static String FILE = "preferences";
        public final static String KEY_BACKOFF = "backoff";
        public final static String KEY_ID = "id";
        public final static String KEY_REGISTERED = "registered";
        public final static String KEY_REGISTRATION_URL = "registration_url";
        public final static String KEY_SERVICE = "service";
        public final static String KEY_TAGS = "tags";
        public final static String KEY_VERSION = "version";
    }

    /**
     * Permissions.
     */
    /* package */final static class Permission
    {
        /**
         * Appended to the package name to form the permission the retry receiver requires.
         */
        public final static String	MESSAGE	= ".permission.C2D_MESSAGE";
        public final static String	SEND	= "com.google.android.c2dm.permission.SEND";
    }
}
