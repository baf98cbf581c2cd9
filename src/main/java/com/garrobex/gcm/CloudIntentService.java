package com.garrobex.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * Skeleton {@link IntentService} that handles GCM messages.
 */
@SuppressWarnings({ "javadoc", "synthetic-access" })
public class CloudIntentService extends IntentService
{
    // DELETED is both the message_type value that marks a deleted-messages notice and the key
    // under which onDeletedMessages passes the count to the app.
    protected final static class Extra
    {
        public final static String DELETED = "deleted_messages";
        public final static String ERROR = "error";
        public final static String FROM = "from";
        public final static String ID = "registration_id";
        public final static String TOKEN = "token";
        public final static String TOTAL = "total_deleted";
        public final static String TYPE = "message_type";
        public final static String UNREGISTERED = "unregistered";
    }

    /**
     * GCM registration and messaging errors
     */
    public static enum Error
    {
        /**
         * No Google account is available on the device.
         */
        ACCOUNT_MISSING,
        /**
         * Bad password.
         */
        AUTHENTICATION_FAILED,
        /**
         * The request was malformed.
         */
        INVALID_PARAMETERS,
        /**
         * The Sender ID parameter was null or invalid.
         */
        INVALID_SENDER,
        /**
         * Registration attempt failed.
         */
        PHONE_REGISTRATION_ERROR,
        /**
         * GCM service is unavailable.
         */
        SERVICE_NOT_AVAILABLE,
        /**
         * The server's response was invalid.
         */
        INVALID_RESPONSE
    }

    /**
     * Called when registration reports that the Google account is missing.
     *
     * @param context
     */
    protected void onAccountMissing(Context context)
    {
        // Codes sent to the app's ResultReceiver: 0 registered, 1 message, 2 unregistered, 3
        // failed, 4 messages deleted, 5 account missing. Each callback does nothing when no
        // receiver is set.
        CloudManager.trace();
        if(CloudManager.sAppReceiver != null)
            CloudManager.sAppReceiver.send(5, null); // account missing
    }

    /**
     * Called on a deleted message,
     */
    protected void onDeletedMessages(int total)
    {
        CloudManager.trace();
        if(CloudManager.sAppReceiver != null)
        {
            Bundle data = new Bundle();
            data.putInt(Extra.DELETED, total);
            CloudManager.sAppReceiver.send(4, data); // messages deleted
        }
    }

    /**
     * Called on registration error. Override in subclasses.
     *
     * @param context
     *        application's context.
     * @param error
     *        error description.
     */
    protected void onError(Context context, Error error)
    {
        CloudManager.trace();
        if(CloudManager.sAppReceiver != null)
        {
            Bundle data = new Bundle();
            // The app receives the enum ordinal, so reordering or inserting Error constants
            // changes the numbers it sees.
            data.putInt(Extra.ERROR, error.ordinal());
            CloudManager.sAppReceiver.send(3, data); // failed
        }
    }

    /**
     * Called when a cloud message has been received.
     *
     * @param context
     *        application's context.
     * @param intent
     *        intent containing extras with:
     *        {@code from}:
     *        sender of the message.
     */
    protected void onMessage(Context context, Intent intent)
    {
        CloudManager.trace();
        if(CloudManager.sAppReceiver != null && intent != null)
        {
            Bundle xtras = intent.getExtras();
            if(xtras != null)
            {
                // Messages without a "from" extra, or from anyone other than the configured sender
                // id, are dropped without a callback.
                String from = (String)xtras.get(Extra.FROM);
                if(from != null && from.equals(CloudManager.getSender(context)))
                    CloudManager.sAppReceiver.send(1, xtras); // message
            }
        }
    }

    /**
     * Called after the registration id was accepted by the push server.
     *
     * @param id
     *        device's registration id returned by the C2DM server.
     * @param context
     *        application's context.
     */
    protected void onRegistered(Context context, String id)
    {
        CloudManager.trace();
        if(CloudManager.sAppReceiver != null)
        {
            Bundle data = new Bundle();
            data.putString(Extra.ID, id);
            CloudManager.sAppReceiver.send(0, data); // registered
        }
    }

