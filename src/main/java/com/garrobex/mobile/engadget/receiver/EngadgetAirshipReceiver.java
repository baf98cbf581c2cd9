package com.garrobex.mobile.engadget.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.data.ApiResponseProcessor;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.PostsPreferenceHelper;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import java.util.Hashtable;

/**
 * Intent receiver for push notifications.
 */
public class EngadgetAirshipReceiver extends AirshipReceiver {

    private static final String TAG = EngadgetAirshipReceiver.class.getSimpleName();
    /**
     * A single table is shared by every callback. Each handler clears it before filling it, and
     * trackEvent copies its entries into a new table, so later reuse does not change an event
     * already sent.
     */
    private Hashtable<String, String> mParams = new Hashtable<>();

    @Override
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        // No implementation by design
    }

    @Override
    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        // No implementation by design
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        // No implementation by design
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {

        ApiResponseProcessor.processNotificationResponse(context, message, 0);

        // Track push received
        mParams.clear();
        if (message != null) {
            mParams.put("ID", message.getPushBundle().getString("postID"));
            // Only the first comma-separated tag is reported as the Topic; "gaming,mobile" gives
            // "gaming".
            String pushTag = message.getPushBundle().getString("push_tags").split(",")[0];
            mParams.put("Topic", pushTag);
            // The detail text joins post ID and topic, e.g. "1234, gaming"; trackEvent cuts it to
            // 100 characters.
            MetricsHelper.trackEvent(MetricsHelper.PUSH_NOTIFICATION_RECEIVED, message.getPushBundle().getString("postID") + ", " + pushTag, mParams);
        }
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        // No implementation by design
    }

    /**
     * Overriding this method to be able to handle the push notification when it has been selected by the user.
     */
    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {

        PushMessage pm = notificationInfo.getMessage();
        String postID = pm.getPushBundle().getString("postID");

        // Track push open
        mParams.clear();
        if (pm != null) {
            mParams.put("ID", postID);
            String pushTag = pm.getPushBundle().getString("push_tags").split(",")[0];
            mParams.put("Topic", pushTag);
            MetricsHelper.trackEvent(MetricsHelper.PUSH_NOTIFICATION_OPENED, postID + ", " + pushTag, mParams);
        }

        if (postID != null) {

            // Open, bookmark and dismiss all pass the same status value, 1, for this post.
            ApiResponseProcessor.updateNotificationReadStatus(1, Integer.parseInt(postID), context);

            // Launch an article activity in a new task.
            Intent article = new Intent(context, ArticleActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // NEW_TASK.
            article.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // ArticleActivity gets the ID as an int, while the bookmark path parses the same text
            // as a double.
            article.putExtra("article_id", Integer.parseInt(postID));
            context.startActivity(article);
        }

        // Returning true tells Airship the open was handled, so it does not launch its default
        // activity as well.
        return true;
    }

    /**
     * Overriding this method to be able to handle the push notification when the bookmark action button has been selected by the user.
     */
    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {

        PushMessage pm = notificationInfo.getMessage();
        String postID = pm.getPushBundle().getString("postID");
        if (postID == null) {
            return true;
        }
        // The result picks the toast. False shows the already-saved message; true shows the saved
        // message and also sends ARTICLE_BOOKMARKED.
        boolean articleBookMarked = PostsPreferenceHelper.addId(context, Double.parseDouble(postID));

        // Track bookmark from push
        mParams.clear();
        if (pm != null) {
            mParams.put("ID", postID);
            String pushTag = pm.getPushBundle().getString("push_tags").split(",")[0];
            mParams.put("Topic", pushTag);
            MetricsHelper.trackEvent(MetricsHelper.ARTICLE_SAVED_FROM_PUSH, postID + ", " + pushTag, mParams);
        }

        if (!articleBookMarked) {
            Toast.makeText(context, R.string.already_saved_indicator, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.saved_indication, Toast.LENGTH_SHORT).show();

            // Track saved
            MetricsHelper.trackEvent(MetricsHelper.ARTICLE_BOOKMARKED, postID, null);
        }

        // A bookmark marks the notification read like a plain open, but no article screen is
        // launched.
        ApiResponseProcessor.updateNotificationReadStatus(1, Integer.parseInt(postID), context);

        return true;
    }

    /**
     * Overriding this method to be able to handle the push notification when it has been dismissed by the user.
     */
    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {

        // Mark the notification as read.
        String postID = notificationInfo.getMessage().getPushBundle().getString("postID");
        if (postID != null) {
            ApiResponseProcessor.updateNotificationReadStatus(1, Integer.parseInt(postID), context);
        }
    }
}
