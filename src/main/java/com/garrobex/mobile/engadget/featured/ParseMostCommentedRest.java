/*
 * Runs a background fetch of the most-commented article list for a featured-screen fragment.
 * onPreExecute switches the host activity's loading indicator on, and doInBackground builds an
 * EngadgetFeedParser on the story's feed URL. When the fragment has lost its activity, the task
 * cancels itself instead. Either onCancelled or onPostExecute then switches the indicator off.
 * onPostExecute also hands the list to the fragment and asks it to open the comment article.
 */
package com.garrobex.mobile.engadget.featured;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.mostcommented.CommentStoryData;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.List;

class ParseMostCommentedRest extends AsyncTask<String, Void, List<Article>> {

	public CommentStoryData data;
	public FeaturedFragmentView main;
	/**
	 * Captured once in the constructor; every cast below assumes the host is an ActionBarActivity.
	 */
	Context activity;
	boolean forceUpdate;

	public ParseMostCommentedRest(FeaturedFragmentView fragment,
			CommentStoryData info, boolean refresh) {
		main = fragment;
		data = info;
		forceUpdate = refresh;
		activity = fragment.getActivity();
	}

	@Override
	protected void onPreExecute() {
		// Checking isLoading first makes toggleLoading act only as "turn on", never as "turn off".
		if (activity != null && !((ActionBarActivity) activity).isLoading) {
			((ActionBarActivity) activity).toggleLoading();
		}
	}

	@Override
	protected List<Article> doInBackground(final String... args) {

		EngadgetFeedParser parser;
		List<Article> result = null;
		if (main.getActivity() != null
				&& main.getActivity().getApplication() != null) {
			// The feed address is the story's URL with "wap-rss.xml" appended.
			parser = new EngadgetFeedParser(data.getUrl() + "wap-rss.xml",
					(Engadget) ((Activity) activity).getApplication(),
					activity, forceUpdate);
			result = parser.parseMostCommentedRest(data);

			if (result == null) {
				Log.e("Connection Error", "No Result");
			}
		} else {
			try {
				// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so
				// the null result is never delivered.
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	@Override
	protected void onCancelled() {
		if (activity != null
				&& ((ActionBarActivity) activity).isLoading) {
			((ActionBarActivity) activity).toggleLoading();
		}
	}

	@Override
	protected void onPostExecute(final List<Article> result) {

		if (activity != null
				&& ((ActionBarActivity) activity).isLoading) {
			((ActionBarActivity) activity).toggleLoading();
		}

		if (main.getActivity() != null
				&& main.getActivity().getApplication() != null) {
			// A null result from a failed parse is still stored and opened.
			main.mostCommentedStory = result;
			main.openCommentArticle();
		}
	}

}