    /**
     * Called after the device has been unregistered. Override in subclasses.
     *
     * @param id
     *        device's old registration id (now invalid).
     * @param context
     *        application's context.
     */
    protected void onUnregistered(Context context, String id)
    {
        CloudManager.trace();
        if(CloudManager.sAppReceiver != null)
            CloudManager.sAppReceiver.send(2, null); // unregistered
    }

    private final static String		TAG	= CloudIntentService.class.getSimpleName();
    private final static Random		sRandom = new SecureRandom();
	// A fresh random value for each process. Retry alarms carry it, and onHandleIntent ignores any
	// RETRY intent that lacks it, so an alarm left from an earlier process run does nothing.
	private final static String		TOKEN = Long.toBinaryString(sRandom.nextLong());
	private final static Object 	LOCK = CloudIntentService.class;
	private static int 				sCounter = 0;
	private static PowerManager.WakeLock	sWakeLock;

	// Acquires the shared partial wake lock once per call before starting the service, and
	// onHandleIntent's finally block releases it. The intent is redirected to the class named by
	// getServiceName, so a subclass set through setServiceName receives it. Returns false for a
	// null context or when no service is started.
	protected static boolean start(Context context, Intent intent)
	{
		boolean success = false;
		if(context != null)
		{
			synchronized (LOCK)
			{
				// Created lazily under LOCK so that concurrent callers share one wake lock.
				if (sWakeLock == null)
				{
					// Keeps the CPU awake until onHandleIntent has finished
					PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					sWakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				}
			}
			sWakeLock.acquire();

			try
			{
				intent.setClassName(context, CloudManager.getServiceName(context));
				success = context.startService(intent) != null;
			}
			finally
			{
				// No service will run onHandleIntent, so give back the acquire made above.
				if (!success)
				{
					synchronized (LOCK)
					{
						if (sWakeLock.isHeld())
							sWakeLock.release();
					}
				}
			}
		}
		return success;
	}

	/**
     * Names the worker thread after this class and an instance counter.
     */
	public CloudIntentService()
	{
		// The counter gives each instance a distinct thread name, for example
		// "CloudIntentService-1" for the first.
		super(TAG + "-" + ++sCounter);
	}

	/**
     * Creates the service with the given worker thread name.
     */
	protected CloudIntentService(String name)
	{
		super(name);
	}

	@Override
	public final void onHandleIntent(Intent intent)
	{
		// A null intent or action, or any exception from the handlers, ends in the catch below. It
		// is logged only when it has a message, and the finally block still releases the wake
		// lock.
		try
		{
			Context context = getApplicationContext();
			String action = intent.getAction();
			if (action.equals(CloudManager.Action.REGISTRATION))
			{
				onRegistration(context, intent);
			}
			else if (action.equals(CloudManager.Action.RECEIVE))
			{
				/*
				 * The extras may carry the number of messages deleted by the server
				 * instead of a message.
				 */
				String type = intent.getStringExtra(Extra.TYPE);
				if (type != null && type.equals(Extra.DELETED))
				{
					String total = intent.getStringExtra(Extra.TOTAL);
					if(total != null)
					{
						try
						{
							// A non-numeric total is logged and no callback runs. A missing total
							// is ignored.
							onDeletedMessages(Integer.parseInt(total));
						}
						catch (NumberFormatException nfe)
						{
							Log.e(TAG, nfe.getMessage());
						}
					}
				}
				else
				{
					onMessage(context, intent);
				}
			}
			else if (action.equals(CloudManager.Action.RETRY))
			{
				String token = intent.getStringExtra(Extra.TOKEN);
				if (TOKEN.equals(token))
				{
					/*
					 * Retry the pending unregistration or registration.
					 */
					if (CloudManager.isRegistered(context))
					{
						CloudManager.internalUnregister(context);
					}
					else
					{
						CloudManager.internalRegister(context, CloudManager.getSender(context));
					}
				}
			}
		}
		catch (Exception e)
		{
		    String message = e.getMessage();
		    if(message != null && message.length() > 0)
		        Log.e(TAG, message);
		}
		finally
        {
			synchronized (LOCK)
			{
				// The isHeld check stops an intent that arrived without a matching acquire from
				// releasing an unheld lock, which would throw.
				if (sWakeLock != null && sWakeLock.isHeld())
				{
					sWakeLock.release(); // Ensure release occurs
				}
			}
		}
	}

