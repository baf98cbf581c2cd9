/*
 * Fetches search results for the phone search screen. A progress dialog is shown on the UI thread
 * and the feed named by the first execute argument is parsed in the background.
 * SearchArticle.updateContent then receives the article list, or null plus the parser's error
 * code, before the dialog is closed.
 */
package com.garrobex.mobile.engadget.searchengine;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;

import java.util.List;

class LoadSrchArticleTask extends AsyncTask<String, Void, List<Article>> {
    SearchArticle mainContext;
    /**
     * Left at 0 when articles parse and set only on a null result. It is written in doInBackground
     * and read in onPostExecute, which AsyncTask orders.
     */
    int errCode;
    
    ProgressDialog dialog;
    boolean mRefresh;
    public LoadSrchArticleTask(SearchArticle context,boolean refresh) {
        mainContext = context;
        mRefresh = refresh;
    }
   
    protected void onPreExecute(){
        dialog = ProgressDialog.show(mainContext, "", "Loading. Please wait...");
       }

    @Override
    protected List<Article> doInBackground(String... params) {
    	FeedParser parser = new EngadgetFeedParser(params[0], (Engadget)mainContext.getApplication(),mainContext,mRefresh);
    	List<Article> result = parser.parseArticles(false);
    	if (result == null) errCode = parser.getErrorCode();
        return result;
    }
    
    @Override
    protected void onPostExecute(List<Article> result){
    	mainContext.updateContent(result,errCode);
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The dialog's window went away with the activity that showed it.
        }
    }
}
