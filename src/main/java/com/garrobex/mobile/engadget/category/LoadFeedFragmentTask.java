/*
 * Loads the topic categories for a CategoryFragmentView in the background and delivers them to one
 * of two fragment methods, chosen by orientation. onPreExecute turns the host activity's loading
 * indicator on, and onPostExecute or onCancelled turn it off, each only if its current state calls
 * for it. If the fragment has lost its activity or application, doInBackground cancels the task
 * and returns null, and onPostExecute skips delivery.
 */
package com.garrobex.mobile.engadget.category;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Category;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import java.util.List;

class LoadFeedFragmentTask extends AsyncTask<String, Void, List<Category>>
{
    CategoryFragmentView          mainContext;
    ProgressDialog  dialog;
    int             errCode ;
    boolean forceUpdate;
    Context activity;

    public LoadFeedFragmentTask(CategoryFragmentView context, boolean forceUpdate)
    {
        mainContext = context;
        this.forceUpdate = forceUpdate;
        activity = context.getActivity();
    }

    @Override
    protected void onPreExecute()
    {
        if (activity != null && !((ActionBarActivity) activity).isLoading)
            ((ActionBarActivity) activity).toggleLoading();
    }

    protected List<Category> doInBackground(String... urls)
    {
    	List<Category> result;
    	if(mainContext.getActivity() != null && mainContext.getActivity().getApplication() != null){
	        FeedParser parser = new EngadgetFeedParser(urls[0], (Engadget) ((Activity) activity).getApplication(), activity, forceUpdate);
	        result = parser.parseTopics();
	        // errCode stays 0 when parsing produced a list.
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

    protected void onPostExecute(List<Category> result)
    {
    	if(mainContext.getActivity() != null && mainContext.getActivity().getApplication() != null){
            // In landscape the list goes to updateTopics together with the force-update flag.
            // Otherwise it goes to updateSpinnerTopics, without the flag.
            if (mainContext.isLandscape) {
                mainContext.updateTopics(result, errCode, forceUpdate);
            } else {
                mainContext.updateSpinnerTopics(result, errCode);
            }            
    	}
        if (activity != null && ((ActionBarActivity) activity).isLoading)
            ((ActionBarActivity) activity).toggleLoading();
    }

    @Override
    protected void onCancelled()
    {
        if (activity != null && ((ActionBarActivity) activity).isLoading)
            ((ActionBarActivity) activity).toggleLoading();
    }
}
