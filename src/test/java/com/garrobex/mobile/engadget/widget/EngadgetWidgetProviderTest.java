/*
 * Exercises the home-screen widget provider on a large screen. A widget id is bound to
 * EngadgetWidgetProvider, and its configure screen, found through the widget info xml, sets the
 * reload time. Update and alarm broadcasts are then handed straight to new provider instances. The
 * provider's static fields isParsingDone, latestArticles and numOfArticles carry the parsed
 * headlines between those instances, and the test polls and reads them. text() reads the widget
 * views held by the AppWidgetManager shadow, and taps on them lead through the started-activity
 * queue to Tabs3 and the story screen, or to AlertMsg when offline.
 */
package com.garrobex.mobile.engadget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.storyview.StoryViewTablet;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;
import com.garrobex.mobile.engadget.tabview.Tabs3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs as a large screen, the tablet case in which a tap ends on StoryViewTablet.
 */
@RunWith(DeviceTestRunner.class)
@Config(qualifiers = "large")
public class EngadgetWidgetProviderTest {

    /**
     * The app widget id used throughout; any value works as long as the bind, the configure
     * intent, the updates and text() all use the same one.
     */
    private static final int WIDGET = 7;

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A widget configured to reload every 5 minutes loads the latest headlines, shows them one an alarm tick, and a tap
     * opens the headline shown through Tabs3, on a tablet the story screen.
     */
    @Test
    public void configuredWidgetShowsHeadlinesAndTapOpensTheStory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, EngadgetWidgetProvider.class);
        // Binding registers the id with the manager shadow so that getViewFor can later return the
        // widget's views.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET, provider);

        // The configure activity's class is read from the provider's info xml and started with the
        // configure action and the widget id, as a launcher would start it.
        Activity configure = Robolectric.buildActivity(Class.forName(configureActivity(app, provider))
                .asSubclass(Activity.class), new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET)).setup().get();
        // Option 3 is the default choice; option 2 is the one that stores a reload time of 5,
        // which the preference check below reads back.
        assertTrue(((RadioButton) configure.findViewById(R.id.wGroupOption3)).isChecked());
        configure.findViewById(R.id.wGroupOption2).performClick();
        configure.findViewById(R.id.installBut).performClick();
        // Finishing configuration with RESULT_OK is what lets the widget be added.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(5, app.getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE).getInt("widgetRefreshTime", 0));

        // the host's broadcasts go to this receiver alone (Robolectric would hand them to every widget provider)
        new EngadgetWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET}));
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the update, before parsing ends, the widget shows its loading text.
        assertEquals("Widget Loading...", text(app, R.id.preloaderText));
        // Polls at most 200 times 25 ms, about five seconds, for the background parse flag, idling
        // the looper each round so posted view updates are applied; if the flag never turns true
        // the loop just ends and the later asserts fail.
        for (int i = 0; i < 200 && !EngadgetWidgetProvider.isParsingDone; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowAlarmManager.ScheduledAlarm tick = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alarm repeats every 15000 ms, the pace at which headlines change.
        assertEquals(15000, tick.getIntervalMs());
        // Handing the alarm's saved intent to a fresh provider plays one tick at once instead of
        // waiting for the alarm.
        new EngadgetWidgetProvider().onReceive(app, shadowOf(tick.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the first tick the widget shows the first parsed headline.
        String headline = EngadgetWidgetProvider.latestArticles.get(0).getTitle();
        assertEquals(headline, text(app, R.id.textContent));
        assertTrue(text(app, R.id.postedTime).startsWith("Posted "));

        // The whole layout carries the tap intent, so clicking it starts what a tap on the widget
        // would.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET).findViewById(R.id.parentLinearLayout)
                .performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(Tabs3.class.getName(), tap.getComponent().getClassName());
        assertEquals(headline, tap.getStringExtra("com.garrobex.mobile.engadget.tabview.ARTICLE_TITLE"));
        Robolectric.buildActivity(Tabs3.class, tap).setup();
        // Tabs3 starts two activities in turn, the story screen first and then ActionBarActivity,
        // so the first one taken off the queue is kept as the story and the second is checked at
        // once.
        Intent story = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionBarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent()
                .getClassName());
        assertEquals(StoryViewTablet.class.getName(), story.getComponent().getClassName());
        StoryViewTablet shown = Robolectric.buildActivity(StoryViewTablet.class, story).setup().get();
        // The counter reads "1 of N", with N the provider's article count; twenty parsed headlines
        // give "1 of 20".
        assertEquals("1 of " + EngadgetWidgetProvider.numOfArticles,
                ((TextView) shown.findViewById(R.id.Counter)).getText().toString());
        // The story's web view is the first child of WebHoldr, and its page arrives by
        // loadDataWithBaseURL, so the loop waits up to about five seconds for that call.
        WebView page = (WebView) ((ViewGroup) shown.findViewById(R.id.WebHoldr)).getChildAt(0);
        for (int i = 0; i < 200 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(headline));
    }

    /** Each tick shows the next headline, wrapping after the last; offline, a tap opens the no-connection alert. */
    @Test
    public void ticksCycleHeadlinesAndOfflineTapAlerts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, EngadgetWidgetProvider.class);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET, provider);
        // The update is addressed to the provider alone and names only the bound widget id.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET});
        new EngadgetWidgetProvider().onReceive(app, update);
        for (int i = 0; i < 200 && !EngadgetWidgetProvider.isParsingDone; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The tick intent is taken once from the scheduled alarm and replayed as often as needed.
        Intent tick = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        int count = EngadgetWidgetProvider.numOfArticles;
        // Runs count + 1 ticks so that the last one shows the wrap: with 3 articles the ticks show
        // indexes 0, 1, 2 and then 0 again.
        for (int shown = 0; shown <= count; shown++) {
            new EngadgetWidgetProvider().onReceive(app, tick);
            assertEquals(EngadgetWidgetProvider.latestArticles.get(shown % count).getTitle(),
                    text(app, R.id.textContent));
        }

        // With the default network inactive, the next tick builds the widget's offline tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        new EngadgetWidgetProvider().onReceive(app, tick);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET).findViewById(R.id.parentLinearLayout)
                .performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertMsg.class.getName(), tap.getComponent().getClassName());
        // AlertMsg shows its text in a dialog, so the latest dialog's message view is read.
        Robolectric.buildActivity(AlertMsg.class, tap).setup();
        assertEquals("Please check your internet connection and try again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The configure screen the widget's info xml names. */
    private static String configureActivity(Context app, ComponentName provider) throws Exception {
        // getReceiverInfo with GET_META_DATA gives the receiver's meta-data, whose
        // appwidget-provider entry is the resource id of the widget info xml.
        int info = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData
                .getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser xml = app.getResources().getXml(info);
        // Skips parser events up to the first start tag, the root element, whose android:configure
        // attribute names the activity.
        while (xml.next() != XmlPullParser.START_TAG) {
            // to the appwidget-provider element
        }
        // The attribute is read in the android namespace; a null here would make Class.forName
        // fail in the caller.
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
    }

    private static String text(Context app, int id) {
        // getViewFor returns the view the shadow built from the provider's latest update, so the
        // text is whatever the last broadcast pushed.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
