/*
 * Drives push handling through UAirship. deliver builds a push bundle with a post id, title, tags,
 * alert text and the save_category interactive type, and hands it to the shared PushManager. Each
 * step then fires one of the posted notification's intents and checks the started activity, the
 * toast, the saved-post preference and the stored alert. Start.run follows every delivery and
 * every sent intent, with 2 instead of 0.5 where the saved tab has to load. Alerts are looked up
 * by post id through NotificationHelper, and each action reads notifications().get(0) right after
 * its own delivery.
 */
package com.garrobex.mobile.engadget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.data.EngadgetContract;
import com.garrobex.mobile.engadget.data.helpers.NotificationHelper;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.models.Notification;
import com.garrobex.mobile.engadget.utils.PostsPreferenceHelper;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class EngadgetAirshipReceiverTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A push the service brings is shown by the app's notification factory with the Save button and kept in the
     * alerts history; opening it opens the article and marks it read, its Save button bookmarks the post, dismissing
     * marks it read; with alerts off a push is kept but not shown.
     */
    @Test
    public void pushIsShownKeptOpenedSavedAndDismissed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start.run(0.5);
        // Push is switched on through the app's autopilot before any delivery and switched off
        // only for the last push.
        EngadgetUAAutopilot.togglePush(true);

        deliver("1005", "The co-op games worth playing this spring");
        List<android.app.Notification> shown = notifications();
        assertEquals(1, shown.size());
        android.app.Notification notification = shown.get(0);
        assertEquals("The co-op games worth playing this spring", shadowOf(notification).getContentTitle().toString());
        // The content text is the push's alert, while the title comes from article_title.
        assertEquals("News on gaming", shadowOf(notification).getContentText().toString());
        assertEquals("Save", notification.actions[0].title.toString());
        // Showing the push also stores it in the alerts history, unread.
        assertFalse(alert("1005").isRead());

        // Opening the notification starts ArticleActivity with the post id as an int extra: the
        // postID string "1005" arrives as 1005.
        notification.contentIntent.send();
        Start.run(0.5);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1005, opened.getIntExtra(ArticleActivity.ARTICLE_ID, 0));
        assertTrue(alert("1005").isRead());

        deliver("1003", "Lumen Phone 3 reviewed");
        // Action 0, Save, stores the post id in the SAVED_ARTICLES list, which reads back as
        // doubles, so 1003 appears as 1003.0. It starts no activity and still marks the alert
        // read.
        notifications().get(0).actions[0].actionIntent.send();
        Start.run(0.5);
        assertEquals(Arrays.asList(1003.0), PostsPreferenceHelper.getIds(app, PostsPreferenceHelper.SAVED_ARTICLES));
        assertEquals("Saved for later", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(alert("1003").isRead());
        // The saved tab at index 2 should then list that one post under its full feed title, not
        // the push's shorter title.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Start.run(2);
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which is
        // how the saved tab's fragment is found.
        View savedTab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        RecyclerView saved = (RecyclerView) savedTab.findViewById(R.id.posts_recycler);
        assertEquals(1, saved.getChildCount());
        assertEquals("Lumen Phone 3 review: a great screen let down by its battery",
                ((TextView) saved.getChildAt(0).findViewById(R.id.post_title)).getText().toString());

        deliver("1001", "Solar kites");
        // Swiping the notification away sends its deleteIntent, which also marks the alert read.
        notifications().get(0).deleteIntent.send();
        Start.run(0.5);
        assertTrue(alert("1001").isRead());

        EngadgetUAAutopilot.togglePush(false);
        // Counting before and after shows that a push with alerts off adds no notification, though
        // it is still stored unread.
        int posted = notifications().size();
        deliver("1002", "Ferrite laptop");
        assertEquals(posted, notifications().size());
        assertFalse(alert("1002").isRead());
    }

    private static void deliver(String postId, String title) throws InterruptedException {
        // Every push carries the same tags, alert text and save_category interactive type; only
        // the post id and title change between calls.
        Bundle push = new Bundle();
        push.putString("postID", postId);
        push.putString("article_title", title);
        push.putString("push_tags", "gaming,culture");
        push.putString(PushMessage.EXTRA_ALERT, "News on gaming");
        push.putString(PushMessage.EXTRA_INTERACTIVE_TYPE, "save_category");
        UAirship.shared().getPushManager().deliverPush(new PushMessage(push));
        Start.run(0.5);
    }

    private static List<android.app.Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the first stored alert whose notification_id equals the post id; get(0) throws if
     * none was stored.
     */
    private static Notification alert(String postId) {
        return NotificationHelper.getNotifications(RuntimeEnvironment.getApplication(),
                EngadgetContract.Notification.CONTENT_URI, "notification_id = ?", new String[]{postId}, null).get(0);
    }
}
