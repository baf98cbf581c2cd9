/*
 * Receives cloud push messages carrying an article url and, when the user has turned notifications
 * on, stamps matching stored articles with a notification time and refreshes the editorial
 * notification. onMessage passes the url to handlePushNotificationUrl, which first tries a
 * provider update; only when no row matched does it call fetchArticle to download the article and
 * insert it. The notification is updated only if one of those two steps produced a row.
 */
package com.garrobex.mobile.engadget.simplepush;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrobex.gcm.CloudIntentService;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contenthub.ArticleItem;
import com.garrobex.mobile.engadget.contenthub.ContenthubFeedRequester;
import com.garrobex.mobile.engadget.contenthub.FeedItem;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.utils.NotificationUtil;

import java.io.IOException;

public class SimplePushHandler extends CloudIntentService {

    private static final String TAG = SimplePushHandler.class.getSimpleName();

    private static final String EXTRA_MESSAGE = "msg";
    private static final String EXTRA_URL = "url";

    public SimplePushHandler() {
        super(TAG);
    }

    @Override
    protected void onMessage(Context context, Intent payLoad) {
        // A null context or payload drops the message without any work; only the url extra drives
        // what follows.
        if (context != null && payLoad != null) {
            String msg = payLoad.getStringExtra(EXTRA_MESSAGE);
            String url = payLoad.getStringExtra(EXTRA_URL);
            handlePushNotificationUrl(context, url);
        }
    }

    public static void handlePushNotificationUrl(Context context, String url) {

        // A null or empty url does nothing, and since the notifications preference defaults to
        // false, nothing happens either until the user has enabled it.
        if (url != null && !url.isEmpty()) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isNotificationsSelected = sharedPref.getBoolean(
                    context.getString(R.string.prefNotificationsEnabledKey), false);

            if (isNotificationsSelected) {
                // Turns escaped slashes back into plain ones, doubled-backslash form first:
                // running the single form first would turn the three characters \\/ into \/ and
                // leave a backslash behind, while this order turns both \\/ and \/ into /, so a\/b
                // becomes a/b.
                url = url.replace("\\\\/", "/").replace("\\/", "/");

                // update the DB for ALL records matching the url...

                String[] whereArgs = {url};

                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("notification_time", System.currentTimeMillis());

                // update returns the number of rows changed, so any positive count means the
                // article is already stored; the pattern holds no wildcards of its own, so it
                // matches a guid equal to the url.
                boolean bArticleFound = cr.update(ArticleTableColumns.CONTENT_URI, values, "guid LIKE ?", whereArgs) > 0;

                // article not stored yet, fetch it from the feed
                if (!bArticleFound) {
                    bArticleFound = fetchArticle(context, url);
                }

                if (bArticleFound) {
                    NotificationUtil.updateEditorialNotification(context);
                }

            }
        }
    }

    /**
     * Requests the article feed for url up to three times; the first response with a non-null item
     * array ends the loop, and those items go to the provider stamped with the current time,
     * making the result true. Runs on the caller's thread and blocks through all waits.
     */
    private static boolean fetchArticle(Context context, String url) {
        boolean result = false;
        if (!StringUtil.isNullOrEmpty(url)) {

            ArticleItem[] items = null;
            int MAX_RETRIES = 3;
            int nRetries = 0;

            // retry a few times, waiting between attempts
            while (nRetries < MAX_RETRIES) {
                try {
                    FeedItem data = ContenthubFeedRequester.getArticle(url);

                    if (data != null && data.getChannel() != null) {
                        items = data.getChannel().getItem();
                        if (items != null) {
                            // A successful attempt leaves the loop here, skipping the wait below.
                            break;
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // Every failed attempt, including the third, sleeps 300 seconds, so three
                    // failures hold the caller about 15 minutes plus request time before false is
                    // returned; an interrupt is only logged and retrying goes on.
                    Thread.sleep(300 * 1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nRetries++;
            }

            if (items != null) {
                SyncHelper.pushArticlesToProvider(context.getContentResolver(), items, System.currentTimeMillis());
                result = true;
            }
        }
        return result;
    }
}
