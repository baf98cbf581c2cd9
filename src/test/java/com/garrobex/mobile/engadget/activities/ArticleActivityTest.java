/*
 * Robolectric tests of the article screen, opened either by article id or by a link to the site.
 * Each test builds ArticleActivity, polls the main looper with settle until the server's answer
 * has filled the views, then checks texts, started intents or saved ids. The link helper resolves
 * a browsable view intent through the package manager before building the screen with it. The
 * follow helper then waits for the intent that screen starts when it hands a link on elsewhere.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.utils.PostsPreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/**
 * Activities run on a simulated main looper, so answers posted from other threads appear only when
 * the tests drain it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    /**
     * Host of every site link below; web view URLs and intent data are compared against it.
     */
    private static final String SITE = "https://www.technews.example";

    /**
     * As a JUnit rule it is set up and torn down around each test method.
     */
    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A review opened by id shows its header, score and blocks, and can be bookmarked for the Saved tab; Share before
     * it has arrived shares nothing.
     */
    @Test
    public void readsAReviewWithItsBlocksAndBookmarksIt() throws Exception {
        // Article 1003 is the review whose title, score and blocks are asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article_id", 1003);
        // Stops after create so Share can be pressed before the rest of the lifecycle runs and
        // before any answer has arrived.
        ActivityController<ArticleActivity> opening = Robolectric.buildActivity(ArticleActivity.class, intent).create();
        opening.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // With nothing loaded, Share starts no activity, so there is no next started intent.
        assertNull(shadowOf(opening.get()).getNextStartedActivity());
        // Finishes the lifecycle on the same controller; visible() attaches the window so the
        // views lay out.
        final ArticleActivity activity = opening.start().postCreate(null).resume().visible().get();
        // Up to 200 rounds of settle, roughly 5 s of sleep, until the title has text.
        waitForTitle(activity);

        assertEquals("Lumen Phone 3 review: a great screen let down by its battery", text(activity, R.id.title));
        assertEquals("82", text(activity, R.id.score));
        // Block texts are checked with contains, not by position, so their order in the list does
        // not matter.
        List<String> blocks = Start.texts((RecyclerView) activity.findViewById(R.id.content));
        assertTrue(blocks.toString(), blocks.contains("Lumen's third phone has a screen that stays readable in direct sun."));
        // The price and the con come from different blocks; both must be present.
        assertTrue(blocks.toString(), blocks.contains("$649") && blocks.contains("Short battery life"));

        // Bookmarking stores the id under the saved-articles key that the Saved tab reads.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_bookmark));
        // The id is looked up as the Double 1003.0; an int literal would box to an Integer, which
        // never equals a Double.
        assertTrue(PostsPreferenceHelper.getIds(activity, PostsPreferenceHelper.SAVED_ARTICLES).contains(1003.0));
    }

    /** A tweet block shows the tweet that the tweet service answers for its id. */
    @Test
    public void aTweetBlockShowsItsTweet() throws Exception {
        // Article 1002 holds a tweet block.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article_id", 1002);
        // setup() runs create through visible in one call.
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        View content = activity.findViewById(R.id.content);
        // Polls until the tweet's handle shows up in any text, for at most 200 rounds.
        for (int i = 0; i < 200 && !Start.texts(content).toString().contains("@jonellery"); i++) {
            settle();
        }
        // The tweet row is a single text: author and handle, then the body, then the timestamp,
        // each on its own line.
        assertTrue(Start.texts(content).toString(), Start.texts(content).contains("Jon Ellery @jonellery\n"
                + "Took the Ferrite apart in four minutes with no tools. The battery slides out from the front.\n"
                + "Thu Mar 07 18:45:00 +0000 2019"));
    }

    /** Links to the site open this screen, which sends the root to Home, a tag to its screen, a post to its article, a video post to the video screen and any other page to the web view. */
    @Test
    public void siteLinksLandWhereTheirPathSays() throws Exception {
        // follow returns the intent the link screen starts; for the root path that intent targets
        // the home screen.
        assertEquals(MainActivity.class.getName(), follow(SITE + "/").getComponent().getClassName());
        // A tag path hands on the tag's name as the extra, here "gear".
        Intent tag = follow(SITE + "/tag/gear/");
        assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("gear", tag.getStringExtra("extra_featured_category"));
        // This post is routed to the web view, and its full URL is carried as the intent's data.
        Intent page = follow(SITE + "/2019/03/03/streaming-price-table/");
        assertEquals(EngadgetWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SITE + "/2019/03/03/streaming-price-table/", page.getDataString());
        // A video post starts the video screen with the hash the test expects for that post.
        Intent video = follow(SITE + "/2019/03/05/robot-folds-laundry-video/");
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("robot-fold-01", video.getStringExtra("video_hash"));

        // An ordinary post stays on this screen, so the test waits for its title instead of a
        // started intent; the http scheme still resolves to this screen.
        Activity post = link("http://www.technews.example/2019/03/08/solar-kites-weather-station/");
        waitForTitle(post);
        assertEquals("Solar kites keep a remote weather station running through winter", text(post, R.id.title));
    }

    /** A block type the app can't draw opens the page it points to in the web view. */
    @Test
    public void anUnknownBlockOpensItsPageInTheWebView() throws Exception {
        // The last block of article 1006 has a type the app cannot draw.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article_id", 1006);
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        waitForTitle(activity);
        RecyclerView content = (RecyclerView) activity.findViewById(R.id.content);
        // The unknown block is taken as the last laid-out row (child count minus one), and the
        // click goes to its unknown_layout view.
        content.getChildAt(content.getChildCount() - 1).findViewById(R.id.unknown_layout).performClick();

        // The intent the click started is used to build a real web view activity, so the URL is
        // checked where it is actually loaded.
        Intent web = shadowOf(activity).getNextStartedActivity();
        EngadgetWebViewActivity page = Robolectric.buildActivity(EngadgetWebViewActivity.class, web).setup().get();
        assertEquals(SITE + "/2019/03/03/streaming-price-table/",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Asserting the resolution first means a broken intent filter fails here instead of showing up
     * later as the wrong screen.
     */
    private static Activity link(String url) throws Exception {
        // The intent is limited to the app's own package, so only its manifest is searched.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ArticleActivity.class.getName(), handler.activityInfo.name);
        return Robolectric.buildActivity(ArticleActivity.class, view).setup().get();
    }

    /**
     * Returns null if nothing has been started within 200 rounds.
     */
    private static Intent follow(String url) throws Exception {
        Activity activity = link(url);
        // peek leaves the intent queued, so the getNext call below still returns it.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            settle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns after 200 rounds even if the title is still empty; the caller's assertion then
     * reports the empty text.
     */
    private static void waitForTitle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && text(activity, R.id.title).isEmpty(); i++) {
            settle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the server's answers, which arrive on other threads, reach the main looper. */
    private static void settle() throws InterruptedException {
        // Runs whatever is already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives background threads time to post their results.
        Thread.sleep(25);
        // Runs what they posted in the meantime.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
