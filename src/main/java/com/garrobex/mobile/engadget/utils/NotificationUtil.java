/*
 * Builds the app's podcast player notification and posts its editorial new-article notifications.
 * The podcast notification is filled from a Bundle keyed by the public NOTIFICATION_* strings into
 * a compact and an expanded RemoteViews layout, then returned for the caller to post. The
 * editorial path queries articles whose notification_time is later than a stored drawer-opened
 * time, picks a single-article or inbox style, and posts through showNotification under
 * NOTIFICATION_ID_EDITORIAL. cancelEditorialNotification removes that notification by the same id,
 * and the default SharedPreferences supply the timestamp, ringtone and vibration settings.
 */
package com.garrobex.mobile.engadget.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.garrobex.mobile.core.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.intent.IntentUtil;

public class NotificationUtil {
	public static final int NOTIFICATION_ID_PODCAST=1;
	/**
	 * Both notify and cancel use this id, so each new editorial notification replaces the one
	 * already shown.
	 */
	public static final int NOTIFICATION_ID_EDITORIAL=2;
	/**
	 * Of these columns, this class reads only title, guid and main_image_url.
	 */
	private final static String[] PROJECTION_ARTICLES = new String[] { "_id", "title",
		"byline", "guid", "tags", "body",
		"main_image_url" };
	
	/**
	 * Bundle keys read by getAolPodcastNotification; callers must put their values under these
	 * names.
	 */
	public static String NOTIFICATION_TITLE_KEY = "NOTIFICATION_TITLE_KEY";
	public static String NOTIFICATION_TEXT_KEY = "NOTIFICATION_TEXT_KEY";
	public static String NOTIFICATION_ICON_KEY = "NOTIFICATION_ICON_KEY";
	public static String NOTIFICATION_PLAY_BUTTON_INTENT = "NOTIFICATION_PLAY_BUTTON_INTENT";
	public static String NOTIFICATION_CLOSE_BUTTON_INTENT = "NOTIFICATION_CLOSE_BUTTON_INTENT";
	public static String NOTIFICATION_PREV_BUTTON_INTENT = "NOTIFICATION_PREV_BUTTON_INTENT";
	public static String NOTIFICATION_NEXT_BUTTON_INTENT = "NOTIFICATION_NEXT_BUTTON_INTENT";
	public static String NOTIFICATION_CONTENT_INTENT = "NOTIFICATION_CONTENT_INTENT";

	/**
	 * Applies the same content to both layouts so the collapsed and expanded views match, and
	 * returns the Notification without posting it.
	 */
	@SuppressLint("NewApi")
	public static Notification getAolPodcastNotification(Context context, Bundle bundle, boolean mediaIsPlaying)
	{
		//get views
		RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.engadget_notification);
		RemoteViews biglayout = new RemoteViews(context.getPackageName(), R.layout.engadget_bigstyle_notification);
		
		// set title
		String title = bundle.getString(NOTIFICATION_TITLE_KEY);
		// A missing or empty title falls back to the app name, so the title view is always set.
		if (title == null || title.length() == 0) title = context.getString(R.string.app_name);		

		layout.setTextViewText(R.id.notification_title, title);
		biglayout.setTextViewText(R.id.notification_title, title);
		
		//set text
		String text = bundle.getString(NOTIFICATION_TEXT_KEY);
		// Without text, the layout's own text for notification_text is left in place.
		if (text != null && text.length() > 0) 		{
			layout.setTextViewText(R.id.notification_text, text);
			biglayout.setTextViewText(R.id.notification_text, text);
		}

		//set icon
		int iconId = bundle.getInt(NOTIFICATION_ICON_KEY);
		if (iconId > 0) 		{
			layout.setImageViewResource(R.id.notification_icon, iconId);
			biglayout.setImageViewResource(R.id.notification_icon, iconId);
		}

		//set play/pause button
		Parcelable pendingPauseIntentObj =bundle.getParcelable(NOTIFICATION_PLAY_BUTTON_INTENT);
		// One PendingIntent serves both play and pause, so its receiver has to toggle playback
		// itself.
		if(pendingPauseIntentObj!=null && pendingPauseIntentObj instanceof PendingIntent)
		{
			PendingIntent pendingPauseIntent=(PendingIntent)pendingPauseIntentObj;
			layout.setOnClickPendingIntent(R.id.notification_play_button, pendingPauseIntent);
			layout.setOnClickPendingIntent(R.id.notification_pause_button, pendingPauseIntent);
			biglayout.setOnClickPendingIntent(R.id.notification_play_button, pendingPauseIntent);
			biglayout.setOnClickPendingIntent(R.id.notification_pause_button, pendingPauseIntent);
		}
		else
		{
			layout.setViewVisibility(R.id.notification_play_button, View.GONE);
			layout.setViewVisibility(R.id.notification_pause_button, View.GONE);
			biglayout.setViewVisibility(R.id.notification_play_button, View.GONE);
			biglayout.setViewVisibility(R.id.notification_pause_button, View.GONE);
		}

