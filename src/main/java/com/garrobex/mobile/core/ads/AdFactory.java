package com.garrobex.mobile.core.ads;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ad SDK factory (no ad server here): it keeps one placement per
 * identifier and counts the page views the screens report, so an ad view could rotate on them.
 */
public enum AdFactory {
	INSTANCE;

	private static final String TAG = "AdFactory";

	private final Map<String, Placement> placements = new HashMap<String, Placement>();
	private boolean verbose;

	public void enableVerboseLog(boolean enable) {
		verbose = enable;
	}

	public synchronized Placement get(String identifier) {
		Placement placement = placements.get(identifier);
		if (placement == null) {
			placement = new Placement(identifier);
			placements.put(identifier, placement);
		}
		return placement;
	}

	/**
	 * One ad placement, named by the identifier a screen asks for.
	 */
	public class Placement {
		private final String identifier;
		private int pageViews;

		Placement(String identifier) {
			this.identifier = identifier;
		}

		public void pageView() {
			pageViews++;
			if (verbose) {
				Log.d(TAG, identifier + " page view " + pageViews);
			}
		}
	}
}
