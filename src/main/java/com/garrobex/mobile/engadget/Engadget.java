/*
 * Application subclass that sets up the shared state every screen reads. On creation it
 * initialises the image loader, stores itself in a static context, starts the audio service,
 * creates the DataStore, loads saved preferences into it and notifies the metrics agent, then
 * turns on verbose ad logging. Activities reach it through getApplication() or sContext and use
 * dataStoreObj.currentFeedIndex to pick the header logo and theme; getAppPreferences restores that
 * index and setAppPreferences saves it. The feed index, the widget refresh time and the app-active
 * flag all live in the single private "EngadgetPref" preference store.
 */
package com.garrobex.mobile.engadget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.metrics.MetricsCloudApplication;
import com.garrobex.mobile.engadget.podcast.AudioPlayerBackgroundService;
import com.garrobex.mobile.engadget.splashscreen.SplashScreen;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

public class Engadget extends MetricsCloudApplication {

	/**
	 * Shared store that screens read and write, such as the article list ArticleListView
	 * publishes; it is created in initApp and must exist before getAppPreferences writes into it.
	 */
	public DataStore dataStoreObj;

	public Activity featuredViewObj;

	/**
	 * Toast texts; ArticleListView picks NETWORK_UNAVAILABLE or ARTICLES_NOT_AVAILABLE according
	 * to isNetworkAvailable at the moment a load fails.
	 */
	public final static String NETWORK_UNAVAILABLE = "Your device is not connected";
	public final static String ARTICLES_NOT_AVAILABLE = "Articles are temporarily unavailable.";
	public final static String ARTICLE_NOT_AVAILABLE = "Article is temporarily unavailable.";

	/**
	 * Error codes; ArticleListView.updateContent treats any errCode above zero as a failure, so
	 * each of these values takes the error path.
	 */
	public static int CONNECTION_ERR = 101;
	public static int TIMEOUT_ERR = 201;
	public static int PARSER_ERR = 301;
	public static int URL_NOT_FOUND_ERR = 401;

	/**
	 * JSON ad configuration with top-level debug and enabled flags, a services map naming each ad
	 * backend, and identifiers mapping a screen key to a "Bottom" placement with page-view start,
	 * frequency, refresh and size settings; ArticleListView requests the "topics_tab_article_list"
	 * key that appears here.
	 */
	private final String DEBUG_MANIFEST3 = "{"
			+ "    \"debug\":true,"
			+ "    \"enabled\":true,"
			+ "    \"services\" : {"
			+ "        \"admarvel\": {"
			+ "            \"partnerID\": \"YOUR_ADMARVEL_PARTNER_ID\" "
			+ "        },"
			+ "        \"madmen\": {"
			+ "            \"baseURL\": \"http://adserver.example:8180\" " + "        }" + "     },"
			+ "    \"identifiers\": {" + "        \"latest_tab_articleslist\" : {" + "            \"Bottom\" : {"
			+ "                \"service\":\"madmen\"," + "                \"placementIDPortrait\":\"YOUR_PORTRAIT_PLACEMENT_ID_1\",\"orientations\" : [\"portrait\"],"
			+ "                \"pageViewStart\":1," + "                \"pageViewFrequency\":1,"
			+ "                \"backgroundColor\":\"#000000ff\"," + "                \"duration\":0,"
			+ "                \"refresh\":30," + "                \"minSizePortrait\" : \"300x48\", " + "                \"sizePortrait\" : \"320x50\" " + "            }"
			+ "        }," + "        \"topics_tab_list\" : {" + "            \"Bottom\" : {"
			+ "                \"service\":\"madmen\"," + "                \"placementIDPortrait\":\"YOUR_PORTRAIT_PLACEMENT_ID_1\",\"orientations\" : [\"portrait\"],"
			+ "                \"pageViewStart\":1," + "                \"pageViewFrequency\":1,"
			+ "                \"backgroundColor\":\"#00ff0000\"," + "                \"duration\":0,"
			+ "                \"refresh\":30," + "                \"minSizePortrait\" : \"300x48\", " + "                \"sizePortrait\" : \"320x50\" " + "            }"
			+ "        }," + "        \"podcast_tab_list\" : {" + "            \"Bottom\" : {"
			+ "                \"service\":\"madmen\"," + "                \"placementIDPortrait\":\"YOUR_PORTRAIT_PLACEMENT_ID_2\",\"orientations\" : [\"portrait\"],"
			+ "                \"pageViewStart\":1," + "                \"pageViewFrequency\":1,"
			+ "                \"backgroundColor\":\"#00ff0000\"," + "                \"duration\":0,"
			+ "                \"refresh\":30," + "                \"minSizePortrait\" : \"300x48\", " + "                \"sizePortrait\" : \"320x50\" " + "            }"
			+ "        }," + "        \"topics_tab_article_list\" : {" + "            \"Bottom\" : {"
			+ "                \"service\":\"madmen\"," + "                \"placementIDPortrait\":\"YOUR_PORTRAIT_PLACEMENT_ID_2\",\"orientations\" : [\"portrait\"],"
			+ "                \"pageViewStart\":1," + "                \"pageViewFrequency\":1,"
			+ "                \"backgroundColor\":\"#00ff0000\"," + "                \"duration\":0,"
			+ "                \"refresh\":30," + "                \"minSizePortrait\" : \"300x48\", " + "                \"sizePortrait\" : \"320x50\" " + "            }"
			+ "        }" + "}}";

