package com.garrobex.mobile.engadget.gallery;

import android.app.Activity;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.HashMap;

/**
 * Loads one page of the tablet gallery hub for GalleryFragment. The result map holds "images"
 * (one map per gallery: thumb, title, galleryid, length) and "elements" (the total count), as
 * parseGalleryGrid builds it; on failure it is null and the parser's error code is passed on.
 */
class LoadGalleryGridFragmentFeedTask extends AsyncTask<String, Void, HashMap<String, Object>> {
	private final GalleryFragment mainContext;
	private final Activity activity;
	private final boolean forceUpdate;
	private int errCode;

	public LoadGalleryGridFragmentFeedTask(GalleryFragment context, boolean forceUpdate) {
		this.mainContext = context;
		this.forceUpdate = forceUpdate;
		// kept so the loading indicator can be switched off after the fragment detaches
		this.activity = context.getActivity();
	}

	@Override
	protected void onPreExecute() {
		if (activity instanceof ActionBarActivity && !((ActionBarActivity) activity).isLoading)
			((ActionBarActivity) activity).toggleLoading();
	}

	@Override
	protected HashMap<String, Object> doInBackground(String... srcURL) {
		if (activity == null) {
			return null;
		}
		FeedParser parser = new EngadgetFeedParser(srcURL[0], (Engadget) activity.getApplication(), activity, forceUpdate);
		HashMap<String, Object> result = parser.parseGalleryGrid();
		if (result == null)
			errCode = parser.getErrorCode();
		return result;
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		if (mainContext.getActivity() != null)
			mainContext.updateContent(result, errCode);
		if (activity instanceof ActionBarActivity && ((ActionBarActivity) activity).isLoading)
			((ActionBarActivity) activity).toggleLoading();
	}
}
