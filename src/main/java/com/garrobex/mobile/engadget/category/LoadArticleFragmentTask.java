/*
 * Loads the article list for a CategoryFragmentView in the background and toggles the host
 * activity's loading indicator around the work. onPreExecute turns the indicator on only if it is
 * off, and onPostExecute or onCancelled turn it off only if it is on, so the two paths stay
 * balanced. Parsing and delivery both require the fragment to still have an activity and an
 * application; otherwise the task cancels itself and returns null.
 */
package com.garrobex.mobile.engadget.category;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.List;

class LoadArticleFragmentTask extends AsyncTask<String, Void, List<Article>>
{
    CategoryFragmentView          mainContext;
    ProgressDialog  dialog;
    int             errCode ;
    boolean forceUpdate;
    Context activity;

    public LoadArticleFragmentTask(CategoryFragmentView context, boolean update)
    {
        mainContext = context;
        forceUpdate = update;
        // The activity is captured once, at construction. Later checks call
        // mainContext.getActivity() again to see whether the fragment is still attached.
        activity = context.getActivity();
    }

    @Override
    protected void onPreExecute()
    {
        if (activity != null && !((ActionBarActivity) activity).isLoading)
            ((ActionBarActivity) activity).toggleLoading();
    }

    protected List<Article> doInBackground(String... urls)
    {
    	List<Article> result ;
    	if(mainContext.getActivity() != null && mainContext.getActivity().getApplication() != null){
	        FeedParser parser = new EngadgetFeedParser(urls[0], (Engadget) ((Activity) activity).getApplication(), activity, forceUpdate);
	        result = parser.parseArticles(false);
	        // errCode stays 0 when a list came back; it is set only for a null result.
	        if(result == null)
	            errCode = parser.getErrorCode();
    	}else{
    		// bail out
    		try{
				// cancel this task thread 
				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = null;
    	}
        return result;
    }

    protected void onPostExecute(List<Article> result)
    {
    	if(mainContext.getActivity() != null && mainContext.getActivity().getApplication() != null){
    		mainContext.updateContent(result, errCode);
    	}
        if (activity != null && ((ActionBarActivity) activity).isLoading) {
            ((ActionBarActivity) activity).toggleLoading();
        }
    }

    @Override
    protected void onCancelled()
    {
        if (activity != null && ((ActionBarActivity) activity).isLoading) {
            ((ActionBarActivity) activity).toggleLoading();
        }
    }
}