	/**
	 * Second JSON ad configuration with one service and a lowercase "bottom" placement per screen
	 * key; several placements carry a moveToContent value naming that screen's table footer.
	 */
	private final String DEBUG_MANIFEST = "{" 
		+ "	\"debug\":false," 
		+ "	\"enabled\":true," 
		+ "	\"services\" : {"
		+ "	 	\"madx\": {" 
		+ "	 		\"baseURL\":\"http://ad.m-adx.com/api\","
		+ "	 		\"publisherID\":\"YOUR_PUBLISHER_ID\""
		+ "	 	}"
		+ "	}," 
		+ "	\"identifiers\": {" 
		
		+ "	 	\"splash\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewFrequency\":1,"
		+ "	 			\"pageViewStart\":1," 
		+ "	 			\"duration\":0,"
		+ "	 			\"refresh\":0"
		+ "	 		}" 
		+ "	 	}," 

		+ "	 	\"articleList\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewStart\":1," 
		+ "	 			\"pageViewFrequency\":3," 
		+ "	 			\"duration\":5,"
		+ "	 			\"refresh\":0,"	
		+ "	 			\"moveToContent\":\"articleList.tableFooter\""
		+ "	 		}" 
		+ "	 	}," 
		
		+ "	 	\"article\" : {" 			
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewStart\":3," 
		+ "	 			\"pageViewFrequency\":3,"
		+ "	 			\"duration\":5," 
		+ "	 			\"refresh\":0,"
		+ "	 			\"moveToContent\":\"article.tableFooter\""
		+ "	 		}" 
		+ "	 	}," 

		+ "	 	\"category\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewStart\":1," 
		+ "	 			\"pageViewFrequency\":1,"
		+ "	 			\"duration\":0,"
		+ "	 			\"refresh\":0"	
		+ "	 		}" 
		+ "	 	}," 

		+ "	 	\"gallery\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "			 	\"pageViewStart\":1," 
		+ "	 			\"pageViewFrequency\":3," 
		+ "	 			\"duration\":5,"
		+ "	 			\"refresh\":0,"			
		+ "	 			\"moveToContent\":\"gallery.tableFooter\""
		+ "	 		}" 
		+ "	 	},"

		+ "	 	\"podcast\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewStart\":1," 
		+ "	 			\"pageViewFrequency\":1,"
		+ "	 			\"duration\":5,"
		+ "	 			\"refresh\":0,"			
		+ "	 			\"moveToContent\":\"podcast.tableFooter\""
		+ "	 		}" 
		+ "	 	},"

		+ "	 	\"video\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewStart\":1," 
		+ "	 			\"pageViewFrequency\":3,"
		+ "	 			\"duration\":5,"
		+ "	 			\"refresh\":0,"				
		+ "	 			\"moveToContent\":\"video.tableFooter\""
		+ "	 		}" 
		+ "	 	},"

		+ "	 	\"comment\" : {" 
		+ "	 		\"bottom\" : {"
		+ "	 			\"service\":\"madx\","
		+ "	 			\"placementID\":\"YOUR_PLACEMENT_ID\"," 
		+ "	 			\"pageViewStart\":3," 
		+ "	 			\"pageViewFrequency\":3,"
		+ "	 			\"duration\":5,"
		+ "	 			\"refresh\":0,"			
		+ "	 			\"moveToContent\":\"comment.tableFooter\""
		+ "	 		}" 
		+ "	 	}"

		+ "	 }" 
		+ "}";

	public static int mComscoreLastUpdatedDay = -1;

	/**
	 * Static counter behind elementId; it starts at 1, so the first id handed out is 1.
	 */
	private static int elemId = 1;

	/**
	 * Set in initApp, so it stays null until onCreate has run; ArticleListView casts it back to
	 * Engadget to call isNetworkAvailable from its error path.
	 */
	public static Context sContext;