	/**
	 * Called after a registration intent is received.
	 *
	 * @param context
	 *            application's context.
	 * @param intent
	 *            the registration intent.
	 */
	protected void onRegistration(Context context, Intent intent)
	{
        /*
         * If the Intent contains the registration id, send it to the 3rd party
         * server.
         */
		String id = intent.getStringExtra(Extra.ID);
		if (id != null)
		{
		    // The id is stored and the backoff reset before the server call. A failed POST
		    // therefore leaves the id in place with the registered flag unset, and a later
		    // register(Context) retries only the server step.
		    CloudManager.setId(context, id);
		    CloudManager.resetBackoff(context);
			HttpResponse response = CloudRegistrar.register(context, id);
			if (response == null)
			{
	            onError(context, Error.INVALID_RESPONSE);
			}
			else
			{
	            StatusLine status = response.getStatusLine();
                // Only status 200 counts. Any other status, such as 201 or 500, is reported as
                // INVALID_RESPONSE.
                if (status.getStatusCode() == HttpURLConnection.HTTP_OK)
                {
                    CloudManager.setRegistered(context, true);
                    onRegistered(context, id);
                }
                else
                {
                    onError(context, Error.INVALID_RESPONSE);
                }
			}
		}
        /*
         * GCM unregistration operation has been completed; remove the
         * registration ID from the 3rd party server.
         */
		else if (intent.getStringExtra(Extra.UNREGISTERED) != null)
		{
		    CloudManager.resetBackoff(context);
            // The server is sent the id that is still stored. The id is cleared only after a 200
            // reply, and setId returns the old id for onUnregistered.
            HttpResponse response = CloudRegistrar.unregister(context, CloudManager.getId(context));
            if (response == null)
            {
                onError(context, Error.INVALID_RESPONSE);
            }
            else
            {
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpURLConnection.HTTP_OK)
                {
                    CloudManager.setRegistered(context, false);
                    onUnregistered(context, CloudManager.setId(context, ""));
                }
                else
                {
                    onError(context, Error.INVALID_RESPONSE);
                }
            }
		}
		else
        {
            /*
             * An error occurred during registration or unregistration - get the
             * message..
             */
		    String error = intent.getStringExtra(Extra.ERROR);
			/*
			 * Unrecoverable error, notify application. Otherwise, schedule retry using exponential backoff convention.
			 */
			if (Error.SERVICE_NOT_AVAILABLE.toString().equals(error))
			{
				int backoff = CloudManager.getBackoff(context);
				// The delay is jittered within [backoff/2, 3*backoff/2). With the default 3000 ms
				// it falls between 1500 and 4499 ms.
				int delay = backoff / 2 + sRandom.nextInt(backoff);
				Intent retry = new Intent(CloudManager.Action.RETRY).putExtra(Extra.TOKEN, TOKEN);
				// The request code and intent are the same each time, so AlarmManager replaces any
				// earlier retry alarm instead of adding a second one.
				PendingIntent schedule = PendingIntent.getBroadcast(context, 0, retry, 0);
				AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake a sleeping device, so the retry fires at the
				// first wake-up after the delay.
				scheduler.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, schedule);
				if (backoff < CloudManager.Backoff.MAX)
				{
				    // setBackoff also clamps the value: 480000 doubles to 960000 and is stored as
				    // 600000.
				    CloudManager.setBackoff(context, backoff * 2);
				}
			}
			else if (Error.ACCOUNT_MISSING.toString().equals(error))
			{
				onAccountMissing(context);
			}
			else
			{
				// An error string that names no Error constant is reported as
				// PHONE_REGISTRATION_ERROR.
				Error reason;
				try
				{
					reason = Error.valueOf(error);
				}
				catch (RuntimeException e)
				{
					reason = Error.PHONE_REGISTRATION_ERROR;
				}
				onError(context, reason);
			}
		}
	}
}
