/*
 * Fetches the most-commented story list with EngadgetFeedParser.parseMostCommented in the
 * background. If the fragment is still attached, the list is stored in the FeaturedFragmentView's
 * data field and update is called. The host ActionBarActivity's loading indicator is switched on
 * in onPreExecute and off in onPostExecute or onCancelled.
 */
package com.garrobex.mobile.engadget.featured;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.mostcommented.CommentStoryData;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.List;

class ParseMostCommented extends AsyncTask<String, Void, List<CommentStoryData>>
{

	public FeaturedFragmentView main;
	boolean forceUpdate;
	Context activity;

	public ParseMostCommented(FeaturedFragmentView ma, boolean update)
	{
		main = ma;
		forceUpdate = update;
		activity = ma.getActivity();
	}

	@Override
	protected void onPreExecute()
	{
		if ( (activity!= null)  && !( (ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}


	}

	protected List<CommentStoryData> doInBackground(String... params)
	{

		List<CommentStoryData> result;
		if (main.getActivity() != null
				&& main.getActivity().getApplication() != null)
		{
			EngadgetFeedParser parser = new EngadgetFeedParser(params[0], (Engadget) ( (Activity) activity )
			        .getApplication(), activity, forceUpdate);
			// A null result is only logged; it still reaches onPostExecute and replaces main.data.
			result = parser.parseMostCommented();

			if (result == null)
			{
				Log.e( "Connection Error", "No Result");
			}
			
			return result;
		}
		else
		{
			try
			{
				// After this, onCancelled runs instead of onPostExecute.
				this.cancel(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			result = null;
			return result; 

		}
	}

	@Override
	protected void onCancelled()
	{
		// The indicator is reset when the task cancels itself.
		if ( (activity!= null)  && ((ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}
	}

	protected void onPostExecute( List<CommentStoryData> result )
	{
		// Skips the update if the fragment detached during the fetch, but the indicator below is
		// still reset.
		if (main.getActivity() != null
				&& main.getActivity().getApplication() != null)
		{
			main.data = result;
			main.update();
		}

		if ( (activity!= null)  && ((ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}
		
	}
}
