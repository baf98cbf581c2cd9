package com.garrobex.mobile.engadget.metrics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.garrobex.gcm.CloudManager;
import com.garrobex.metrics.AOLMetrics;
import com.garrobex.metrics.AdobeMetricsAgent;
import com.garrobex.metrics.ComscoreMetricsAgent;
import com.garrobex.metrics.DataLayerMetricsAgent;
import com.garrobex.metrics.MetricsUtil;
import com.garrobex.mobile.engadget.simplepush.SimplePushHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static facade over one AOLMetrics instance created in onCreate(). Until then every call except
 * init() does nothing.
 */
public class MetricsCloudApplication extends MultiDexApplication {
	private static final String TAG = Application.class.getSimpleName();
	private static AOLMetrics mAOLMetrics;
	private static List<AOLMetrics.AOLMetricsAgent> mAgents;

	/**
	 * Track an event within the application.
	 * This call does not have additional parameters.
	 * 
	 * @param event the name of the event.
     */
	public static void event(String event) {
		if (mAOLMetrics != null) {
			mAOLMetrics.event(event);
		}
	}

	/**
	 * Track an event within the application.
	 * This call has additional parameters.
	 * 
	 * @param event the name of the event.
	 * @param gArgs page arguments for the event.
     */
	public static boolean event(String event, Map<String, String> gArgs) {
		boolean eventSent = false;
		if (mAOLMetrics != null) {
			// A null map counts as 0 entries and is passed on as null.
			int numOfParams = gArgs == null ? 0 : gArgs.size();
			// More than 10 entries drops the event and only logs a warning, so the caller gets
			// false.
			if (numOfParams > 10) {
				Log.w(TAG, "Please pass 10 or fewer parameters to " + "MetricsApplication.pageview()");
			} else {
				mAOLMetrics.event(event, gArgs);
				eventSent = true;
			}
		}
		return eventSent;
	}

    public static void init() {
        // No null check here, so this must run after onCreate() has created mAOLMetrics.
        mAOLMetrics.init();
    }

	/**
	 * Track a page within the application.
	 * This call does not have additional parameters.
	 * 
	 * @param referer the name of the page.
     */
	public static void pageview(String referer) {
		if (mAOLMetrics != null) {
			mAOLMetrics.pageview(referer);
		}
	}

	/**
	 * Track a page within the application.
	 * This call has additional parameters
	 * 
	 * @param referer the name of the page.
	 * @param fArgs page attributes for the page.
     */
	public static boolean pageview(String referer, Map<String, String> fArgs) {
		boolean pageViewSent = false;
		if (mAOLMetrics != null) {
			int numOfParams = fArgs == null ? 0 : fArgs.size();
			// Same 10-entry limit as event(). Oversized page views are dropped and false is
			// returned.
			if (numOfParams > 10) {
				Log.w(TAG, "Please pass 10 or fewer parameters to " + "MetricsApplication.pageview()");
			} else {
				mAOLMetrics.pageview(referer, fArgs);
				pageViewSent = true;
			}
		}
		return pageViewSent;
	}

	/**
	 * Set the list of the metric agents.
	 * 
	 * @param agents the set of agents to base the metrics calls off of.
     */
	public static void setAgents(List<AOLMetrics.AOLMetricsAgent> agents) {
		if (mAOLMetrics != null) {
			mAOLMetrics.setAgents(agents);
		}
	}

	/**
	 * Start tracking information dependant on the context.
	 * 
	 * @param context the context to get system information.
     */
	public static void start(Context context) {
        // Throws on a null context even when metrics are not set up yet.
        if (context == null) {
            throw new IllegalArgumentException();
        }
		if (mAOLMetrics != null) {
			mAOLMetrics.start(context);
		}
	}

	/**
	 * Stop tracking information dependant on the context.
	 * 
	 * @param context the context to get system information.
     */
	public static void stop(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (mAOLMetrics != null) {
            mAOLMetrics.stop(context);
        }
	}

    public static void pause() {
        if (mAOLMetrics != null) {
            mAOLMetrics.pause();
        }
    }

    public static void resume() {
        if (mAOLMetrics != null) {
            mAOLMetrics.resume();
        }
    }

    // The app counts as a first launch when no shared prefs files exist yet
    // and the eligibility flag has never been stored.
    private void isCandidateForFirstTimeLaunchEvent() {
        boolean isCandidate = false;

        String packageName  = getApplicationContext().getPackageName();
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MetricsPrefs", Context.MODE_PRIVATE);

        if (!MetricsUtil.isNullOrEmpty(packageName)) {
            String path = AOLMetrics.PATH_DATA_PACKAGE + packageName + AOLMetrics.PATH_SHARED_PREFS;

            File f = new File(path);
            File[] file = f.listFiles();
            // listFiles() returns null only when the directory is missing or unreadable. An empty
            // directory gives an empty array and does not count as a first launch.
            if (file == null && !settings.contains(AOLMetrics.FIRST_TIME_APP_LAUNCH_ELIGIBLE)) {
                isCandidate = true;
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        // Written on every launch. After the first run the key exists, so later launches store
        // false.
        editor.putBoolean(AOLMetrics.FIRST_TIME_APP_LAUNCH_ELIGIBLE, isCandidate);
        editor.commit();
    }

	@Override
	public void onCreate() {
		super.onCreate();

        // Runs before the agents and AOLMetrics are created, so the flag is already stored when
        // they start.
        isCandidateForFirstTimeLaunchEvent();

        mAgents = new ArrayList<AOLMetrics.AOLMetricsAgent>();
        mAgents.add(new DataLayerMetricsAgent(this));
        mAgents.add(new ComscoreMetricsAgent(this));
        mAgents.add(new AdobeMetricsAgent(this));

		// Replaces the static instance; the agent list above is held in mAgents too.
		mAOLMetrics = new AOLMetrics(mAgents);

		// push: messages go to the card generation's handler; register where the push service is installed
		if (CloudManager.isDeviceCompatible(this)) {
			CloudManager.setServiceName(this, SimplePushHandler.class.getName());
			CloudManager.register(this);
		}
	}

}
