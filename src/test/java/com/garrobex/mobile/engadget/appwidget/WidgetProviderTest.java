/*
 * Places home-screen widgets through Robolectric's app widget manager shadow and drives them with
 * the broadcasts their buttons send, checking the rendered views after each step. A sync of the
 * account fills the article data the widget lists, and the run helper keeps the main looper
 * turning until that sync is over, so nearly every step is followed by run. The send, flipper and
 * text helpers address one widget by its id, which is how the checks tell two widgets apart.
 */
package com.garrobex.mobile.engadget.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Steps;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.intent.IntentUtil;
import com.garrobex.mobile.engadget.ui.ArticleViewActivity;
import com.garrobex.mobile.engadget.ui.EngadgetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceTestRunner.class)
public class WidgetProviderTest {

    /**
     * Authority the sync runs under, taken from the article content uri, so sync status and
     * request counts are read for the same authority.
     */
    private static final String AUTHORITY = ArticleTableColumns.CONTENT_URI.getAuthority();

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A widget added to the home screen shows the synced articles, newest first, with image, title and time; next and
     * previous flip them; refresh runs a sync and shows progress until it is done; a tap opens the article screen.
     */
    @Test
    public void widgetShowsTheArticlesFlipsRefreshesAndOpensTheTappedOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Account account = EngadgetApplication.getSyncAccount();
        // The sync is finished before the widget exists, so its first render already has articles;
        // the second run lets the widget load them.
        SyncHelper.requestInitialSync(account);
        run(account);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        run(account);

        View item = flipper(widgets, id).getCurrentView();
        assertEquals("Solar kites keep a remote weather station running through winter",
                text(item, R.id.widget_item_title));
        assertEquals("8 Mar 2019", text(item, R.id.widget_item_time));
        assertTrue(((ImageView) item.findViewById(R.id.widget_item_image)).getDrawable() instanceof BitmapDrawable);
        // Position trace: the flipper starts at 0, next moves to 1, next to 2, previous back to 1,
        // so the second-newest article shows.
        send(id, WidgetProvider.NEXT_ACTION);
        send(id, WidgetProvider.NEXT_ACTION);
        send(id, WidgetProvider.PREV_ACTION);
        run(account);
        assertEquals("Hands-on with the Ferrite modular laptop",
                text(flipper(widgets, id).getCurrentView(), R.id.widget_item_title));

        // The request count is read before refresh so exactly one new request can be checked.
        int requests = ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests;
        send(id, WidgetProvider.REFRESH_ACTION);
        // Only the main looper is idled, without waiting for the sync, so the check sees the
        // widget right after the refresh broadcast.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.progress).getVisibility());
        run(account);
        assertEquals(requests + 1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.refresh).getVisibility());
        // Once the sync is over the refresh button is back and progress is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.progress).getVisibility());

        AdapterViewFlipper flipper = flipper(widgets, id);
        // A click on item 0 goes through the flipper's item click and must start the first
        // activity with the article's guid.
        flipper.performItemClick(flipper.getCurrentView(), 0, flipper.getAdapter().getItemId(0));
        run(account);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EngadgetActivity.class.getName(), opened.getComponent().getClassName());
        String guid = "https://www.technews.example/2019/03/08/solar-kites-weather-station/";
        assertEquals(guid, opened.getStringExtra(IntentUtil.EXTRA_ARTICLE_GUID));
        // Building that activity from the captured intent must forward the same guid to the
        // article view screen.
        Robolectric.buildActivity(EngadgetActivity.class, opened).setup();
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(guid, article.getStringExtra(IntentUtil.EXTRA_ARTICLE_GUID));
    }

    /** A widget added before any sync says the stories could not be loaded; a refresh that syncs shows them. */
    @Test
    public void refreshAfterTheErrorShowsTheStories() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        Account account = EngadgetApplication.getSyncAccount();
        // No sync was requested, so run only gives the widget time to render, and it finds no
        // articles.
        run(account);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.error_message).getVisibility());

        // The refresh broadcast alone must start a sync; afterwards the error hides and the
        // flipper shows the newest article.
        send(id, WidgetProvider.REFRESH_ACTION);
        run(account);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.error_message).getVisibility());
        assertEquals(View.VISIBLE, flipper(widgets, id).getVisibility());
        assertEquals("Solar kites keep a remote weather station running through winter",
                text(flipper(widgets, id).getCurrentView(), R.id.widget_item_title));
    }

    /** With two widgets placed, a tap on one widget's next button flips that widget only. */
    @Test
    public void eachWidgetsButtonsActOnThatWidget() throws Exception {
        Account account = EngadgetApplication.getSyncAccount();
        SyncHelper.requestInitialSync(account);
        run(account);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int first = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        int second = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        run(account);

        View shown = widgets.getViewFor(first);
        // The tap goes to the first widget's own next button rather than a broadcast built here,
        // so it checks the id bound to that button; the second widget must stay on the newest
        // article.
        Steps.tap(shown, shown.findViewById(R.id.next_btn));
        run(account);
        assertEquals("Hands-on with the Ferrite modular laptop",
                text(flipper(widgets, first).getCurrentView(), R.id.widget_item_title));
        assertEquals("Solar kites keep a remote weather station running through winter",
                text(flipper(widgets, second).getCurrentView(), R.id.widget_item_title));
    }

    /**
     * Sends the action straight to WidgetProvider with the widget id in EXTRA_APPWIDGET_ID, so the
     * action names one widget.
     */
    private static void send(int id, String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(),
                WidgetProvider.class).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    private static AdapterViewFlipper flipper(ShadowAppWidgetManager widgets, int id) {
        // Finds the flipper in the view the shadow last rendered for that widget id.
        return (AdapterViewFlipper) widgets.getViewFor(id).findViewById(R.id.article_view_flipper);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run until no sync is active, and a little longer. */
    private static void run(Account account) throws InterruptedException {
        // The first 10 rounds always run, so a sync not yet active still gets time; after that it
        // runs while a sync is active, up to 200 rounds of a main looper idle and a 50 ms sleep,
        // about 0.5 s to 10 s in all.
        for (int i = 0; i < 10 || (i < 200 && ContentResolver.isSyncActive(account, AUTHORITY)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
