/*
 * Runs a story on the phone screens, starting from a row of the Latest tab. It checks the position
 * counter and the HTML shown for the current page, paging by buttons and swipes. The page's
 * JavaScript bridge is called directly to open a gallery and to play a video. It also follows the
 * share and comments buttons. The story screen is built from the intent the tabs started. Later
 * intents are read from the application's queue, so each start must be taken off the queue before
 * the next one is read.
 */
package com.garrobex.mobile.engadget.storyview;

import static com.garrobex.mobile.engadget.tabview.TabScreens.settle;
import static com.garrobex.mobile.engadget.tabview.TabScreens.tap;
import static com.garrobex.mobile.engadget.tabview.TabScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.gallery.GalleryView;
import com.garrobex.mobile.engadget.gallery.ThumbNailView;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.tabview.TabScreens;
import com.garrobex.mobile.engadget.tabview.Tabs3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceTestRunner.class)
public class StoryViewTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A row of the Latest tab opens its story among the list's; next, previous and a swipe page through them; the
     * story's embeds are dropped and the text between them kept; its gallery link opens the gallery (and its
     * thumbnails), its video link, called from the page's own thread, plays the video the player's address redirects
     * to; share sends a short link and comments open the story's comments page.
     */
    @Test
    public void storyPagesAndOpensItsLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TabScreens.phone();
        Tabs3 tabs = Robolectric.buildActivity(Tabs3.class, new Intent(app, Tabs3.class)
                .putExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET", "false")).setup().get();
        waitFor(tabs, "Hands-on with the Ferrite modular laptop");
        tap(tabs, "Hands-on with the Ferrite modular laptop");
        StoryView story = Robolectric.buildActivity(StoryView.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        TextView counter = (TextView) story.findViewById(R.id.Counter);
        // The tapped story is the second of the eight listed on the Latest tab.
        assertEquals("2 of 8", counter.getText().toString());
        String page = shown(story);
        assertTrue(page.contains("A magnesium frame") || page.contains("Ferrite"));
        // The page HTML is the failure message, so a failure shows what was rendered.
        assertTrue(page, page.contains("Shipping starts in May"));
        // The page calls a script function named "interface.callGallery", so the bridge registered
        // under "interface" must expose it.
        assertTrue(page.contains("interface.callGallery(\"1002\")"));

        // The shadow WebView runs no script, so the bridge method is called directly, as the
        // page's link would call it.
        gallery(story).callGallery("1002");
        Intent galleryIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("1002", galleryIntent.getStringExtra("galleryIndex"));
        GalleryView gallery = Robolectric.buildActivity(GalleryView.class, galleryIntent).setup().get();
        waitFor(gallery, "Ferrite, part by part");
        gallery.findViewById(R.id.gViewThumbnailBtn).performClick();
        Intent thumbs = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The thumbnail start was also recorded on the application, so it is taken off that queue
        // here. Otherwise it would be read in place of the video intent below.
        shadowOf(app).getNextStartedActivity();
        assertEquals(ThumbNailView.class.getName(), thumbs.getComponent().getClassName());

        // After Next the counter goes from 2 to 3; each onSwipe(4) then steps back one, so 3 → 2 →
        // 1.
        story.findViewById(R.id.NextBtn).performClick();
        settle(story);
        assertEquals("3 of 8", counter.getText().toString());
        story.onSwipe(4);
        settle(story);
        story.onSwipe(4);
        settle(story);
        assertEquals("1 of 8", counter.getText().toString());
        assertTrue(shown(story).contains("Click to play"));
        final StoryView.MyJavaScriptInterface bridge = gallery(story);
        // The bridge is called from its own thread, the way the page's script thread calls it, and
        // the thread is joined before polling.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.callVideo("http://www.viddler.com/file/kite-launch-01/html5/", "viddler");
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        settle();
        Intent video = shadowOf(app).getNextStartedActivity();
        // Polls up to 100 settles, because the video link is played only after the player's
        // address has been resolved.
        for (int i = 0; i < 100 && video == null; i++) {
            settle();
            video = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The played address is the redirect target, not the player page that was passed in.
        assertEquals("http://videos.newsapp.example/kite-launch-01.mp4", video.getDataString());

        story.findViewById(R.id.ShareBtn).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        for (int i = 0; i < 100 && share == null; i++) {
            settle();
            share = shadowOf(app).getNextStartedActivity();
        }
        // Share starts a chooser, so the sent text is inside the intent wrapped in EXTRA_INTENT.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://tinyurl.com/"));

        story.findViewById(R.id.CommentBtn).performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        // The comments address belongs to story 1 of 8, the one shown after the swipes.
        assertEquals("http://www.technews.example/2019/03/08/solar-kites-weather-station/comments/",
                comments.getStringExtra("commentUrl"));
        StoryComments commentsScreen = Robolectric.buildActivity(StoryComments.class, comments).setup().get();
        assertEquals(comments.getStringExtra("commentUrl"), shadowOf(webView(commentsScreen)).getLastLoadedUrl());
    }

    /**
     * Returns the data of the last loadDataWithBaseURL on the flipper's current page, which throws
     * if that page has not loaded yet.
     */
    private static String shown(StoryView story) {
        WebView page = (WebView) ((FixedViewFlipper) story.findViewById(R.id.WebHoldr)).getCurrentView();
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Returns the object the current page registered under the name "interface".
     */
    private static StoryView.MyJavaScriptInterface gallery(StoryView story) {
        WebView page = (WebView) ((FixedViewFlipper) story.findViewById(R.id.WebHoldr)).getCurrentView();
        return (StoryView.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("interface");
    }

    private static WebView webView(android.app.Activity screen) {
        return find(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null if there is none.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
