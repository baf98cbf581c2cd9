/*
 * Loads one page of the podcast feed for a PodcastFragment and shows progress through the host
 * ActionBarActivity's loading indicator instead of a dialog. The fragment's current activity is
 * checked before parsing and again before results are delivered, so a detached fragment gets no
 * parse and no content. The indicator is switched off through the activity captured at
 * construction, both after a normal finish and after cancellation.
 */
package com.garrobex.mobile.engadget.podcast;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.HashMap;
import java.util.List;

class LoadPodcastFragmentFeedTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
	Context activity;
	PodcastFragment mainContext;
	ProgressDialog dialog;
	int errCode;
	boolean forceUpdate;
   
	public LoadPodcastFragmentFeedTask(PodcastFragment context, boolean forceUpdate) {
		this.mainContext=context;
		this.forceUpdate=forceUpdate;
		// Captured now so the indicator can still be turned off after the fragment has been
		// detached from its activity.
		this.activity = context.getActivity();
	}
	
	@Override
	protected void onPreExecute() {
		// Checking isLoading first makes toggleLoading act as "turn on" and never switch a running
		// indicator off.
		if (mainContext.getActivity() != null && !((ActionBarActivity) mainContext.getActivity()).isLoading)
			((ActionBarActivity) mainContext.getActivity()).toggleLoading();
	}
	
	@Override
	protected List<HashMap<String, String>> doInBackground(String... srcURL) {
   	 List<HashMap<String, String>> podcastList = null;
   	 if (mainContext.getActivity() != null && mainContext.getActivity().getApplication() != null) {
			FeedParser podcastListParser = new EngadgetFeedParser(srcURL[0], (Engadget)mainContext.getActivity().getApplication(), mainContext.getActivity(), forceUpdate);
			podcastList = podcastListParser.parsePodcast();
			if (podcastList == null)
				errCode = podcastListParser.getErrorCode();
   	 } else {
   		 // With no activity or application there is nothing to parse for, so the task cancels
   		 // itself and returns null. AsyncTask then calls onCancelled instead of onPostExecute.
   		 try {
   			 cancel(true);
   		 } catch (Exception e) {
   			 e.printStackTrace();
   		 }
   	 }
		return podcastList;
	}      
	  
	@Override
	protected void onPostExecute(List<HashMap<String, String>> podcastList) {	
		if (mainContext.getActivity() != null && mainContext.getActivity().getApplication() != null)
			mainContext.updateContent(podcastList, errCode);
		// Turns the indicator off even when the fragment was detached and so received no content.
		if (activity != null && ((ActionBarActivity) activity).isLoading)
			((ActionBarActivity) activity).toggleLoading();
	}

	@Override
	protected void onCancelled() {
		if (activity != null && ((ActionBarActivity) activity).isLoading)
			((ActionBarActivity) activity).toggleLoading();
	}
}
