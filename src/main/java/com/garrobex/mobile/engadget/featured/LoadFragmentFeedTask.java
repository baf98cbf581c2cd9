/*
 * Parses the feed from the first execute argument in the background, shows the host
 * ActionBarActivity's loading indicator while it runs, and passes the result and error code to
 * updateContent. onPostExecute only checks that mainContext is non-null, not that the fragment is
 * attached, and it notifies the listener before switching the indicator off. If the fragment is
 * detached when the background work starts, the task cancels itself and only onCancelled runs.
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

class LoadFragmentFeedTask extends AsyncTask<String, Void, List<Article>>
{
	FeaturedFragmentView mainContext;
	/**
	 * Passed to the parser as its refresh flag.
	 */
	boolean forceUpdate;
	int errCode;
	Context activity;

	Listener mListener;

	public LoadFragmentFeedTask(FeaturedFragmentView context, boolean refresh,
			Listener listener)
	{
		mainContext = context;
		forceUpdate = refresh;
		activity = context.getActivity();

		mListener = listener;
	}

	public LoadFragmentFeedTask(FeaturedFragmentView context, boolean refresh)
	{
		mainContext = context;
		forceUpdate = refresh;
		activity = context.getActivity();
	}

	@Override
	protected void onPreExecute()
	{
		// Checked before toggling because toggleLoading flips the state; the same guard in
		// onPostExecute and onCancelled turns the indicator off only if it is on.
		if ( (activity!= null)  && !( (ActionBarActivity) activity).isLoading)
		{
			( (ActionBarActivity) activity).toggleLoading();

		}

	}

	// Work on a separate thread
	protected List<Article> doInBackground(String... params)
	{
		List<Article> result;
		// Both the activity and its application must exist, since the parser is built from them.
		if (mainContext.getActivity() != null
				&& mainContext.getActivity().getApplication() != null)
		{
			FeedParser parser = new EngadgetFeedParser( params[0], (Engadget) ( (Activity) activity )
			        .getApplication(), activity, forceUpdate );
			result = parser.parseArticles( false );
			if( result == null )
				errCode = parser.getErrorCode();
			return result;
		}
		else
		{
			try
			{
				this.cancel( true );
			}
			catch( Exception e )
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
		if( mainContext != null )	
		{
			// Hand the parsed articles to the view
			mainContext.updateContent( result, errCode );
		}

		// Notify the caller that loading has finished
		if( mListener != null )
		{
			mListener.onCompleted();
		}

		if( ( activity != null ) && ((ActionBarActivity) activity).isLoading )
		{
			( (ActionBarActivity) activity ).toggleLoading();
		}
	}

	@Override
	protected void onCancelled()
	{
		if( ( activity != null ) && ((ActionBarActivity) activity).isLoading )
		{
			( (ActionBarActivity) activity ).toggleLoading();
		}
	}

	/**
	 * Notified when the feed has been loaded.
	 */
	public interface Listener
	{
		void onCompleted();
	}
}
