/*
 * Puts two chosen topics in shared preferences and two unread alerts in the notification provider,
 * then opens the My News tab of MainActivity against the stub servers. The test reads the For You
 * list, the Alerts list and the topic chooser in turn. Tapping the newer alert is checked for the
 * ArticleActivity intent and for the read flag in the provider. Picking one more topic and
 * pressing the chooser's Next is checked against the push tags and the For You sections.
 */
package com.garrobex.mobile.engadget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.ArticleActivity;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.data.EngadgetContract;
import com.garrobex.mobile.engadget.data.helpers.NotificationHelper;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.models.Topic;
import com.garrobex.mobile.engadget.utils.SharedPreferenceHelper;
import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class MyNewsTabsFragmentTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * With Gaming and Science chosen, the My News tab's For You shows their posts from the server, Alerts the stored
     * pushes newest first (unread in bold; a tap opens the article and marks it read) and Customize Topics the
     * chooser, whose Save makes the choice the push tags and For You's sections.
     */
    @Test
    public void showsChosenTopicsPostsTheAlertsAndTheChooser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Topics at indices 1 and 4 are Gaming and Science, as the assertions below show; they are
        // saved before the activity starts so its fragments read them.
        List<Topic> topics = SharedPreferenceHelper.getTopics(app);
        topics.get(1).setSelected(true);
        topics.get(4).setSelected(true);
        SharedPreferenceHelper.saveTopics(topics, app);
        // Times 1000 and 2000 make the second alert the newer one, so it must be row 0.
        storeAlert(app, "1003", "Lumen Phone 3 reviewed", 1000);
        storeAlert(app, "1005", "Co-op games for spring", 2000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Start.run(3);

        List<String> forYou = Start.texts(activity.findViewById(R.id.for_you_recycler));
        assertTrue(forYou.toString(), forYou.containsAll(Arrays.asList("Gaming", "Science",
                "The co-op games worth playing this spring", "Solar kites keep a remote weather station running through winter")));
        // Gear was not chosen, so no Gear section may appear yet.
        assertTrue(forYou.toString(), !forYou.contains("Gear"));

        RecyclerView alerts = (RecyclerView) activity.findViewById(R.id.notification_recycler);
        assertEquals(2, alerts.getChildCount());
        TextView newest = (TextView) alerts.getChildAt(0).findViewById(R.id.notification_title);
        assertEquals("Co-op games for spring", newest.getText().toString());
        // Bold marks the alert as unread, since both rows were stored with a read flag of 0.
        assertEquals(Typeface.BOLD, newest.getTypeface().getStyle());
        alerts.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The alert's id was stored as the string "1005" and comes back as an int extra.
        assertEquals(1005, opened.getIntExtra(ArticleActivity.ARTICLE_ID, 0));
        assertTrue(NotificationHelper.getNotifications(app, EngadgetContract.Notification.CONTENT_URI,
                "notification_id = ?", new String[]{"1005"}, null).get(0).isRead());

        RecyclerView chooser = (RecyclerView) activity.findViewById(R.id.my_news_pager).findViewById(R.id.topics_recycler);
        assertEquals(7, chooser.getAdapter().getItemCount());
        // Child 0 is Gear, the third tag expected after saving.
        chooser.getChildAt(0).findViewById(R.id.clickeable_view).performClick();
        ((View) chooser.getParent()).findViewById(R.id.next_button).performClick();
        Start.run(2);
        assertEquals(new HashSet<>(Arrays.asList("gear", "gaming", "science")),
                UAirship.shared().getPushManager().getTags());
        assertTrue(Start.texts(activity.findViewById(R.id.for_you_recycler)).contains("Gear"));
    }

    /**
     * Inserts one notification row straight through the content resolver, with no push received;
     * topic and alert text are fixed, the row is unread, and time decides its place in the list.
     */
    private static void storeAlert(Context context, String postId, String title, long time) {
        ContentValues row = new ContentValues();
        row.put(EngadgetContract.Notification.NOTIFICATION_ID, postId);
        row.put(EngadgetContract.Notification.NOTIFICATION_TOPIC, "gaming");
        row.put(EngadgetContract.Notification.NOTIFICATION_TITLE, title);
        row.put(EngadgetContract.Notification.NOTIFICATION_ALERT, "News on your topics");
        row.put(EngadgetContract.Notification.NOTIFICATION_IS_READ, 0);
        row.put(EngadgetContract.Notification.NOTIFICATION_TIME, time);
        context.getContentResolver().insert(EngadgetContract.Notification.CONTENT_URI, row);
    }
}
