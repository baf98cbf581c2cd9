/*
 * Drives a home-screen widget that cycles through the latest article titles of a chosen feed.
 * onReceive arms a per-widget repeating alarm every updateRateSeconds and lets the base class
 * dispatch each update broadcast to onUpdate. Only while the app reports itself stopped or
 * destroyed, onUpdate shows the title and posted age at articleCounter and wires a click to the
 * tab view, or to AlertMsg when offline. Feed loading starts in parseFeed and loadFeed, runs in
 * LoadFeedTask and returns through updateFeed. Nearly all state is static, shared by every widget
 * and by each receiver object the system creates per broadcast.
 */
package com.garrobex.mobile.engadget.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.tabview.Tabs3;
import com.garrobex.mobile.engadget.utils.FeedData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EngadgetWidgetProvider extends AppWidgetProvider
{

	public String PREFS_NAME = "EngadgetPref";

	/**
	 * Alarm period in seconds; each connected update of the first widget also adds it to
	 * frequencyCounter, so a reload comes after updateFeedFrequency / 15 such ticks.
	 */
	private static int updateRateSeconds = 15; // in seconds

	/**
	 * Seconds between feed reloads, derived as stored minutes * 60; the default 1200 is 20
	 * minutes, reached after 80 ticks of 15 seconds.
	 */
	private static int updateFeedFrequency = 1200; // in seconds (minutes * 60)

	private Boolean isEnabled = false;
	private static Boolean gotWidgetRefreshTime = false;
	public static final String URI_SCHEME = "engadget_widget";
	public static int frequencyCounter = 0;
	public static int articleCounter = 0;

	public static Boolean isParsingDone = false;
	public static int numOfArticles;
	public static List<Article> latestArticles;

	private Intent tabView;

	private PendingIntent pendingIntent;

	private static int feedIndex = 0;
	private static Boolean isNetworkConnected = false;
	private static Boolean dataAvailable = true;

	public static Boolean isLoadingFeed = false;

	public static Context thisContext;

	public static Boolean isAppOn = false; // flag to indicate whether app is active or not

	@Override
	public void onEnabled(Context context)
	{
		isEnabled = true; // flag for onUpdate()
		thisContext = context; // get context for onUpdate()

		// With isParsingDone cleared, the first onUpdate shows the loading text and starts a parse
		// instead of reading a stale article list.
		isParsingDone = false; // necessary for first time widget enable
		isNetworkConnected = false; // necessary for first time widget enable

		isNetworkConnected = isNetworkAvailable(context);

		if(isNetworkConnected)
		{
			super.onEnabled(context);
		} // if
	} // onEnabled


	@Override
   	 public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// getAppState yields "stop" when the preference is missing or unreadable, so widgets
		// update until the app stores another state.
		String appState = getAppState(context);

		try
		{
			String appStateValue = appState;

			// app is active
			if (appStateValue.equalsIgnoreCase("true"))
			{
				isAppOn = true;

			} // if

			// if app was exited, update the widget
			if (appStateValue.equals("destroy") || appStateValue.equals("stop") || appStateValue == null)
			{
				RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);

				// isAppOn is set while the app reports "true"; the first stopped update afterwards
				// rereads the refresh time, which also zeroes frequencyCounter if the rate
				// changed, and then clears the flag.
				if(isAppOn)
				{
					// refresh time may have been changed while the app was active
					getWidgetRefreshTime(thisContext);
					isAppOn = false;
				} // if



				// Any feedIndex other than the mobile, HD and alt constants is labeled CLASSIC.
				String channel = "CLASSIC";

				if(feedIndex == DataStore.MOBILE_FEED)
				{
					channel = "MOBILE";
				} //if
				else if(feedIndex == DataStore.HD_FEED)
				{
					channel = "HD";
				} // else if
				else if(feedIndex == DataStore.ALT_FEED)
				{
					channel = "ALT";
				} // else if

				remoteView.setTextViewText(R.id.channelText, channel);
				remoteView.setViewVisibility(R.id.channelTextHolder, View.VISIBLE);

				// Shared counters advance only on the first installed widget's update.
				int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EngadgetWidgetProvider.class));

				for (int appWidgetId : appWidgetIds)
				{
					// With widgets A and B installed and A listed first, a round updates both but
					// advances articleCounter and frequencyCounter once, for A; a null or empty
					// list lets every widget advance.
					boolean advanceCounters = (allWidgetIds == null) || (allWidgetIds.length == 0) || (allWidgetIds[0] == appWidgetId);

					// A non-positive updateFeedFrequency, as from the -1 "no refresh" setting (-60
					// seconds), disables this periodic reload.
					if((updateFeedFrequency > 0) && (frequencyCounter >= updateFeedFrequency))
					{
						articleCounter = 0;
						frequencyCounter = 0;

						feedIndex = getFeedIndex(context);
						parseFeed(context, feedIndex);

					} // if

					// read new feed index from preferences
					int fi = getFeedIndex(context);

					// A feed chosen in the app is picked up on the next update: counters restart
					// and the new feed loads. A non-numeric stored index throws out of
					// getFeedIndex, and the outer catch ends the whole update.
					if(fi != feedIndex)
					{
						articleCounter = 0; // reset counter
						frequencyCounter = 0; // reset frequency counter as well
						feedIndex = fi;
						parseFeed(context, feedIndex);
					} // if

					// Wraps the shared index back to the first article; while numOfArticles is
					// still 0 before any load it stays 0.
					if (articleCounter >= numOfArticles)
					{
						articleCounter = 0;
					} // if

					if(isParsingDone)
					{
						String title = null;

						int i = 0;

						// A missing list or out-of-range index leaves title null and sets i, so
						// the loop below runs once and substitutes the placeholder text.
						try
						{
							title = latestArticles.get(articleCounter).getTitle();
						} // try
						catch(Exception e_title)
						{
							i = 1;
						} // catch

						while(i != 0)
						{
							// no title could be read
							if(title == null)
							{
								title = "Data not available.";
							} // if

							i = 0;
						} // while

						String articleTime;

						try
						{
							articleTime = latestArticles.get(articleCounter).getDate();
						} // try
						catch(Exception e_time)
						{
							articleTime = "";
						} // catch


						String diffTime = getTimeDiff(articleTime);
						String postedTime = "Posted " + diffTime + " ago";

						if(tabView == null)
						{
							tabView = new Intent(context, Tabs3.class);
						} // if

						tabView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						tabView.putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", "true");
						tabView.putExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_INDEX", articleCounter);
						tabView.putExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_TITLE", title);
						tabView.putExtra("com.garrobex.mobile.engadget.tabview.APP_STATE", appStateValue);

						isNetworkConnected = isNetworkAvailable(context);

						if(isNetworkConnected)
						{
							try
							{
								// Request code 0 with FLAG_UPDATE_CURRENT gives every widget one
								// shared PendingIntent per target, since extras take no part in
								// matching; each update overwrites the extras, so a click opens
								// the article the last update wrote.
								pendingIntent = PendingIntent.getActivity(context, 0, tabView, PendingIntent.FLAG_UPDATE_CURRENT);
							} // try
							catch(Exception e)
							{
							} // catch


							try
							{
								remoteView.setOnClickPendingIntent(R.id.parentLinearLayout, pendingIntent);
							} // try
							catch(Exception e_alt)
							{
							} // catch
						} // if
						else
						{
							// no connection notification

							try
							{
								// Offline, a click opens AlertMsg, which shows the connection
								// message and finishes when Quit is pressed.
								Intent blankIntent = new Intent(context, AlertMsg.class);

								pendingIntent = PendingIntent.getActivity(context, 0, blankIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							} // try
							catch(Exception e)
							{
							} // catch

							try
							{
								remoteView.setOnClickPendingIntent(R.id.parentLinearLayout, pendingIntent);
							} // try
							catch(Exception e_alt)
							{
							} // catch
						} // else

						remoteView.setTextViewText(R.id.textContent, title);
						remoteView.setTextViewText(R.id.postedTime, postedTime);
						remoteView.setTextViewText(R.id.preloaderText, "");

						if(advanceCounters)
						{
							articleCounter++;
						} // if
					} // if
					else
					{
						// set blank click listener

						try
						{
							// This component-less intent replaces any earlier article link, so a
							// click while loading no longer opens an old article.
							Intent blankIntent = new Intent();

							pendingIntent = PendingIntent.getActivity(context, 0, blankIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						} // try
						catch(Exception e)
						{
						} // catch

						try
						{
							remoteView.setOnClickPendingIntent(R.id.parentLinearLayout, pendingIntent);
						} // try
						catch(Exception e_alt)
						{
						} // catch

						remoteView.setTextViewText(R.id.textContent, "");
						remoteView.setTextViewText(R.id.postedTime, "");

						isNetworkConnected = isNetworkAvailable(context);

						if (isNetworkConnected)
						{
							// dataAvailable is false only after a load returned null, telling a
							// failed parse apart from one still in progress.
							if(!dataAvailable)
							{
								remoteView.setTextViewText(R.id.preloaderText, "Data not available...");
							} // if
							else
							{
								remoteView.setTextViewText(R.id.preloaderText, "Widget Loading...");
							} // else
						} // if
						else
						{
							remoteView.setTextViewText(R.id.preloaderText, "Connection Not Available!");
						} // else
					} // else

					appWidgetManager.updateAppWidget(appWidgetId, remoteView);
					isNetworkConnected = isNetworkAvailable(context);

					// start parsing if nothing has been parsed yet

					if(!isParsingDone && isNetworkConnected)
					{
						// loadFeed ignores this while a task is running, so repeated ticks during
						// a slow download start no second task.
						feedIndex = getFeedIndex(context);
						parseFeed(context, feedIndex);
						isEnabled = true;
					} // if

					// only advance the counter while connected

					if(isNetworkConnected && advanceCounters)
					{
						frequencyCounter += updateRateSeconds;
					} // if
				} // for
			} // if
		} // try
		catch(Exception e)
		{
		}// catch
    }  // <<-- onUpdate

	private WindowManager getSystemService(String windowService)
	{
		return null;
	} // getSystemService

	@Override
	public void onDisabled(Context context)
	{
		// The stored refresh time goes back to 20 minutes, which the configuration screen also
		// preselects.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("widgetRefreshTime", 20);

		 editor.commit();

		super.onDisabled(context);

	} // onDisabled

 @Override
 public void onDeleted(Context context, int[] appWidgetIds)
 {
	 try
	 {
		int[] allWidgetIds = appWidgetIds;

		for (int appWidgetId : allWidgetIds)
		{
			// Only action, component and data take part in PendingIntent matching, not extras. The
			// per-widget data URI therefore finds the alarm set in onReceive despite its different
			// extra.
			Intent widgetUpdate = new Intent(context, EngadgetWidgetProvider.class);

			widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));

			// Request code 0 and the same flag as in onReceive are also needed for this lookup to
			// yield the alarm's PendingIntent.
			PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			alarms.cancel(newPending);
		} // for

		super.onDeleted(context, appWidgetIds);

	 } // try
	 catch(Exception e)
	 {

	 } // catch
 } // onDeleted()

   	/*
	* onReceive:
	*/
	@Override
	public void onReceive(Context context, Intent intent)
   {
		thisContext = context;

		isNetworkConnected = isNetworkAvailable(context);

		try
		{
			String action = intent.getAction();

			// The static flag loads the stored refresh time once per process; later changes arrive
			// through the isAppOn path in onUpdate.
			if(!gotWidgetRefreshTime)
			{
				getWidgetRefreshTime(thisContext);
				gotWidgetRefreshTime = true;
			} // if

			final String action_widget_deleted = "android.appwidget.action.APPWIDGET_DELETED";

			// A deletion broadcast carrying one widget ID is routed to onDeleted to cancel that
			// widget's alarm; without an ID nothing is cancelled.
			if (action_widget_deleted.equals(action))
			{
				Bundle extras = intent.getExtras();
				int id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

				if (id != AppWidgetManager.INVALID_APPWIDGET_ID)
				{
					int[] appWidgetIds = {id};
					this.onDeleted(context, appWidgetIds);

				} // if
			} // if
			else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
		   {
				// schedule repeating updates unless this broadcast came from our own alarm
				if(!URI_SCHEME.equals(intent.getScheme()))
				{
					// System broadcasts carry no engadget_widget data, so they arm one alarm per
					// widget, while the alarm's own broadcasts carry that scheme and skip this
					// block instead of rescheduling every tick. Data takes part in PendingIntent
					// matching, so each widget's URI keeps its alarm from replacing another's.
					try
					{
						int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

						for (int appWidgetId : appWidgetIds)
						{


							if(updateRateSeconds != -1) // -1 if update rate is set to none
							{

								Intent widgetUpdate = new Intent(context, EngadgetWidgetProvider.class);
								widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

								widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });

								widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));

								PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

								AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								// The ELAPSED_REALTIME alarm fires now and every 15 000 ms after,
								// without waking a sleeping device.
								alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRateSeconds * 1000, newPending);

							} // if

						} // for
					} //
					catch(Exception e)
					{

					} // catch
				} // if

				// The base class turns the update broadcast into onUpdate with the IDs from
				// EXTRA_APPWIDGET_IDS, so each alarm tick updates its single widget.
				super.onReceive(context, intent); // this line keeps firing the onUpdate event
		   }// else if
		   else
		   {
			super.onReceive(context, intent); /// this line keeps firing the onUpdate event
		   } // else
		} // try
		catch(Exception e)
		{
		} // catch
   }

	/**
	 * Reads the feed choice stored as a decimal string under "showID" and parses it into an index
	 * for FeedData.articlesFeed.
	 */
	private int getFeedIndex(Context context) {
		String indexStr = "";

		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			indexStr = settings.getString("showID", "");
		} // try
		catch (Exception ex) {

		} // catch

		if (indexStr == "") {
			indexStr = "0";
		} // if

		return Integer.valueOf(indexStr).intValue();

	} // getFeedIndex

	private void getWidgetRefreshTime(Context context) {

		int prevUpdateFeedFrequency = updateFeedFrequency;

		int refreshTime = 0;

		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			refreshTime = settings.getInt("widgetRefreshTime", 20);

		} // try
		catch (Exception ex) {

		} // catch

		// Minutes become seconds: 5 gives 300, the default 20 gives 1200 and -1 gives -60, which
		// onUpdate treats as no periodic reload. Zeroing the counter on a change starts the new
		// period from now.
		updateFeedFrequency = refreshTime * 60;

		if (updateFeedFrequency != prevUpdateFeedFrequency) {
			frequencyCounter = 0;
		} // if

	} // getWidgetRefreshTime

	private String getAppState(Context context) {
		String appState = "stop";

		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			appState = settings.getString("isAppActive", "stop");
		} // try
		catch (Exception ex) {

		} // catch

		return appState;

	} // getAppState

	public boolean isNetworkAvailable(Context context) {
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					// Returns true at the first interface reporting CONNECTED; a missing service
					// or any exception counts as offline.
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						} // if
					} // for
				} // if
			} // if
		}// try
		catch(Exception e)
		{

		} // catch

		return false;
	} // isNetworkAvailable

	public void parseFeed(Context context, int feedIndex)
	{
		isNetworkConnected = isNetworkAvailable(context);

		if(isNetworkConnected)
		{
			loadFeed(feedIndex);

		} // if
		else
		{
			// Going offline marks the list unparsed, so onUpdate shows the connection message
			// instead of old titles until a connected tick reloads.
			isParsingDone = false;

		} // else
	} // parseFeed

	private String getTimeDiff(String _date)
	{
		String tdiff;

		if(_date.equals(""))
		{
			tdiff = "some time";
		} // if
		else
		{
			Date thisDate = new Date();
			// Now is formatted in New York time and parsed back with the same pattern, which drops
			// seconds, so ctime is the current minute; the article date must match the pattern,
			// ending like "at 09:15AM", or the catch gives "some time".
			SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd yyyy 'at' hh:mma");

			DateFormat dateObj = curFormater;
			TimeZone esttime;

			esttime = TimeZone.getTimeZone("America/New_York");
			curFormater.setTimeZone(esttime);

			String str = dateObj.format(thisDate);

			Date dateObj2;

			try
			{
				dateObj2 = curFormater.parse(str);
			} // try
			catch (ParseException e)
			{
				dateObj2 = new Date();
			} // catch

			long ctime = dateObj2.getTime();
			long atime;
			long diff;
			long diffMin;
			long diffDays;
			long diffHours;
			long diffSec;

			dateObj = new SimpleDateFormat("MMM dd yyyy 'at' hh:mma");

			dateObj.setTimeZone(esttime);

			try
			{
				dateObj2 = dateObj.parse(_date);
				atime = dateObj2.getTime();
				diff = ctime - atime;

				dateObj2 = new Date();
				dateObj2.setTime(diff);

				// convert milliseconds to days, hours, minutes, seconds

				diffHours = diff / (60 * 60 * 1000);
				// Example: posted 09:15AM, now 11:47AM the same day gives diff 9 120 000 ms, so
				// diffHours 2, diffDays 0, diffMin 32 and "2 hours"; 50 hours gives "2 days". A
				// future date gives negative parts and falls through to "some time".
				diffDays = diffHours / 24;
				diffMin = (diff % (60 * 60 * 1000)) / (60 * 1000);
				diffSec = ((diff % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

				if(diffDays > 0)
				{
					if(diffDays == 1)
					{
						tdiff = diffDays + " day";
					} // if
					else
					{
						tdiff = diffDays + " days";
					} // else
				} // if
				else if(diffHours > 0)
				{
					if(diffHours > 1)
					{
						tdiff = diffHours + " hours";
					} // if
					else
					{
						tdiff = diffHours + " hour";
					} // else
				} // else if
				else if(diffMin > 0)
				{
					tdiff = diffMin + " minutes";
				} // else if
				else if(diffSec > 0)
				{
					tdiff = diffSec + " seconds";
				} // else if
				else
				{
					tdiff = "some time"; // default
				} // else
			}
			catch (ParseException e)
			{
				tdiff = "some time"; // default
			} // catch
		} // else

		return tdiff;
	} // getTimeDiff

	private void loadFeed(int feedIndex) {
		if (!isLoadingFeed)
		{
			try
			{
				// An index outside articlesFeed throws before the flag is set, so the catch leaves
				// loading possible on the next call.
				String feedURL = FeedData.articlesFeed[feedIndex];

				// Set before the task starts and cleared only in updateFeed or the catch, so at
				// most one load runs at a time per process.
				isLoadingFeed = true;

				new LoadFeedTask(this).execute(feedURL);
			} // try
			catch(Exception e)
			{
				isLoadingFeed = false;
			} // catch
		} // if
	} // loadFeed

	public void updateFeed(List<Article> result) {


		try
		{
			// A null result, from any parser failure, makes the connected loading branch show
			// "Data not available..."; the previous latestArticles stays but is not shown.
			if(result == null)
			{
				isParsingDone = false;

				dataAvailable = false;
			} // if
			else
			{
				dataAvailable = true;

				latestArticles = result;
				DataStore.articleListFromWidget = result;

				numOfArticles = latestArticles.size();

				isParsingDone = true; // condition to start cycling through articles

				articleCounter = 0;
			} // else
		} // try
		catch(Exception e)
		{
		} // catch


		// Cleared outside the try so a failure while storing the result cannot block later loads.
		isLoadingFeed = false;

	} // updateFeed
}
