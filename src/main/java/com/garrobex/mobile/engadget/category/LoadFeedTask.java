/*
 * Loads the topic categories for a CategoryView behind a modal progress dialog and hands them to
 * updateContent. The refresh flag, which CategoryView sets from network availability, is passed on
 * to the parser. After delivery the dialog is dismissed and a page view is counted for the
 * topics_tab_list ad identifier.
 */
package com.garrobex.mobile.engadget.category;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Category;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;

import java.util.List;

class LoadFeedTask extends AsyncTask<String, Void, List<Category>>
{
    CategoryView          mainContext;
    ProgressDialog  dialog;
    int             errCode ;
    boolean mRefresh;

    public LoadFeedTask(CategoryView context, boolean refresh)
    {
        mainContext = context;
        mRefresh = refresh; //Refresh flag
    }

    @Override
    protected void onPreExecute()
    {
        dialog = ProgressDialog.show(mainContext, "", "Loading. Please wait...");
    }

    protected List<Category> doInBackground(String... urls)
    {
        FeedParser parser = new EngadgetFeedParser(urls[0], (Engadget)mainContext.getApplication(), mainContext, mRefresh);
        List<Category> result = parser.parseTopics();
        // errCode remains 0 whenever a list is returned, which updateContent treats as success.
        if(result == null)
            errCode = parser.getErrorCode() ;
        return result;
    }

    /**
     * The ad page view is counted after every load, whether updateContent showed categories or a
     * failure toast.
     */
    protected void onPostExecute(List<Category> result)
    {
        mainContext.updateContent(result, errCode);
        try {
            dialog.dismiss() ;
        } catch (IllegalArgumentException e) {
            // The dialog's window went away with the activity that showed it.
        }
        // show bottom ads
        AdFactory.INSTANCE.get("topics_tab_list").pageView();
    }
}