		// This block runs after the intent check and sets visibility again, so one of the two
		// buttons is visible whichever branch ran above. The compact layout hides the unused
		// button with INVISIBLE so it keeps its space, while the expanded layout uses GONE.
		if(mediaIsPlaying)
		{
			layout.setViewVisibility(R.id.notification_play_button, View.INVISIBLE);
			layout.setViewVisibility(R.id.notification_pause_button, View.VISIBLE);
			biglayout.setViewVisibility(R.id.notification_play_button, View.GONE);
			biglayout.setViewVisibility(R.id.notification_pause_button, View.VISIBLE);
		}
		else
		{
			layout.setViewVisibility(R.id.notification_play_button, View.VISIBLE);
			layout.setViewVisibility(R.id.notification_pause_button, View.INVISIBLE);
			biglayout.setViewVisibility(R.id.notification_play_button, View.VISIBLE);
			biglayout.setViewVisibility(R.id.notification_pause_button, View.GONE);
		}

		//set stop button
		Parcelable pendingStopIntentObj =bundle.getParcelable(NOTIFICATION_CLOSE_BUTTON_INTENT);
		if(pendingStopIntentObj!=null && pendingStopIntentObj instanceof PendingIntent)
		{
			PendingIntent pendingStopIntent=(PendingIntent)pendingStopIntentObj;
			layout.setOnClickPendingIntent(R.id.notification_close_button, pendingStopIntent);
			biglayout.setOnClickPendingIntent(R.id.notification_close_button, pendingStopIntent);
		}
		else
		{
			layout.setViewVisibility(R.id.notification_close_button, View.GONE);
			biglayout.setViewVisibility(R.id.notification_close_button, View.GONE);
		}

		// Stays null when the bundle holds no PendingIntent under the content key.
		PendingIntent mContentIntent=null;
		Parcelable pendingContentIntentObj =bundle.getParcelable(NOTIFICATION_CONTENT_INTENT);
		if(pendingContentIntentObj!=null && pendingContentIntentObj instanceof PendingIntent)
		{
			mContentIntent=(PendingIntent)pendingContentIntentObj;
		}
		
		Notification note=null;
 
		// Only the API 16 branch sets bigContentView, and it uses the app name as content title
		// and the text as ticker, whereas the older branch uses the title as ticker and has only
		// the compact view.
		if (Build.VERSION.SDK_INT >= 16)
		{
			note = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_stat_ico_egdt_podcast)
			.setContent(layout)
			.setOngoing(true)
			.setTicker(text)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(text)
			.setContentIntent(mContentIntent)
			.build();

