/*
 * Runs the tablet screens under an extra-large landscape configuration. From the action-bar home
 * it opens a story and pages to the next one, opens the story's comments from the menu, and opens
 * a gallery whose thumbnail pick selects a photo. Each screen is built from the intent the
 * previous one started, taken by started, which also checks the target class. The helpers waitFor
 * and idle poll the main looper because the content arrives from background loads. first searches
 * a window's view tree for a view of a given type.
 */
package com.garrobex.mobile.engadget.storyview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.gallery.GalleryTabletView;
import com.garrobex.mobile.engadget.gallery.ThumbNailTabletView;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.tabview.ActionBarActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The qualifiers give a 1024×768 dp, extra-large, landscape screen, so the app takes its tablet
 * screens.
 */
@RunWith(DeviceTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-xlarge-land-mdpi")
public class StoryViewTabletTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A story tapped in the tablet home's Latest tab opens with its neighbours a swipe away and its comments page
     * from the menu; a gallery tapped in the Galleries tab opens, and a thumbnail picked moves it to that photo.
     */
    @Test
    public void storyOpensWithCommentsAndGalleryWithThumbnails() throws Exception {
        ActionBarActivity home = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
        View row = waitFor(home, R.id.title);
        // The title is read before the click, so it can be looked for in the story's page; the
        // click goes to the title's parent row.
        String title = ((TextView) row).getText().toString();
        ((View) row.getParent()).performClick();
        StoryViewTablet story = Robolectric.buildActivity(StoryViewTablet.class, started(StoryViewTablet.class))
                .setup().get();
        // The first child of the page holder holds the opened story; the next story is loaded into
        // child 1.
        WebView page = (WebView) ((ViewGroup) story.findViewById(R.id.WebHoldr)).getChildAt(0);
        // Polls up to 200 times for the page's loadDataWithBaseURL, because the story HTML is
        // built after the screen starts.
        for (int i = 0; i < 200 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
            idle();
        }
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title));
        story.findViewById(R.id.NextBtn).performClick();
        WebView next = (WebView) ((ViewGroup) story.findViewById(R.id.WebHoldr)).getChildAt(1);
        for (int i = 0; i < 200 && shadowOf(next).getLastLoadDataWithBaseURL() == null; i++) {
            idle();
        }
        // The next page must hold the title at index 1 of the app's shared article list, the
        // neighbour of the tapped story.
        assertTrue(shadowOf(next).getLastLoadDataWithBaseURL().data
                .contains(((Engadget) home.getApplication()).dataStoreObj.articleList.get(1).getTitle()));
        assertTrue(shadowOf(next).getLastLoadDataWithBaseURL().data.contains("Shipping starts in May"));

        shadowOf(story).clickMenuItem(R.id.comment);
        Intent comments = started(StoryCommentsTablet.class);
        Activity shown = Robolectric.buildActivity(StoryCommentsTablet.class, comments).setup().get();
        // The comments address is the story's address plus "/comments/", and the comments screen
        // loads it as is.
        assertTrue(comments.getStringExtra("commentUrl").endsWith("/comments/"));
        assertEquals(comments.getStringExtra("commentUrl"), shadowOf(first(shown, WebView.class)).getLastLoadedUrl());

        // Navigation item 4 is the Galleries tab.
        home.getActionBar().setSelectedNavigationItem(4);
        View cell = waitFor(home, R.id.gallery_title_text);
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        grid.performItemClick(cell, 0, 0);
        ActivityController<GalleryTabletView> gallery = Robolectric.buildActivity(GalleryTabletView.class,
                started(GalleryTabletView.class)).setup();
        waitFor(gallery.get(), R.id.gViewTitle);
        assertEquals(((TextView) cell).getText(), ((TextView) gallery.get().findViewById(R.id.gViewTitle)).getText());
        shadowOf(gallery.get()).clickMenuItem(R.id.thumb_btn);
        // The thumbnail picker is started for a result, so it is taken from the gallery's own
        // record, not the application's.
        Intent thumbs = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
        ThumbNailTabletView picker = Robolectric.buildActivity(ThumbNailTabletView.class, thumbs).setup().get();
        GridView thumbGrid = (GridView) picker.findViewById(R.id.thumbGrid);
        assertEquals(3, thumbGrid.getAdapter().getCount());
        // Picks position 2 of the three thumbnails, the last one.
        thumbGrid.performItemClick(thumbGrid.getChildAt(2), 2, 2);
        // The picker's result is handed to the gallery here, because the test harness does not
        // route results between built activities.
        shadowOf(gallery.get()).receiveResult(thumbs, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, ((Gallery) gallery.get().findViewById(R.id.gView)).getSelectedItemPosition());
    }

    /**
     * Polls up to 200 idles until the view exists and has non-empty text, then returns whatever is
     * found, possibly null or empty. The id must belong to a TextView, or the cast fails.
     */
    private static View waitFor(Activity screen, int id) throws InterruptedException {
        for (int i = 0; i < 200 && (screen.findViewById(id) == null
                || ((TextView) screen.findViewById(id)).getText().length() == 0); i++) {
            idle();
        }
        return screen.findViewById(id);
    }

    /**
     * The sleep gives background loads time to post their work, which the idle then runs on the
     * main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes the next started activity intent from the application's queue and asserts its target
     * class. If nothing was started, the intent is null and the class check throws.
     */
    private static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Searches the whole window from the decor view, and casts the match to the requested type.
     */
    private static <T extends View> T first(Activity screen, Class<T> type) {
        return type.cast(first(screen.getWindow().getDecorView(), type));
    }

    /**
     * Depth-first and pre-order: the view itself is checked before its children, and the first
     * match wins; null if none matches.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
