/*
 * Fills the daydream with recent articles and opens one when it is tapped. Starting the dream
 * launches a background task that downloads and parses the feed and turns each usable article into
 * an ArticleDaydreamObject. The task passes the list, with any caught exception, back to the base
 * class on the UI thread. Each view's tag carries its article, and the click listener logs the
 * post id, opens the link in a browser and ends the dream.
 */
package com.garrobex.mobile.engadget.daydream;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.garrobex.mobile.core.daydream.AolDaydream;
import com.garrobex.mobile.core.daydream.DaydreamObject;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.model.Article;
import com.garrobex.mobile.engadget.parse.ArticleFeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class EngadgetDaydream extends AolDaydream {

	@Override
	public void onDreamingStarted() {
		
		super.onDreamingStarted();
		
		// begin background tasks to load daydream objects
	    new FetchArticlesTask().execute("http://www.engadget.com/iphone_rss.xml");

	    // log a launched event
	    MetricHelper.trackEvent("EVENT: DaydreamLaunched");
	}
	
	@Override
	public View.OnClickListener getClickListener() {

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View view) {

				Object tag = view.getTag();

				// Views whose tag is null or of another type are ignored.
				if (tag instanceof ArticleDaydreamObject) {
					ArticleDaydreamObject item = (ArticleDaydreamObject) tag;

					String articleLink = item.getWebLink();

					// Log an article clicked event
					MetricHelper.trackEvent("EVENT: DaydreamArticleClicked", Integer.toString(item.getPostId()));
					
					// open the selected article in the default browser
					Intent preferenceIntent = new Intent(Intent.ACTION_VIEW);
					preferenceIntent.setData(Uri.parse(articleLink));
					// The new-task flag is needed because the dream starts the activity from a
					// non-Activity context.
					preferenceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
					
					// the activity is only launched on API level 17 and above
					if (Build.VERSION.SDK_INT >= 17) {
						EngadgetDaydream.this.startActivity(preferenceIntent);

						// finish the daydream
						EngadgetDaydream.this.finish();						
					}
				}
			}
		};

		return listener;
	}
	
	@Override
	public int getDaydreamIcon() {

		return R.drawable.ic_logo;
	}
	
	public class FetchArticlesTask extends AsyncTask<String, Void, List<DaydreamObject>> {

	    /**
	     * Written on the background thread and read in the UI-thread callbacks; it stays null
	     * after a successful fetch.
	     */
	    private Exception exception;

	    
	    @Override
	    protected List<DaydreamObject> doInBackground(String... url) {
	    	InputStream myInput = null;
	    	// Stays null if the URL, the connection or the parse fails before the list is created,
	    	// so the callback gets a null list along with the exception.
	    	List<DaydreamObject> articleItems = null;
	    	
			try {
				URL url1 = new URL(url[0]);
				myInput = url1.openConnection().getInputStream();

				ArticleFeedParser parser = new ArticleFeedParser(false);
				List<Article> articles = parser.parse(myInput);
				articleItems = new ArrayList<DaydreamObject>(articles.size());
				
				for (Article a : articles) {
					String title = a.getTitle();
					String imageStr = a.getMainImageUrl();
					String linkStr = a.getLinkString();
					// Skips articles with an empty title, main image URL or link; a null value
					// does not count as empty here.
					if (!"".equals(title) && !"".equals(imageStr) && !"".equals(linkStr)) {
						// The large thumbnail, not the main image URL, becomes the displayed
						// image.
						articleItems.add(new ArticleDaydreamObject(a.getTitle(), a.getLargeThumbnail(), a.getLinkString(), a.getPostId()));
					}
				}
			}
			catch (MalformedURLException e) {
				exception = e;
			}
			catch (IOException e) {
				exception = e;
			}
			catch (XmlPullParserException e) {
				exception = e;
			}
			finally {
				if (myInput != null) {
					try {
						myInput.close();
					} catch (Exception e) {
						// ignore errors while closing the stream
					}						
				}
			}
	    	
	    	return articleItems;
	    }

	    
	    @Override
	    protected void onPostExecute(List<DaydreamObject> result) {
	    	EngadgetDaydream.this.onLoadDayDreamObjectsComplete(result, exception);
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	// A cancelled fetch reports no articles.
	    	EngadgetDaydream.this.onLoadDayDreamObjectsComplete(null, exception);
	    }
	}
}
