/*
 * Downloads and parses one feed URL on a background thread, then hands the article list, or null
 * on any failure, to the owning provider's updateFeed on the main thread, which also clears its
 * loading flag.
 */
package com.garrobex.mobile.engadget.widget;

import android.os.AsyncTask;

import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;

import java.util.List;

class LoadFeedTask extends AsyncTask<String, Void, List<Article>> {

	EngadgetWidgetProvider mainContext;

    public LoadFeedTask(EngadgetWidgetProvider context) {
        super();
        this.mainContext = context;
    }

    @Override
    protected void onPreExecute() {

    }

	@Override
	protected List<Article> doInBackground(String... params) {
		// Stays null when construction or parsing throws, which updateFeed treats as no data.
		List<Article> contentData = null;
		EngadgetFeedParser parser;

		try
		{
			parser = new EngadgetFeedParser(params[0], null);
			contentData = parser.parseArticles(true);
		} // try
		catch(Exception e)
		{
		} // catch

        return contentData;
    }

    @Override
    protected void onPostExecute(List<Article> result)
	{
		try
		{
			mainContext.updateFeed(result); // call back
		} // try
		catch(Exception e)
		{
		} // catch
    }
} // LoadFeedTask
