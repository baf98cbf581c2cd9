/*
 * Parses the feed named by the first execute argument with EngadgetFeedParser in the background.
 * Then, on the UI thread, it gives the FeaturedView's updateContent the article list and an error
 * code, and calls the optional Listener.
 */
package com.garrobex.mobile.engadget.featured;

import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;

import java.util.List;

class LoadFeedTask extends AsyncTask<String, Void, List<Article>>
{
	FeaturedView mainContext;
	boolean mRefresh ;
	/**
	 * 0 on success; set from parser.getErrorCode only when parseArticles returns null.
	 */
	int errCode;
	Listener mListener;

	public LoadFeedTask( FeaturedView context, boolean refresh, Listener listener )
	{
		mainContext = context;
		mRefresh = refresh;
		mListener = listener;
	}
	
	public LoadFeedTask( FeaturedView context, boolean refresh )
	{
		mainContext = context;
		mRefresh = refresh;
	}
	
	
	@Override
	protected void onPreExecute()
	{

	}

	// Work on a separate thread
	protected List<Article> doInBackground(String... params)
	{
			// The parser gets the view itself as its context, plus the application cast to
			// Engadget.
			FeedParser parser = new EngadgetFeedParser( params[0], (Engadget)mainContext.getApplication(), mainContext, mRefresh );
			List<Article> result = parser.parseArticles( false );
			if( result == null )
				errCode = parser.getErrorCode();
			return result;
	}

	// Displays in the MainThread
	protected void onPostExecute(List<Article> result)
	{
		if( mainContext != null )
		{
			mainContext.updateContent( result, errCode );

			if( mListener != null )
			{
				mListener.onCompleted();
			}
			
		}
		
	}
	
	public interface Listener {
	    void onCompleted();
	  }
}
