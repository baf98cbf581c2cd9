package com.garrobex.mobile.engadget.utils.metrics;

import android.content.Context;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetMetricsApplication;
import com.garrobex.mobile.engadget.utils.MetricsHelper;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * Metrics for the tabbed screens. Page views and the daily visit go through the app's one
 * metrics pipeline (MetricsHelper); start and stop bracket an activity's visible time.
 */
public final class MetricsAgent {

	public static final String COMSCORE_DAILY_VISIT = "EVENT: Daily Visit";

	private MetricsAgent() {
	}

	public static void start(Context context) {
		EngadgetMetricsApplication.start(context);
	}

	public static void stop(Context context) {
		EngadgetMetricsApplication.stop(context);
	}

	public static void pageview(String name) {
		MetricsHelper.trackPageView(name, null);
	}

	public static void pageview(String name, Map<String, String> params) {
		MetricsHelper.trackPageView(name, params == null ? null : new Hashtable<String, String>(params));
	}

	/**
	 * Reports the visit once per calendar day; Engadget.mComscoreLastUpdatedDay holds the day last
	 * reported.
	 */
	public static void notifyComscore(Context context) {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (Engadget.mComscoreLastUpdatedDay != today) {
			Engadget.mComscoreLastUpdatedDay = today;
			MetricsHelper.trackEvent(COMSCORE_DAILY_VISIT);
		}
	}
}