			// Set on the built Notification because the builder here is never given the expanded
			// layout.
			note.bigContentView = biglayout;
		}
		else
		{
			note= new Notification();
			note.tickerText = title;
			note.icon = R.drawable.ic_stat_ico_egdt_podcast;
			// Ongoing, so the user cannot swipe the player notification away.
			note.flags |=Notification.FLAG_ONGOING_EVENT;
			note.contentView = layout;
			note.contentIntent = mContentIntent;
		}
		return note;
	}

	public static void setEditorialNotificationsEnabled(Context context, boolean enabled){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean(context.getString(R.string.prefNotificationsEnabledKey), enabled).apply();
	}

	/**
	 * Selects articles flagged after the last drawer opening, newest first by publish time.
	 */
	private static String NOTIFICATION_WHERE = "notification_time > ?";
	private static String NOTIFICATION_SORT_ORDER = "published_unix DESC ";

	/**
	 * The stored time defaults to 0, so if the drawer was never opened every article with a
	 * notification_time above 0 matches. A null context does nothing.
	 */
	public static void updateEditorialNotification(final Context context){
		if(context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			long timeNotificationDrawerLastOpened = prefs.getLong(context.getString(R.string.prefNotificationDrawerLastOpened), 0);
			String[] whereArgs = new String[1];
			// Selection arguments must be strings, e.g. 1400000000 becomes "1400000000".
			whereArgs[0] = "" + timeNotificationDrawerLastOpened;
			final ContentResolver cr = context.getContentResolver();
			final Cursor c = cr.query(ArticleTableColumns.CONTENT_URI, PROJECTION_ARTICLES, NOTIFICATION_WHERE, whereArgs, NOTIFICATION_SORT_ORDER);
			try {
				final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				// When no rows match, nothing is posted and any notification already shown stays.
				if (c != null && c.moveToFirst()) {
					int count = c.getCount();
					// count is passed twice: once to choose the plural form and once as the format
					// argument, e.g. 3 yields the plural form with the number 3.
					String title = context.getResources().getQuantityString(R.plurals.notification_new_engadget_articles_title, count, count);
					String ticker = context.getResources().getQuantityString(R.plurals.notification_ticker, count, count);
					mBuilder.setSmallIcon(R.drawable.ic_launcher)
							.setTicker(ticker)
							.setContentTitle(title);
					// Exactly one article gets a big-text style with save and delete actions; two
					// or more get an inbox list.
					if (count == 1) {
						NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
						bigTextStyle.setBigContentTitle(title);

						String articleTitle = c.getString(c.getColumnIndexOrThrow("title"));
						bigTextStyle.bigText(articleTitle);
						String guid = c.getString(c.getColumnIndexOrThrow("guid"));
						Intent openIntent = IntentUtil.newOpenNotificationArticleIntent(context, guid);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// All three PendingIntents use request code 0. CANCEL_CURRENT replaces any
						// earlier open intent, and UPDATE_CURRENT on the broadcasts refreshes
						// their extras, so each points at this guid.
						PendingIntent pendingOpenIntent = PendingIntent.getActivity(
								context,
								0,
								openIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						Intent saveIntent = IntentUtil.newSaveNotificationsIntent(context, guid);
						PendingIntent pendingSaveIntent = PendingIntent.getBroadcast(
								context,
								0,
								saveIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						Intent deleteIntent = IntentUtil.newDeleteNotificationsIntent(context, guid);
						PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(
								context,
								0,
								deleteIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						String imageUrl = c.getString(c.getColumnIndexOrThrow("main_image_url"));
						// 64dp converted to pixels for a square thumbnail, e.g. 128px at a density
						// of 2.0.
						int pixs = PixelConversionUtils.convertDpToPixelInt(context, 64);
						String dimsUrl = DimsHelper.buildDimsUrlThumbnail(imageUrl, pixs, pixs, Integer.MAX_VALUE);
						mBuilder.setStyle(bigTextStyle)
								.setContentText(articleTitle)
								.addAction(R.drawable.ic_stat_notify_favorites,
										context.getString(R.string.notification_action_save_for_later),
										pendingSaveIntent)
								.addAction(R.drawable.ic_stat_notify_delete,
										context.getString(R.string.notification_action_delete),
										pendingDeleteIntent)
								.setContentIntent(pendingOpenIntent);

						// Posting waits for the image callback, and happens even when the image is
						// null. The cursor is closed in finally before the callback may run, so
						// every cursor value it needs is read above this call.
						ImageLoader.load(dimsUrl,new ImageLoader.Listener()
						{
							@Override
							public void onResult(String url, Bitmap image)
							{
								if (image != null)	mBuilder.setLargeIcon(image);
								showNotification(context, mBuilder);
							}
						}); 

					} else {
						NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
						inboxStyle.setBigContentTitle(title);
						// do-while because moveToFirst already placed the cursor on the first row;
						// a plain while would skip it. Lines appear newest first by the sort
						// order.
						do {
							String articleTitle = c.getString(c.getColumnIndexOrThrow("title"));
							inboxStyle.addLine(articleTitle);
						} while (c.moveToNext());
						Intent openIntent = IntentUtil.newOpenNotificationsDrawerIntent(context);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// setNumber shows the article count on the notification.
						mBuilder.setStyle(inboxStyle)
								.setNumber(count)
								.setContentText(context.getString(R.string.notification_summary_multi))
								.setContentIntent(PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT));

						showNotification(context, mBuilder);
					}
				}
			} finally {
				// Runs on every path, including when building throws.
				if (c != null) c.close();
			}
		}
	}
	/**
	 * Applies the user's sound and vibration preferences, forces auto-cancel and this icon, then
	 * posts under the editorial id.
	 */
	private static void showNotification(Context context, NotificationCompat.Builder mBuilder){
		if(mBuilder!=null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Falls back to the system default notification sound when no ringtone preference is
			// stored.
			String strRingtonePreference = prefs.getString(context.getString(R.string.prefNotificationsRingtoneKey),Settings.System.DEFAULT_NOTIFICATION_URI.toString());
			Uri ringtoneUri = Uri.parse(strRingtonePreference);
			// setDefaults replaces any earlier defaults, so only vibration is taken from system
			// defaults, and only when the preference is on.
			if(prefs.getBoolean(context.getString(R.string.prefNotificationsVibrateKey),false))
			{
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			// This icon overrides the ic_launcher icon set in updateEditorialNotification.
			mBuilder.setSmallIcon(R.drawable.ic_stat_notify_egdtlogo)
			.setAutoCancel(true)
			.setSound(ringtoneUri);

			// Reusing one id replaces the earlier editorial notification instead of stacking a new
			// one.
			mNotificationManager.notify(NOTIFICATION_ID_EDITORIAL, mBuilder.build());
		}
	}

	/**
	 * Removes the editorial notification posted by showNotification; the podcast notification is
	 * left alone.
	 */
	public static void cancelEditorialNotification(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID_EDITORIAL);
	}
}
