/*
 * Schedules syncs for the articles provider authority and, when a sync runs, fetches remote feeds
 * and writes them into the article, media and slideshow tables. The static request methods check
 * connectivity first and either broadcast a connection error carrying the request extras or hand a
 * bundle to ContentResolver. performSync reads those extras, picks a nav item and a page offset,
 * and routes by the nav item's id to one of four update methods, each of which collects
 * ContentProviderOperations into one list and applies it with a single applyBatch call.
 * addOrUpdateArticles decides insert or update per guid and chains media and slideshow inserts to
 * each article through back references. Static fields hold state shared across calls: the last
 * manually requested nav item, the newest publish date seen for latest articles, and the articles
 * found by checkForNewPosts, while pageIndices keeps paging offsets per instance.
 */
package com.garrobex.mobile.engadget.contentsyncadapter;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.api.EngadgetShowFeedItem;
import com.garrobex.mobile.engadget.api.EngadgetShowFeedRequester;
import com.garrobex.mobile.engadget.api.VideoItem;
import com.garrobex.mobile.engadget.contenthub.ArticleItem;
import com.garrobex.mobile.engadget.contenthub.ContenthubFeedRequester;
import com.garrobex.mobile.engadget.contenthub.FeedItem;
import com.garrobex.mobile.engadget.contenthub.MediaItem;
import com.garrobex.mobile.engadget.contenthub.SlideItem;
import com.garrobex.mobile.engadget.contenthub.SlideshowItem;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentprovider.MediaTableColumns;
import com.garrobex.mobile.engadget.contentprovider.SlideshowTableColumns;
import com.garrobex.mobile.engadget.gravity.RecommendedFeedItem;
import com.garrobex.mobile.engadget.gravity.RecommendedFeedRequester;
import com.garrobex.mobile.engadget.livefyre.LiveFyreCommentsCount;
import com.garrobex.mobile.engadget.livefyre.LiveFyreCommentsCountParser;
import com.garrobex.mobile.engadget.livefyre.MostPopularFeedItem;
import com.garrobex.mobile.engadget.livefyre.MostPopularFeedRequester;
import com.garrobex.mobile.engadget.parse.TopStoriesFeedParser;
import com.garrobex.mobile.engadget.ui.EngadgetActivity;
import com.garrobex.mobile.engadget.ui.cards.CardType;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;
import com.garrobex.mobile.engadget.ui.navigation.NavigationMenuItem;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncHelper {
	
	private static final String TAG = "Engadget - SyncHelper";
	
	/**
	 * Supplies the content resolver and shared preferences for the instance methods; the static
	 * methods use the application context instead.
	 */
	private Context mContext;
	/**
	 * This separates the sids values in an article's sids column. It is also used to split and
	 * rejoin sids in removeOldEngadgetFeeds.
	 */
	private static final String strSeparator = "__,__";
	
	/**
	 * Static, so it is shared by every SyncHelper and caller; requestManualSync compares against
	 * it to let a request for a different nav item through while another sync is active or
	 * pending, then overwrites it.
	 */
	private static int activeNavItemId = EditionsUtil.getHomeNavItem().getId(); //nav item of the latest requested manual sync
	
	/**
	 * Highest recorded publish date plus 1000, in whatever unit getPubDateUnix returns;
	 * newArticleContentValues raises it only for articles written with isLatest set, and
	 * checkForNewPosts asks for articles since this value, passing 0 until such an article has
	 * been written.
	 */
	private static long newestDate = 0;
	/**
	 * Result slot of checkForNewPosts: reset to null at each call and left holding the fetched
	 * items, which may be an empty array.
	 */
	private static ArticleItem[] newArticles = null;
	/**
	 * Page size passed to getArticles by updateOther; the stored offset still advances by the
	 * number of items actually returned, not by this value.
	 */
	private static final int MAX_ARTICLES_PER_REQUEST = 25;
	/**
	 * Per nav item id, the offset of the next page to fetch; it lives on this instance, so offsets
	 * survive between performSync calls only while the same SyncHelper is reused, and a clear
	 * request removes the entry so paging restarts at 0.
	 */
	private Map<Integer, Integer> pageIndices = new HashMap<Integer, Integer>();
	
	public SyncHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Queues an expedited manual sync for navItem, putting its id under nav_item_ID so performSync
	 * knows what to refresh. When offline nothing is queued and the same bundle goes out as the
	 * error broadcast's extras. When online a request is made if no sync for the authority is
	 * active or pending, or if navItem differs from the last manually requested one; switching
	 * items therefore queues a new sync even while one runs, whereas repeating the same item while
	 * a sync is pending is dropped.
	 */
	public static void requestManualSync(Account mChosenAccount, NavigationMenuItem navItem) {
		Logger.d(TAG, "requestManualSync called");
		
		Bundle b = new Bundle();
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		b.putInt("nav_item_ID", navItem.getId());
		
		if(!isOnline()) {
			sendConnectionErrorBroadcast(b);
		} else if (!isSyncInProgress(mChosenAccount, "com.garrobex.mobile.engadget.articles.provider") || (navItem != null && navItem.getId() != activeNavItemId)) {
			activeNavItemId = navItem.getId();
			ContentResolver.requestSync(mChosenAccount, "com.garrobex.mobile.engadget.articles.provider", b);
		}
	}
	
	/**
	 * Queues an expedited manual sync with clear set but no nav_item_ID, so performSync falls back
	 * to the currently selected nav item and restarts its paging; unlike requestManualSync it
	 * makes no check for a running sync.
	 */
	public static void requestInitialSync(Account mChosenAccount) {
		Logger.d(TAG, "requestInitialSync called");

		Bundle b = new Bundle();
		b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		b.putBoolean("clear", true);
		
		if(!isOnline()) {
			sendConnectionErrorBroadcast(b);
		} else {
			ContentResolver.requestSync(mChosenAccount, "com.garrobex.mobile.engadget.articles.provider", b);
		}
	}
	
	/**
	 * Registers a periodic sync with the bundle from getPeriodicSyncBundle; pollFrequency is
	 * passed straight through, and ContentResolver reads it as seconds.
	 */
	public static void addPeriodicSync(Account mChosenAccount, long pollFrequency) {
		Logger.d(TAG, "addPeriodicSync called");

		Bundle b = getPeriodicSyncBundle();
		ContentResolver.addPeriodicSync(mChosenAccount, "com.garrobex.mobile.engadget.articles.provider", b, pollFrequency);
	}
	
	/**
	 * Android matches periodic syncs by account, authority and extras, so removal rebuilds the
	 * identical bundle; changing getPeriodicSyncBundle would leave syncs registered with the old
	 * bundle in place.
	 */
	public static void removePeriodicSync(Account mChosenAccount) {
		Bundle b = getPeriodicSyncBundle();
		ContentResolver.removePeriodicSync(mChosenAccount, "com.garrobex.mobile.engadget.articles.provider", b);
	}
	/**
	 * Periodic syncs always target the home nav item with clear set, so each run restarts that
	 * item's paging from offset 0.
	 */
	private static Bundle getPeriodicSyncBundle() {
		Bundle b = new Bundle();
		b.putBoolean("clear", true);
		b.putInt("nav_item_ID", EditionsUtil.getHomeNavItem().getId());
		return b;
	}
	
	/**
	 * Re-requests a sync with the caller's extras unchanged, for example the bundle a connection
	 * error broadcast carried; unlike requestManualSync it skips the in-progress check.
	 */
	public static void retrySync(Account mChosenAccount, Bundle extras) {
		if(!isOnline()) {
			sendConnectionErrorBroadcast(extras);
		} else {
			Bundle b = extras;
			ContentResolver.requestSync(mChosenAccount, "com.garrobex.mobile.engadget.articles.provider", b);
		}
	}
	
	/**
	 * Asks for articles of navItem's sid published since newestDate and returns true when at least
	 * one comes back, leaving the items in the static newArticles. A null feed, null channel or
	 * empty item list returns false; an IOException from the request propagates to the caller.
	 */
	public static boolean checkForNewPosts(NavigationMenuItem navItem) throws IOException {
		boolean newPostsAvailable = false;
		newArticles = null;
		
		FeedItem feed = ContenthubFeedRequester.getArticlesSince(navItem.getSid(), newestDate);

		if(feed != null && feed.getChannel() != null) {
			 newArticles = feed.getChannel().getItem();
			 if(newArticles != null && newArticles.length > 0) {
				 newPostsAvailable = true;
			 }
		}
		
		return newPostsAvailable;
	}
	
	/**
	 * Empties the article, media and slideshow tables at once rather than through a batch, then
	 * queues an initial sync with clear set to refill them for the application's sync account.
	 */
	public static void clearData(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		cr.delete(ArticleTableColumns.CONTENT_URI, null, null);
		cr.delete(MediaTableColumns.CONTENT_URI, null, null);
		cr.delete(SlideshowTableColumns.CONTENT_URI, null, null);
		
		SyncHelper.requestInitialSync(EngadgetApplication.getSyncAccount());
	}
	
	/**
	 * True while a sync for the account and authority is running or still waiting in the queue.
	 */
	public static boolean isSyncInProgress(Account mChosenAccount, String authority) {
		return ContentResolver.isSyncActive(mChosenAccount, authority) 
			|| ContentResolver.isSyncPending(mChosenAccount, authority);
	}
	
	/**
	 * Runs one sync for the request extras. When offline it only broadcasts the connection error
	 * with those extras. Otherwise it resolves the nav item, taking it from nav_item_ID when
	 * present and else from the item the activity currently has selected, and sends the completion
	 * broadcast after the chosen update method unless an IOException escapes it.
	 */
	public void performSync(SyncResult syncResult, Bundle extras) throws IOException {
		
		if(!isOnline()) {
			sendConnectionErrorBroadcast(extras);
		} else {
			boolean clearData = false;
			NavigationMenuItem navItem = EngadgetActivity.curentSelectedNavItem;
			int navItemId = navItem.getId();
			
			// Extras may be null; missing keys keep the defaults of no clearing and the activity's
			// current item.
			if(extras != null) {
				if(extras.containsKey("clear")) {
					clearData = extras.getBoolean("clear");
				}
				if(extras.containsKey("nav_item_ID")) {
					navItemId = extras.getInt("nav_item_ID");
					navItem = EditionsUtil.findNavItem(navItemId);
				}
			}
			
			// Dropping the stored offset makes the fetch below start again at offset 0, and the
			// clear flag also lets updateOther prune articles older than that first page.
			if(clearData) {
				pageIndices.remove(navItemId);
			}
			
			int pageIndex = 0;
			if(pageIndices.containsKey(navItemId)) {
				pageIndex = pageIndices.get(navItemId);
			}
			
			final ContentResolver cr = mContext.getContentResolver();
			
			// Ids 0 and 7 go to updateOther with feedType 0 and 1 so top stories are added too;
			// ids 1, 6 and 8 go to dedicated feeds that take no page offset or clear flag; every
			// other id is paged through updateOther with feedType -1.
			switch(navItemId) {
	
				case 0: {
					updateOther(cr, navItem, pageIndex, clearData, 0);
					break;
				}
				case 1: {
					updateMostPopular(cr, navItem.getSid());
					break;
				}
				case 6: {
					updateEngadgetShow(cr, navItem.getSid());
					break;
				}
				case 7: {
					updateOther(cr, navItem, pageIndex, clearData, 1);
					break;
				}
				case 8: {
					updateRecommended(cr, navItem.getSid());
					break;
				}
				default: {
					updateOther(cr, navItem, pageIndex, clearData, -1);
					break;
				}
			}

			// Failures caught inside the update methods, such as a rejected batch, still reach
			// this broadcast.
			sendSyncCompletedBroadcast();
		}
    }

	/**
	 * Fetches one page for navItem's sid at pageIndex, stores the advanced offset, and builds a
	 * single batch: the page's articles first, then for feedType 0 or 1 the top-story rankings,
	 * then on a clear the removal of older rows. The timing logs report elapsed time since t_start
	 * at each stage.
	 */
	private void updateOther(final ContentResolver cr, final NavigationMenuItem navItem, int pageIndex, boolean clearData, int feedType) throws IOException {
		long t_start = System.currentTimeMillis();
		Logger.d(TAG,"Sync start: "+ t_start);
		
		FeedItem feed = ContenthubFeedRequester.getArticles(navItem.getSid(), pageIndex, MAX_ARTICLES_PER_REQUEST);
		long t_difference = System.currentTimeMillis() - t_start;
		Logger.d(TAG,"Sync - getArticles: "+ t_difference);
		
		if(feed != null && feed.getChannel() != null) {
			
			// The offset moves by what was returned: offset 25 with 10 items gives 35, while an
			// empty or null item list keeps 25. The offset is stored even when nothing came back.
			int articlesCount = feed.getChannel().getItem() != null ? feed.getChannel().getItem().length : 0;
			if(articlesCount > 0) {
				pageIndex += articlesCount;
			}
			pageIndices.put(navItem.getId(), pageIndex);
			
			List<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			final ArticleItem[] articleItems = feed.getChannel().getItem();
			// For the home item the page's articles are written with islatest set and can raise
			// newestDate.
			final boolean isHome = (navItem.getId() == EditionsUtil.getHomeNavItem().getId()) ? true : false;
			
			// Stays -1 when the page is empty or the last date fails to parse, which turns off the
			// removal step below.
			long minDate = -1;
			
			//first add all the articles from the current page to the provider
			if(articleItems != null) {
				addOrUpdateArticles(operations, feed.getChannel().getItem(), navItem.getSid(), isHome, 0);
				t_difference = System.currentTimeMillis() - t_start;
				Logger.d(TAG,"Sync - pushEngadgetFeedsToProvider: "+ t_difference);
				
				if(articleItems.length > 0) {
					try {
						// The last item of the page sets the cut-off date for the pruning step.
						minDate = articleItems[articleItems.length - 1].getPubDateUnix();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			
			if(feedType == 0 || feedType == 1) { //home and top story editions also get the top stories
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				// feedType doubles as the edition passed to the top stories parser.
				int editionToUse = feedType;
				
				if(editionToUse == -1) { //edition not set - use the saved preference for the edition
					editionToUse = Integer.parseInt(prefs.getString(mContext.getString(R.string.prefEditionAtStartKey), mContext.getString(R.string.prefEditionAtStartDefault)));
				} 
				updateTopStories(operations, cr, navItem.getSid(), editionToUse);
				
				t_difference = System.currentTimeMillis() - t_start;
				Logger.d(TAG,"Sync - updateTopStories: "+ t_difference);
			}
			
			// The pruning step deletes rows and clears islatest at once, before this batch runs,
			// while its sid edits join the batch.
			if(clearData && minDate >= 0) { //on a refresh drop the articles older than the last one of this page
				removeOldEngadgetFeeds(operations, cr, navItem, minDate);
				t_difference = System.currentTimeMillis() - t_start;
				Logger.d(TAG,"Sync - removeOldEngadgetFeeds: "+ t_difference);
			}
			
			try {
				// The cast holds because operations is built as an ArrayList above. Failures are
				// printed and swallowed, so the stored page offset has already advanced even if
				// nothing was written.
				cr.applyBatch("com.garrobex.mobile.engadget.articles.provider", (ArrayList<ContentProviderOperation>) operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}

			t_difference = System.currentTimeMillis() - t_start;
			Logger.d(TAG,"Sync - applyBatch: "+ t_difference);
		}
	}
	
	/**
	 * Whatever bundle the caller passes travels with the intent, so a receiver holds the request
	 * that could not run.
	 */
	static void sendConnectionErrorBroadcast(Bundle b) {
    	Intent i = new Intent("BROADCAST_SYNC_CONNECTION_ERROR");
		i.putExtras(b);
    	EngadgetApplication.getAppContext().sendBroadcast(i);
    }
	
	static void sendSyncCompletedBroadcast() {
    	Intent i = new Intent("com.garrobex.mobile.engadget.appwidget.SYNC_COMPLETED");
		i.setPackage(EngadgetApplication.getAppContext().getPackageName()); // reaches the widget's manifest receiver (API 26+)
		i.putExtras(new Bundle());
    	EngadgetApplication.getAppContext().sendBroadcast(i);
    }
    
    /**
     * Takes the first page of videos and inserts in one batch an article, with thumbnail and video
     * media rows, for each video whose player URL is not yet stored as a guid; videos already
     * stored are left untouched.
     */
    private void updateEngadgetShow(final ContentResolver cr, String feedSid) throws IOException {
		EngadgetShowFeedItem feed = EngadgetShowFeedRequester.getVideos(mContext, 1); //first page only
		
		if(feed != null && feed.getItems() != null) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			final VideoItem[] videoItems = feed.getItems();
			
			add5minVideoArticle(operations, videoItems, feedSid);
			
			try {
				cr.applyBatch("com.garrobex.mobile.engadget.articles.provider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * Maps a video onto article columns; the player URL serves as both url and guid, which is the
	 * key the video insert step uses to detect videos already stored.
	 */
	private static ContentValues new5minVideoContentValues(VideoItem video) {
		ContentValues values = new ContentValues();
		values.put("title", video.getTitle());
		values.put("byline", video.getVideoOwner());
		values.put("category", "video");
		try {
			values.put("published_unix", Long.valueOf(video.getPubDateUnix()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		values.put("url", video.getPlayer().getUrl());
		values.put("guid", video.getPlayer().getUrl());
		
    	// Concatenating with an empty string turns null keywords into the text null; the show tag
    	// from the literal is prepended unless already present, so keywords phones become that
    	// tag, a comma and phones.
    	String tags = "" + video.getKeywords();
    	if(!tags.contains("engadget show")) {
    		tags = "engadget show, " + tags;
    	}
    	
    	values.put("tags", tags);
		// The body starts with an empty anchor carrying the video id in data-ch-video-id, followed
		// by the description.
		values.put("body", "<a data-ch-video-id=\""+ video.getId() +"\"></a>"+ video.getDescription());
		// Every .jpg in the image URL is rewritten, so thumb.jpg becomes thumb_640_480.jpg; the
		// thumbnail media row applies the same rewrite.
		final String image = video.getImage().replace(".jpg", "_640_480.jpg");
		values.put("main_image_url", image);
		
		return values;
	}
	
	/**
	 * Thumbnail media row for a new video article: dc_identifier is the fixed string 0, unlike the
	 * video row which uses the video id, and no media_medium is set.
	 */
	private static ContentValues createThumbnailContentValues(VideoItem mostRecentVideo) {
    	ContentValues mediavalues = new ContentValues();
        
        mediavalues.put("title", mostRecentVideo.getTitle());
        final String image = mostRecentVideo.getImage().replace(".jpg", "_640_480.jpg");
        mediavalues.put("url", image);
        mediavalues.put("dc_identifier", "0");
        mediavalues.put("description", mostRecentVideo.getDescription());
    	
    	return mediavalues;
    }
	
	/**
	 * Video media row: url built from the video id through UtilityMethods, dc_identifier the id as
	 * a number, and media_medium video.
	 */
	private static ContentValues createVideoContentValues(VideoItem mostRecentVideo) {
    	ContentValues mediavalues = new ContentValues();
        
        mediavalues.put("title", mostRecentVideo.getTitle());
        mediavalues.put("url", UtilityMethods.createAolOnVideoEmbedUrl(mostRecentVideo.getId() + ""));
        mediavalues.put("dc_identifier", Long.valueOf(mostRecentVideo.getId()));
        mediavalues.put("media_medium", "video");
        mediavalues.put("description", mostRecentVideo.getDescription());
    	
    	return mediavalues;
    }
    
	/**
	 * Adds to the caller's batch without applying it: a reset of every nonzero featured value,
	 * inserts or updates for the top-story articles, and then one ranking update per guid. Because
	 * the reset precedes the rankings in the same batch, rows that left the top stories end with
	 * featured 0. Nothing is added when the guid list is null or empty, so earlier rankings then
	 * stay.
	 */
	private void updateTopStories(List<ContentProviderOperation> operations, ContentResolver cr, final String feedSid, int editionType) throws IOException {
		long t_start = System.currentTimeMillis();
		Logger.d(TAG,"updateTopStories start: "+ t_start);
		
		List<String> guids = TopStoriesFeedParser.getTopStoriesGuids(editionType); //retrieve the top stories' guids so we can later update them in the provider
		long t_difference = System.currentTimeMillis() - t_start;
		Logger.d(TAG,"updateTopStories guids: "+ t_difference);
		
		if(guids != null && !guids.isEmpty()) {
			
			//first - reset all featured to 0
			ContentValues contentValues = new ContentValues();
			contentValues.put("featured", 0);
			String where = "featured <> ?";
			String[] whereArgs = new String[]{"0"};
			
			addOperation(operations, ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withValues(contentValues).withSelection(where, whereArgs).build());
			
			t_difference = System.currentTimeMillis() - t_start;
			Logger.d(TAG,"updateTopStories CH start: "+ t_difference);
			
			//second - get the top stories' articles
			FeedItem feed = ContenthubFeedRequester.getArticles(guids.toArray(new String[0])); //update/get new items if they have been modified for all the found top stories 
			
			t_difference = System.currentTimeMillis() - t_start;
			Logger.d(TAG,"updateTopStories CH end: "+ t_difference);
			
			if(feed != null && feed.getChannel() != null) {
				final ArticleItem[] articleItems = feed.getChannel().getItem();
				if(articleItems != null && articleItems.length > 0) {
					// Passing isLatest false keeps top stories from raising newestDate or being
					// flagged as latest.
					addOrUpdateArticles(operations, articleItems, feedSid, false, 0);
				}
			}
			
			//third - update the rankings accordingly
			for(int i = guids.size()-1; i >= 0; i--) { //reverse loop through top stories as they are ordered with 1st being position 0
				// Example: guids g1, g2, g3 give featured 3 to g3, 2 to g2 and 1 to g1; a guid
				// with no stored row updates nothing.
				final String url = guids.get(i);
				
				where = "guid LIKE ?";
				whereArgs = new String[]{url};
				
				ContentValues rankValues = new ContentValues();
				rankValues.put("featured", i+1); //1st has i=0 but featured has to start at 1
				
				addOperation(operations, ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withValues(rankValues).withSelection(where, whereArgs).build());
			}
			
			t_difference = System.currentTimeMillis() - t_start;
			Logger.d(TAG,"updateTopStories pushEngadgetFeedsToProvider: "+ t_difference);
		}
	}

	/**
	 * Same three-step batch as the top stories but on heat: set every positive heat to 0.0, insert
	 * or update the listed articles, then set each url's heat from the feed. A null or empty feed
	 * leaves the table unchanged.
	 */
	private void updateMostPopular(final ContentResolver cr, final String feedSid) throws IOException {
		final MostPopularFeedItem mpFeed = MostPopularFeedRequester.getFeed(mContext);
		
		if(mpFeed != null && mpFeed.getData() != null && mpFeed.getData().length > 0) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			String where = "heat > ?";
			String[] whereArgs = new String[]{"0"};
			addOperation(operations, ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withSelection(where, whereArgs).withValue("heat", 0D).build());
			
			//second - get the articles
			final ArrayList<String> guids = new ArrayList<String>(mpFeed.getData().length);
			// The feed's urls serve as guids both for the article request and for the heat updates
			// below.
			for(MostPopularFeedItem.DataItem data : mpFeed.getData()) {
				guids.add(data.getUrl());
			}
			FeedItem feed = ContenthubFeedRequester.getArticles(guids.toArray(new String[0]));
			if(feed != null && feed.getChannel() != null) {
				final ArticleItem[] articleItems = feed.getChannel().getItem();
				if(articleItems != null && articleItems.length > 0) {
					addOrUpdateArticles(operations, articleItems, feedSid, false, 0);
				}
			}
			
			//third - set the most popular stuff
			for(MostPopularFeedItem.DataItem data : mpFeed.getData()) {
				String guid = data.getUrl();
				
				String clause = "guid LIKE ?";
				String[] args = new String[]{guid};
				
				addOperation(operations, ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withSelection(clause, args).withValue("heat", data.getHeat()).build());
			}
			
			try {
				cr.applyBatch("com.garrobex.mobile.engadget.articles.provider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears every recommended flag and then flags each payload target url, all in one batch. The
	 * flags touch only rows already stored, since this method inserts no articles.
	 */
	private void updateRecommended(final ContentResolver cr, final String feedSid) throws IOException {
		final RecommendedFeedItem recFeed = RecommendedFeedRequester.getFeed(mContext);
		
		if(recFeed != null && recFeed.getPayload() != null && recFeed.getPayload().length > 0) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			String where = "isrecommended = ?";
			String[] whereArgs = new String[]{"1"};
			addOperation(operations, ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withSelection(where, whereArgs).withValue("isrecommended", "0").build());
			boolean sendAnalytics = false;
			for(RecommendedFeedItem.PayloadItem data : recFeed.getPayload()) {
				where = "guid = ?";
				whereArgs = new String[]{data.getTargetUrl()};
				// Queried at once, before the batch runs: if any target is already stored, the
				// impression callback from the feed's meta is called once after the loop. The
				// cursor is closed right away because only its count matters.
				Cursor c = cr.query(ArticleTableColumns.CONTENT_URI, new String[]{"guid"}, where, whereArgs, null);
				if(c != null && c.getCount() > 0)
					sendAnalytics = true;
				if(c != null)
					c.close();
				// Queued after the reset in the same batch, so a target that stays recommended
				// ends up flagged.
				addOperation(operations, ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withSelection("guid LIKE ?", new String[]{data.getTargetUrl()}).withValue("isrecommended", "1").build());
			}
			if(sendAnalytics) {
				if(recFeed.getMeta() != null) {
					RecommendedFeedRequester.impressionViewed(recFeed.getMeta().getImpressionViewedCallback());
				}
			} 
			
			try {
				cr.applyBatch("com.garrobex.mobile.engadget.articles.provider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads postid for the rows matching where, whereArgs and sortOrder from cursor position
	 * startIndex through endIndex, asks the comment count parser for their counts and writes each
	 * count to the rows with that postid in one batch. endIndex -1 means through the last row, and
	 * nothing happens when startIndex lies past the last row.
	 */
	public static void updateCommentsCounts(Context context, final String where, final String[] whereArgs, final String sortOrder, int startIndex, int endIndex) {
		final ContentResolver cr = context.getContentResolver();
		
		Cursor c = cr.query(ArticleTableColumns.CONTENT_URI, new String[]{"_id", "postid"}, where, whereArgs, sortOrder);
		try {
			if(c != null && c.moveToPosition(startIndex)) {
				final ArrayList<String> postIds = new ArrayList<String>(c.getCount());
				if(endIndex == -1) {
					endIndex = c.getCount(); //if no limit is set - use all of them
				}
				
				String postId;
				// Positions are inclusive: startIndex 0 and endIndex 2 collect rows 0, 1 and 2,
				// then stop when the cursor reaches position 3.
				do {
					postId = c.getString(c.getColumnIndexOrThrow("postid"));
					postIds.add(postId);
				} while(c.moveToNext() && c.getPosition() <= endIndex); //only do certain amount of feeds according to the input params
				
				// Up to three attempts, each IOException from the count request costing one; after
				// the third failure the method gives up silently. RemoteException and
				// OperationApplicationException end the attempts at once through the outer
				// catches.
				int RETRY_LIMIT = 3;
				
				while(RETRY_LIMIT > 0) {
					try {
						final List<LiveFyreCommentsCount> commentsCounts = LiveFyreCommentsCountParser.getLiveFyreCommentCounts(postIds.toArray(new String[0]));
						
						// A null result counts as success and ends the loop without writing.
						if(commentsCounts != null) {
							final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(commentsCounts.size());
							for(LiveFyreCommentsCount commentCount : commentsCounts) {
								final ContentProviderOperation op = ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI)
																.withValue("comment_count", commentCount.getLivefyreCommentsAmount())
																.withSelection("postid = ?", new String[]{commentCount.getPostId() + ""})
																.build();
								addOperation(operations, op);
							}
					
							cr.applyBatch("com.garrobex.mobile.engadget.articles.provider", operations);
						}
						break; //break out of the while loop
					} catch (IOException e) {
						RETRY_LIMIT--;
						continue;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after the retries give up.
			if(c != null)
				c.close();
		}
	}

	/**
	 * Reports true only when the mobile or the Wi-Fi network is connected, checked in that order;
	 * other network types are not checked, and any exception, such as a missing connectivity
	 * service, yields false.
	 */
	private static boolean isOnline() {
		boolean status = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) EngadgetApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		    if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
		        status= true;
		    } else {
		        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        if(netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
		            status= true;
		        }
		    } 
		} catch (Exception e) {
			e.printStackTrace();
			status= false;
		}

		return status;
	}
    
    /**
     * For each article, looks up its guid in the provider and queues either an insert or, when
     * warranted, an update, then queues media and slideshow inserts tied to that article. New
     * articles are linked by back reference to the insert's position in the batch; updated ones by
     * their stored _id. Lookups read the provider as it is now, so articles queued earlier in the
     * same batch are not seen. Nothing is added when the array is empty or operations is null.
     */
    private static void addOrUpdateArticles(List<ContentProviderOperation> operations, final ArticleItem[] articleItems, final String feedSid, boolean isLatest, long notification_time) {
    	ContentResolver cr = EngadgetApplication.getAppContext().getContentResolver();
		
    	if(articleItems.length > 0 && operations != null) {
	    	for (ArticleItem article : articleItems) {
	    		final String where = "guid = ?";
	        	final String[] whereArgs = new String[]{article.getGuid()};
	        	final Cursor c = cr.query(ArticleTableColumns.CONTENT_URI, new String[]{
	        			"_id", "title", "updated_unix", "sids"
	        	}, where, whereArgs, null);
	    		
	        	// Values are built before the path is known, so an update rewrites every column
	        	// newArticleContentValues sets, including islatest and notification_time when they
	        	// are present.
	        	ContentValues values = newArticleContentValues(article, isLatest, notification_time);
	        	ContentProviderOperation op = null;
	        	int backRef = -1;
	        	long updatedId = -1;
	        	
	        	try {
					if(c != null && c.moveToFirst()) {

						boolean isMod = false;
						try {
							long newModifiedDate = article.getModifiedDateUnix();
							long oldModifiedDate = c.getLong(c.getColumnIndexOrThrow("updated_unix"));
							
			    			//check if the article already has this sid in its sids
			    			
			    			String sids = null;
			    			
			    			if(feedSid != null && !feedSid.isEmpty()) { //only do this check if sid is provided
				    			// isMod starts true so a sid missing from the row forces an update
				    			// even when the modified date is unchanged.
				    			isMod = true;
				    			sids = c.getString(c.getColumnIndexOrThrow("sids"));
				    			if(sids != null && !sids.isEmpty()) { //if there are currently no sids - do not need to check - just update later
					    			// Example: stored a__,__b with feedSid c becomes
					    			// a__,__b__,__c; feedSid b leaves isMod false and sids out of
					    			// values, so the stored sids stay.
					    			String[] allSids = sids.split(strSeparator);
					    			
					    			for(String sid : allSids) {
					    				if(sid.equals(feedSid)) {
					    					isMod = false;
					    					break; //this sid is already there - no need to add it
					    				}
					    			}
					    			
					    			if(isMod) { //we do not need to mod it if the sid is already there even if the modification date is bigger
					    				sids = sids + strSeparator + feedSid;
					    				
					    				//the article gets the sid even if it has no other changes
					    				values.put("sids", sids);
					    			}
			    				} else {
			    					// Empty or null stored sids are replaced by feedSid alone.
			    					sids = feedSid;
			    					values.put("sids", sids);
			    				}
			    			}
			    			
			    			// Update only when the remote modified date is newer or a sid was
			    			// added; otherwise op stays null and no media is queued. With an empty
			    			// feedSid only the date decides and values carries no sids, so the
			    			// stored sids are kept.
			    			if(newModifiedDate > oldModifiedDate || isMod) {
				    			updatedId = c.getLong(c.getColumnIndexOrThrow("_id"));				    			
				    			op = ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withValues(values).withSelection(where, whereArgs).build();
				    			addOperation(operations, op);
			    			}
			    			
						} catch (IllegalArgumentException e) {
							// A missing column or an unparsable modified date skips this article's
							// update and its media.
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
		    			
					} else {

						// New rows get feedSid as their only sid, which is the empty string when
						// called from pushArticlesToProvider.
						values.put("sids", feedSid);
						op = ContentProviderOperation.newInsert(ArticleTableColumns.CONTENT_URI).withValues(values).build();						
						backRef = addOperation(operations, op);
					}
				} finally {
					if( c != null )
						c.close(); 
				}
	    	
	    		if(op != null && (backRef >= 0 || updatedId >= 0)) {
	    			//add any associated media or slideshows only if a new article or update added the op to the list of operations (only if an update did happen)

	    			final String title = article.getTitle();
	
	    			//add media
	    			MediaItem[] medias = article.getMedia_content();
	
	    			// Each media item becomes one insert; the article title is the fallback title
	    			// for media without one.
	    			for (MediaItem media : medias) {
	    				ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(MediaTableColumns.CONTENT_URI)
	    						.withValues(newMediaContentValues(title, media));

	    				// Exactly one of backRef and updatedId is set whenever this block runs,
	    				// since an insert leaves updatedId at -1 and an update leaves backRef at
	    				// -1.
	    				if (backRef >= 0) {
	    					opBuilder.withValueBackReference("articleid", backRef);
	    				} else if (updatedId >= 0) {
	    					opBuilder.withValue("articleid", updatedId);
	    				}
	    				addOperation(operations, opBuilder.build());
	    			}

	    			//add slideshows
	    			SlideshowItem[] slideshows = article.getSlideshow();

	    			for (SlideshowItem ss : slideshows) {
	    				SlideItem[] slides = ss.getSlide();
	    				// One insert per slide, each carrying its slideshow's identifier and
	    				// title.
	    				for (SlideItem s : slides) {
	    					ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(SlideshowTableColumns.CONTENT_URI)
	    							.withValues(newSlideshowContentValues(ss, s));

	    					if (backRef >= 0) {
	    						opBuilder.withValueBackReference("articleid", backRef);
	    					} else if (updatedId >= 0) {
	    						opBuilder.withValue("articleid", updatedId);
	    					}
	    					addOperation(operations, opBuilder.build());
	    				}
	    			}
	    		}
	    	}
    	}
    }
    
    /**
     * Queues an insert only for videos whose player URL has no stored guid, each followed by
     * thumbnail and video media rows linked to it by back reference; videos already stored are
     * neither updated nor given the feed sid.
     */
    private static void add5minVideoArticle(List<ContentProviderOperation> operations, final VideoItem[] videoItems, final String feedSid) {
    	final ContentResolver cr = EngadgetApplication.getAppContext().getContentResolver();
		
    	if(videoItems.length > 0 && operations != null) {
    		for (VideoItem video : videoItems) {
	    		final String where = "guid = ?";
	        	final String[] whereArgs = new String[]{video.getPlayer().getUrl()};
	        	final Cursor c = cr.query(ArticleTableColumns.CONTENT_URI, new String[]{
	        			"_id", "title", "updated_unix", "sids"
	        	}, where, whereArgs, null);
	    		
	        	ContentValues values = new5minVideoContentValues(video);
	        	// Every new video row carries feedSid as its only sid.
	        	values.put("sids", feedSid);
	        	ContentProviderOperation op = null;
	        	int backRef = -1;
	        	
	        	try {
					if(c == null || c.getCount() <= 0) { //insert only if this video is not in the database yet
						
						op = ContentProviderOperation.newInsert(ArticleTableColumns.CONTENT_URI).withValues(values).build();						
						backRef = addOperation(operations, op);
					}
				} finally {
					if( c != null )
						c.close(); 
				}
	    	
	    		if(op != null && backRef >= 0) {
	    			//add the thumbnail and video media of the new article
	    			addOperation(operations, ContentProviderOperation.newInsert(MediaTableColumns.CONTENT_URI).withValues(createThumbnailContentValues(video)).withValueBackReference("articleid", backRef).build());
	    			addOperation(operations, ContentProviderOperation.newInsert(MediaTableColumns.CONTENT_URI).withValues(createVideoContentValues(video)).withValueBackReference("articleid", backRef).build());
	    		}
	    	}
    	}
    }
    
    /**
     * Returns the new operation's index in the list, which a ContentProviderOperation back
     * reference uses to read the id produced by that earlier insert; returns -1 when operations is
     * null. For the ArrayLists used here add returns true, so the result is size minus one.
     */
    private static int addOperation(List<ContentProviderOperation> operations, ContentProviderOperation op) {
    	return operations != null && operations.add(op) ? operations.size() - 1 : -1;
    }
    
    /**
     * Builds the article row. category is first set to the joined category list and then
     * overwritten by setContentType, while tags keeps the joined list: categories gadgets and
     * phones print as [gadgets, phones] and are stored as gadgets, phones.
     */
    private static ContentValues newArticleContentValues(ArticleItem article, boolean isLatest, long notification_time) {
    	ContentValues values = new ContentValues();
        
        values.put("title", article.getTitle());
        values.put("byline", article.getDc_creator());
        
        String tagsCategories = Arrays.toString(article.getCategory()).replace("[", "").replace("]", "");
        values.put("category", tagsCategories);
        
        // An unparsable publish date leaves both dates at 0; an unparsable modified date leaves
        // only that one at 0.
        long pubDate = 0, modifiedDate = 0;
		try {
			pubDate = article.getPubDateUnix();
			// Example: pubDate 5000 with newestDate 0 sets newestDate to 6000; a later 5500 is not
			// above 6000 and changes nothing, while 7000 sets 8000.
			if(isLatest && pubDate > newestDate) {
				newestDate = pubDate + 1000;
			}
			
			modifiedDate = article.getModifiedDateUnix();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        
		values.put("published_unix", pubDate);
        values.put("updated_unix", modifiedDate);
        values.put("postid", article.getPostId());
        values.put("blogid", article.getBlogId());
        values.put("url", article.getLink());
        values.put("guid", article.getGuid());
        
        values.put("tags", tagsCategories);
        values.put("body", article.getDescription());
        
        if(isLatest) {
        	values.put("islatest", true);
        }
        
        if(notification_time > 0) {
        	values.put("notification_time", notification_time);
        }
       
        MediaItem[] media = article.getMedia_content();
        // The first media item's URL becomes the main image, whatever its medium.
        if(media != null && media.length > 0) {
        	values.put("main_image_url", media[0].getUrl());
        }
        
        setContentType(article, values);
       
    	return values;
    }
    
    /**
     * Slideshow row without articleid; addOrUpdateArticles supplies it through the builder, as a
     * back reference or a stored id.
     */
    private static ContentValues newSlideshowContentValues(SlideshowItem ss, SlideItem s) {
    	ContentValues ssvalues = new ContentValues();
        ssvalues.put("dc_identifier", ss.getDc_identifier());
    	ssvalues.put("slideshow_title", ss.getTitle());
        
        ssvalues.put("dc_title", s.getDc_title());
        ssvalues.put("dc_description", s.getDc_description());
        ssvalues.put("media_title", s.getMedia_content().getTitle());
        ssvalues.put("media_uri", s.getMedia_content().getUrl());
        	
    	return ssvalues;
    }
    
    /**
     * Same slideshow row, but with articleid set directly from id.
     */
    private static ContentValues newSlideshowContentValues(long id, SlideshowItem ss, SlideItem s) {
    	ContentValues ssvalues = new ContentValues();
    	ssvalues.put("articleid", id);
        ssvalues.put("dc_identifier", ss.getDc_identifier());
    	ssvalues.put("slideshow_title", ss.getTitle());
        
        ssvalues.put("dc_title", s.getDc_title());
        ssvalues.put("dc_description", s.getDc_description());
        ssvalues.put("media_title", s.getMedia_content().getTitle());
        ssvalues.put("media_uri", s.getMedia_content().getUrl());
        	
    	return ssvalues;
    }
    
    /**
     * The title falls back to the article title when the media item's own title is null or empty.
     * A URL containing the video host path in the literal is replaced by an embed URL that
     * UtilityMethods rebuilds from the video id it extracts; other URLs, including null, are
     * stored as they are.
     */
    public static ContentValues newMediaContentValues(String title, MediaItem media) { 
    	ContentValues mediavalues = new ContentValues();
        
        if(media.getTitle() == null || media.getTitle().isEmpty()) {
        	mediavalues.put("title", title);
        } else {
        	mediavalues.put("title", media.getTitle());
        }
        
        String url = media.getUrl();
        if(url != null && url.contains("on.garrobex.com/video")) {
        	url = UtilityMethods.createAolOnVideoEmbedUrl(UtilityMethods.extractFiveMinVideoId(url));
        }
        
        mediavalues.put("url", url);
        mediavalues.put("dc_identifier", media.getIdentifier());
        mediavalues.put("media_medium", media.getMedia_medium());
        mediavalues.put("description", media.getMedia_description());
        mediavalues.put("credit", media.getMedia_credit());
    	
    	return mediavalues;
    }
    
    /**
     * Picks the card category: a review category wins outright; otherwise any audio media gives
     * the podcast name, else any video media gives the video name, else a non-empty slideshow
     * gives the gallery name, else an empty string is stored. Example: media holding both video
     * and audio yields podcast.
     */
    private static void setContentType(ArticleItem article, ContentValues values) {
        List<String> categories = Arrays.asList(article.getCategory());
        String category = "";
        
        if(categories.contains("review")) {
        	category = CardType.ARTICLE_LARGE.getCategoryName();
        } else {
        	SlideshowItem[] ss = article.getSlideshow();
        	MediaItem[] media = article.getMedia_content();
        	
        	boolean hasSlideshow = (ss != null && ss.length > 0) ? true : false;
        	boolean hasVideo = false, hasPodcast = false;
        	if(media != null && media.length > 0) {
        		for(MediaItem m : media) {
        			if("video".equals(m.getMedia_medium())) {
        				hasVideo = true;
        			}
        			if("audio".equals(m.getMedia_medium())) {
        				hasPodcast = true;
        			}
        		}
        	}
        	
        	if(hasPodcast) {
        		category = CardType.PODCAST.getCategoryName();
        	} else if(hasVideo) {
        		category = CardType.VIDEO.getCategoryName();
        	} else if(hasSlideshow) {
        		category = CardType.GALLERY.getCategoryName();
        	}
        }
         
        values.put("category", category);
    }
    
	/**
	 * Runs in three parts. First it deletes at once rows older than minDate whose sids equal this
	 * item's sid alone, whose notification_time is at most 0 and that are not favourites. Then
	 * each older row whose sids contain the sid as a substring gets an update, queued in
	 * operations for the caller to apply, that removes that sid. Last it clears islatest at once
	 * on older rows matched by the same substring filter; this runs before the batch, so those
	 * rows still hold the sid.
	 */
	private void removeOldEngadgetFeeds(List<ContentProviderOperation> operations, ContentResolver cr, NavigationMenuItem navItem, long minDate) {
		String where = "published_unix < ? AND sids = ? AND notification_time <= ? AND favouritearticle != ?";
		String[] whereArgs = new String[]{minDate + "", navItem.getSid(), "0", "1"};
		cr.delete(ArticleTableColumns.CONTENT_URI, where, whereArgs);
		
		where = "published_unix < ? AND sids LIKE ?";
		whereArgs = new String[]{minDate + "", "%"+ navItem.getSid() +"%"};
		
    	final Cursor c = cr.query(ArticleTableColumns.CONTENT_URI, new String[]{
    			"_id",
    			"sids",
    			"notification_time",
    			"featured"
    	}, where, whereArgs, null);
    	
    	if(c != null && c.moveToFirst()) {
    		do {
    			final long updatedId = c.getLong(c.getColumnIndexOrThrow("_id"));
    			String sids = c.getString(c.getColumnIndexOrThrow("sids"));
    			
    			StringBuilder kept = new StringBuilder();
    			// Whole parts are compared: a__,__b with sid a becomes b, while a row matched only
    			// because it holds ab keeps ab unchanged.
    			for(String part : sids.split(strSeparator)) {
    				if(!part.equals(navItem.getSid())) {
    					if(kept.length() > 0) {
    						kept.append(strSeparator);
    					}
    					kept.append(part);
    				}
    			}
    			sids = kept.toString();
    			
    			final ContentProviderOperation op = ContentProviderOperation.newUpdate(ArticleTableColumns.CONTENT_URI).withValue("sids", sids).withSelection("_id = ?", new String[]{updatedId + ""}).build();						
    			addOperation(operations, op);
    			
    		} while(c.moveToNext());
    	}
    	if(c != null)
    		c.close();
    	
    	//reset islatest
    	final ContentValues values = new ContentValues();
    	values.put("islatest", false);
    	cr.update(ArticleTableColumns.CONTENT_URI, values, where, whereArgs);
	}
	
	/**
	 * Writes articles outside a sync in one batch with an empty feed sid, so stored rows change
	 * only when their modified date is newer and new rows get an empty sids value; a positive
	 * notification_time is stored on every row written. Null or empty input does nothing, and
	 * batch failures are printed and swallowed.
	 */
	public static void pushArticlesToProvider(ContentResolver contentResolver, ArticleItem[] articles, long notification_time) {
		if(articles != null && articles.length > 0) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(articles.length);
	    	addOrUpdateArticles(operations, articles, "", false, notification_time);
	    	try {
				contentResolver.applyBatch("com.garrobex.mobile.engadget.articles.provider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
}
