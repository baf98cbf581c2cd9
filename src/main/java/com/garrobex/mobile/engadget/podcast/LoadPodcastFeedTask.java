/*
 * Loads one page of the podcast feed off the UI thread for the Podcast activity. A non-cancelable
 * progress dialog blocks the screen while the parser runs on the URL passed to execute. The parsed
 * list and any parser error code are then handed to Podcast.updateContent on the UI thread.
 */
package com.garrobex.mobile.engadget.podcast;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;

import java.util.HashMap;
import java.util.List;

class LoadPodcastFeedTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
	Podcast mainContext;
	boolean mRefresh;
	ProgressDialog dialog;
	/**
	 * Stays 0 unless parsing returns null, so updateContent sees a positive code only for a failed
	 * parse.
	 */
	int errCode; 
	
	public LoadPodcastFeedTask(Podcast context, boolean refresh) {
   	 this.mainContext=context;  
   	 this.mRefresh = refresh;
   }
	
	@Override
	protected void onPreExecute() {
	   dialog = ProgressDialog.show(mainContext, "", "Loading. Please wait...");
	   dialog.setCancelable(false);
	}
	
	@Override
	protected List<HashMap<String, String>> doInBackground(String... srcURL) {
   	 List<HashMap<String, String>> podcastList = null;
		// Only the first URL passed to execute is used; the refresh flag is passed on to the
		// parser unchanged.
		FeedParser podcastListParser = new EngadgetFeedParser(srcURL[0], (Engadget)mainContext.getApplication(), mainContext, mRefresh);
		podcastList = podcastListParser.parsePodcast();
		
		if (podcastList == null)
			errCode = podcastListParser.getErrorCode();
		
		return podcastList;
	}      
	  
	@Override
	protected void onPostExecute(List<HashMap<String, String>> podcastList) {
		// Dismissal can fail once the activity's window is gone, but the result is still delivered
		// afterwards.
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// The dialog's window went away with the activity that showed it.
		}
		mainContext.updateContent(podcastList, errCode);
	}
}
