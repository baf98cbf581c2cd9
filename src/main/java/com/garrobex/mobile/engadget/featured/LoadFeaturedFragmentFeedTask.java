/*
 * Parses the feed from the first execute argument in the background, with the host
 * ActionBarActivity's loading indicator switched on before and off after. The result and error
 * code go to updateGalleryContent only while the fragment is still attached to an activity with an
 * application. A detached fragment makes the task cancel itself, which ends it through onCancelled
 * instead of onPostExecute.
 */
package com.garrobex.mobile.engadget.featured;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.List;

class LoadFeaturedFragmentFeedTask extends AsyncTask<String, Void, List<Article>>
{
	FeaturedFragmentView mainContext;
	boolean mRefresh ;
	int errCode;
	Context activity;
	
	Listener mListener;
	public LoadFeaturedFragmentFeedTask( FeaturedFragmentView context, boolean refresh, Listener listener )
	{
		mainContext = context;
		mRefresh = refresh;
		// Captured at construction and cast to ActionBarActivity in every callback, so the host
		// must be that type.
		activity = context.getActivity();

		mListener = listener;
	}
	
	public LoadFeaturedFragmentFeedTask( FeaturedFragmentView context, boolean refresh )
	{
		mainContext = context;
		mRefresh = refresh;
		activity = context.getActivity();
	}
	
	@Override
	protected void onPreExecute()
	{
		// toggleLoading flips the indicator, so isLoading is checked to switch it on only when it
		// is off; onPostExecute and onCancelled do the reverse.
		if ( (activity!= null)  && !( (ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}
	}

	// Work on a separate thread
	protected List<Article> doInBackground(String... params)
	{
		List<Article> result;
		if (mainContext.getActivity() != null
				&& mainContext.getActivity().getApplication() != null)
		{
			FeedParser parser = new EngadgetFeedParser(params[0], (Engadget) ((Activity)activity)
			        .getApplication(), activity, mRefresh);
			result = parser.parseArticles(false);
			if (result == null)
				errCode = parser.getErrorCode();
			return result;
		}
		else
		{
			try
			{
				// cancel(true) makes AsyncTask call onCancelled rather than onPostExecute, and
				// onCancelled still switches the indicator off.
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

	// Displays in the MainThread
	protected void onPostExecute(List<Article> result)
	{
		
		if ( (activity!= null)  && ((ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}

		// Checked again because the fragment may have detached while parsing ran.
		if (mainContext.getActivity() == null
				|| mainContext.getActivity().getApplication() == null)
		{
			// do nothing
		}
		else
		{
			mainContext.updateGalleryContent(result, errCode);

			if (mListener != null)
			{
				mListener.onCompleted();
			}

		}

	}

	
	@Override
	protected void onCancelled()
	{
		if ( (activity!= null)  && ((ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}
	}

	public interface Listener {
	    void onCompleted();
	  }
}
