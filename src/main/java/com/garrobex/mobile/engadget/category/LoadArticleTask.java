/*
 * Loads the article list for an ArticleListView while a modal progress dialog is shown. The parser
 * runs in doInBackground with the refresh flag from the constructor. onPostExecute hands the list
 * and the error code to updateContent and then dismisses the dialog.
 */
package com.garrobex.mobile.engadget.category;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;

import java.util.List;

class LoadArticleTask extends AsyncTask<String, Void, List<Article>>
{
    ArticleListView          mainContext;
    ProgressDialog  dialog;
    int             errCode ;
    boolean mRefresh;

    public LoadArticleTask(ArticleListView context, boolean refresh)
    {
        mainContext = context;
        mRefresh = refresh; //Do we need to refresh the content
    }

    @Override
    protected void onPreExecute()
    {
        // code runs on UI thread 
        dialog = ProgressDialog.show(mainContext, "",
                "Loading. Please wait...");
    }

    protected List<Article> doInBackground(String... urls)
    {
        FeedParser parser = new EngadgetFeedParser(urls[0], (Engadget)mainContext.getApplication(), mainContext, mRefresh);
        List<Article> result = parser.parseArticles(false);
        // errCode keeps its default of 0 unless parsing returned null.
        if(result == null)
            errCode = parser.getErrorCode() ;
        return result;
    }

    protected void onPostExecute(List<Article> result)
    {
        mainContext.updateContent(result, errCode);
        // Content is updated before the dialog is dismissed, so a failed dismiss cannot keep the
        // results from reaching the screen.
        try {
            dialog.dismiss(); //Dismiss the loading animation
        } catch (IllegalArgumentException e) {
            // The dialog's window went away with the activity that showed it.
        }
    }
}