	public static AudioPlayerBackgroundService sAudioPlayerBackgroundService;

	public Engadget() {
		super();
	}

	@Override
	public void onCreate() {
		// Android runs Application.onCreate before any activity is created, so the store,
		// preferences and ad logging are ready before the first screen calls getApplication().
		super.onCreate();
		initApp();
		initAdS();
	}

	/*
	 * Init Application
	 */

	private void initApp() {
		// Runs before anything else in setup, so image loading is available to every later step
		// and screen.
		ImageLoader.init(this);

		sContext = this;

		// init Audio
		AudioPlayerBackgroundService.startService();
		
		// DataStore
		if (dataStoreObj == null) {
			// The null check keeps an existing store instead of replacing it.
			dataStoreObj = new DataStore();
		}

		// Must follow DataStore creation because it writes the restored values into dataStoreObj.
		getAppPreferences();
		
		MetricsAgent.notifyComscore(this);
	}

	// **********************************************************
	// Show Splash screen
	// **********************************************************
	public void showSplashScreen() {
		// FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from an
		// Application context rather than from an Activity.
		Intent splash = new Intent(this, SplashScreen.class);
		splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(splash);
	}

	// **********************************************************
	// Preferences
	// **********************************************************

	public void setAppPreferences() {
		// Stores the feed index as a string under "showID", for example index 2 as "2"; commit
		// writes synchronously, and its boolean result is ignored.
		SharedPreferences settings = getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		String indx = Integer.toString(dataStoreObj.currentFeedIndex);

		editor.putString("showID", indx);
		editor.putInt("widgetRefreshTime", dataStoreObj.widgetRefreshTime);

		// Commit the edits!
		editor.commit();
	}

	public void getAppPreferences() {
		SharedPreferences settings = getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE);

		// Reverses setAppPreferences: with nothing saved, the default "0" yields feed index 0 and
		// the refresh time defaults to 0; a stored value that is not numeric makes
		// Integer.parseInt throw NumberFormatException.
		dataStoreObj.currentFeedIndex = Integer.parseInt(settings.getString("showID", "0"));
		dataStoreObj.widgetRefreshTime = settings.getInt("widgetRefreshTime", 0);
	}

	/**
	 * EngadgetActivity writes "true" here on start and resume and "stop" on pause.
	 */
	public void setAppState(String isActive) {
		SharedPreferences settings = getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("isAppActive", isActive);
		editor.commit();
	}

	public void updateHeader(ImageView iv) {
		// Feed indices 0 to 3 each select a header logo; any other index leaves the ImageView
		// unchanged.
		switch (dataStoreObj.currentFeedIndex) {
		case 0:
			iv.setImageResource(R.drawable.header_classic_logo);
			break;
		case 1:
			iv.setImageResource(R.drawable.header_imobile_logo);
			break;
		case 2:
			iv.setImageResource(R.drawable.header_hd_logo);
			break;
		case 3:
			iv.setImageResource(R.drawable.header_alt_logo);
			break;
		default:
			break;
		}

	}

	/**
	 * Post-increment hands out the current value and then advances it: the first call returns 1
	 * and the next returns 2, across all callers because the counter is static.
	 */
	public int elementId() {
		return elemId++;
	}

	public boolean isNetworkAvailable() {
		// Checks every network the service reports, with no early exit, and returns true if any is
		// CONNECTED; a null service or a null array returns false.
		ConnectivityManager cmCon = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean rval = false;
		if (cmCon != null) {
			NetworkInfo[] infoAvailNetworks = cmCon.getAllNetworkInfo();
			if (infoAvailNetworks != null) {
				for (int n = 0; n < infoAvailNetworks.length; n++) {
					if (infoAvailNetworks[n].getState() == NetworkInfo.State.CONNECTED) {
						rval = true;
					}
				}
			}
		}
		return rval;
	}

	/**
	 * Uses the same index mapping as updateHeader; an index outside 0 to 3 returns 0, which is not
	 * a theme resource.
	 */
	public int getCurrentTheme() {
		int themeID = 0;
		switch (dataStoreObj.currentFeedIndex) {
		case 0:
			themeID = R.style.MainTheme;
			break;
		case 1:
			themeID = R.style.MobileTheme;
			break;
		case 2:
			themeID = R.style.HDTheme;
			break;
		case 3:
			themeID = R.style.AltTheme;
			break;
		default:
			break;
		}

		return themeID;
	}

	private void initAdS() {
		// Any exception from the ad library is printed rather than thrown, so a failure here does
		// not stop application start-up.
		try {
			AdFactory.INSTANCE.enableVerboseLog(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
