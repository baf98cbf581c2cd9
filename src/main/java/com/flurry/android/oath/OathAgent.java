package com.flurry.android.oath;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.flurry.android.impl.common.content.IdProvider;
import com.flurry.android.impl.common.content.IdProviderFinishedEvent;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.event.EventListener;
import com.flurry.android.impl.core.event.EventManager;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.session.FlurrySessionManager;
import com.flurry.android.impl.core.util.GeneralUtil;

public final class OathAgent {
	private static final String TAG = OathAgent.class.getSimpleName();
	
    /**
     * A callback for GUID Fetching.
     */
	public interface GUIDFetchListener {
	    /**
	     * An onGUIDFetched method is called when Flurry will generate a GUID.
	     *
	     * @param guid generated GUID.
	     */
	    public void onGUIDFetched(String guid);
	}
	
	private static GUIDFetchListener guidFetchListener;
	/**
	 * Posts to the main looper, so a callback triggered by the finish event runs on the main
	 * thread.
	 */
	private static final EventListener<IdProviderFinishedEvent> fIdProviderListener = new EventListener<IdProviderFinishedEvent> () {
		@Override
		public void notify(IdProviderFinishedEvent igniteIdProviderFinishedEvent) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					reportGUID();
				}
			});
			
		}
	};
	
	/**
	* Registers a listener that is notified when Flurry has generated a GUID.
	*
	* @param listener is called immediately if Flurry has
	*     already generated a GUID.
	*/
	public static void registerGUIDFetchListener(GUIDFetchListener listener) {
		// On API levels below 16 or before Flurry is initialized, the listener is never stored and
		// never called.
		if (!validate()) {
			return;
		}
		
		// Replaces any listener still waiting, so only the latest one is notified.
		guidFetchListener = listener;

		// Subscribes before checking isFetchFinished, so a fetch that finishes between the two
		// steps still reaches the listener through the event.
		EventManager.getInstance().addListener("com.flurry.android.sdk.IdProviderFinishedEvent", fIdProviderListener);
		if (IdProvider.getInstance().isFetchFinished()) {
			Flog.p(Log.DEBUG, TAG, "GUID is available now");
			// When already available, the callback runs on the calling thread, not the main
			// thread.
			reportGUID();
		}
	}

	/**
	 * Synchronized because it runs both on the registering thread and on the main thread.
	 */
	private synchronized static void reportGUID() {
		byte[] GUIDBytes = IdProvider.getInstance().getInstallId();
		// Keeps the listener and subscription so a later finish event can retry.
		if (GUIDBytes == null) {
			Flog.w(TAG, "Can't get GUID from Flurry");
		} else {
			if (guidFetchListener != null) {
				String guidHexString = GeneralUtil.hexEncode(GUIDBytes);
				Flog.p(Log.DEBUG, TAG, "GUID: " + guidHexString);
				guidFetchListener.onGUIDFetched(guidHexString);
			}

			// Reports at most once: the listener is cleared and the subscription dropped after a
			// GUID is found.
			guidFetchListener = null;
			EventManager.getInstance().removeListener(fIdProviderListener);
		}
	}

	/**
	 * A method that immediately starts a new session.
	 *
	 * @param context - the context used to start the session
	 * @param originName - track session origin
	 */
	public static void startSessionImmediately(Context context, String originName) {
		if (!validate()) {
			return;
		}

		FlurrySessionManager.getInstance().onStartSessionImmediately(context, originName);
	}

	/**
	 * Checks whether the Flurry SDK can be used.
	 *
	 * @return true, if Flurry SDK can be used, false - otherwise
	 */
    private static boolean validate() {
		if (!GeneralUtil.hasApiLevel(Build.VERSION_CODES.JELLY_BEAN)) {
			Flog.e(TAG, "Device SDK Version older than 16");
		} else if (FlurryCore.getInstance() == null) {
			Flog.e(TAG, "Flurry SDK must be initialized before starting a session");
		} else {
			return true;
		}
		return false;
	}
}
