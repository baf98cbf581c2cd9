/*
 * Exercises the search screen through its public fields (srchTxt, srchIcon, the view-by texts and
 * relevanceClickSpan) together with the TabScreens helpers waitFor, texts, tap and settle. Result
 * order is checked by comparing the indexes of three known titles whose posts all hold the word
 * battery. Each test builds its own SearchArticle from a plain intent. The second test runs two
 * searches on one screen, so it can check that the first search's rows are gone.
 */
package com.garrobex.mobile.engadget.searchengine;

import static com.garrobex.mobile.engadget.tabview.TabScreens.settle;
import static com.garrobex.mobile.engadget.tabview.TabScreens.tap;
import static com.garrobex.mobile.engadget.tabview.TabScreens.texts;
import static com.garrobex.mobile.engadget.tabview.TabScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.storyview.StoryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(DeviceTestRunner.class)
public class SearchArticleTest {

    /**
     * All three posts hold battery. By date the order is KITES, PHONE, PLANT; by relevance PHONE
     * and PLANT, whose titles hold the word, come before KITES.
     */
    private static final String KITES = "Solar kites keep a remote weather station running through winter";
    private static final String PHONE = "Lumen Phone 3 review: a great screen let down by its battery";
    private static final String PLANT = "Inside a battery recycling plant";

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A search lists the channel's posts that hold every word, newest first; by relevance those with the word in
     * their title come first; a result opens as a story among the results.
     */
    @Test
    public void searchSortsAndOpensAResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchArticle search = Robolectric.buildActivity(SearchArticle.class, new Intent(app, SearchArticle.class))
                .setup().get();
        search.srchTxt.setText("battery");
        search.srchIcon.performClick();
        // KITES is the newest match, so its row appearing shows the results have arrived.
        waitFor(search, KITES);
        List<String> byDate = texts(search);
        assertTrue(byDate.indexOf(KITES) < byDate.indexOf(PHONE) && byDate.indexOf(PHONE) < byDate.indexOf(PLANT));
        // The co-op games post lacks the word and so must not be listed.
        assertFalse(byDate.contains("The co-op games worth playing this spring"));
        assertEquals("Viewing by date", search.viewByDateTxt.getText().toString());

        // The relevance link is a clickable span inside the view-by text, so the test calls its
        // onClick directly.
        search.relevanceClickSpan.onClick(search.viewByRelevanceTxt);
        settle();
        waitFor(search, "Viewing by relevance");
        List<String> byRelevance = texts(search);
        assertTrue(byRelevance.indexOf(PHONE) < byRelevance.indexOf(PLANT)
                && byRelevance.indexOf(PLANT) < byRelevance.indexOf(KITES));

        // PLANT is second in the relevance order, so the story it opens counts itself 2 of the 5
        // results.
        tap(search, PLANT);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryView.class.getName(), open.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the StoryView is built
        // by hand from the recorded intent.
        StoryView story = Robolectric.buildActivity(StoryView.class, open).setup().get();
        assertEquals("2 of 5", ((TextView) story.findViewById(R.id.Counter)).getText().toString());
    }

    /** A later search that finds nothing says so and shows none of the earlier search's rows. */
    @Test
    public void aSearchWithNoResultsShowsNoRows() throws Exception {
        SearchArticle search = Robolectric.buildActivity(SearchArticle.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchArticle.class)).setup().get();
        search.srchTxt.setText("battery");
        search.srchIcon.performClick();
        waitFor(search, KITES);

        search.srchTxt.setText("zeppelin");
        search.srchIcon.performClick();
        // Waits up to 50 settle rounds for a toast, the sign that the second search has finished.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            settle();
        }
        assertFalse(texts(search).contains(KITES));
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
    }
}
