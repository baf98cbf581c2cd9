/*
 * Checks that the comments screen reached from an article lists whatever the comments service
 * answers. The helper opens the article, waits for its title, clicks its comments link and builds
 * the CommentsActivity that click started. It then polls that screen until at least two texts show
 * and returns all of them.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.host.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class CommentsActivityTest {

    @Rule
    public final StubServers servers = new StubServers();

    /** An article's Comments lists the post's comments that the comments service answers, or a line that it has none. */
    @Test
    public void listsThePostsComments() throws Exception {
        // The first text is the screen's heading; each comment is one text, with author and time
        // on the first line and the body on the next.
        assertEquals(Arrays.asList("Comments",
                "Sam Okafor · 2019-03-06 13:48\nA day and a half on my old phone, so the battery would be a step back for me.",
                "Lena Park · 2019-03-06 15:10\nThat screen in direct sun is what I care about. Sold."), comments(1003));
        // Article 1002 has no comments, so the heading is followed only by the empty-list line.
        // That makes two texts, which is also enough to end the wait.
        assertEquals(Arrays.asList("Comments", "No comments yet"), comments(1002));
    }

    /** The texts of the comments screen that the article's Comments opens. */
    private static List<String> comments(int articleId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article_id", articleId);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // Up to 100 rounds, until the title has text, so the article has loaded before its
        // comments link is clicked.
        for (int i = 0; i < 100 && ((TextView) article.findViewById(R.id.title)).getText().length() == 0; i++) {
            Start.run(0.05);
        }
        article.findViewById(R.id.comments_text).performClick();
        // Built from the intent the click started, which carries the article to the comments
        // screen.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
                shadowOf(article).getNextStartedActivity()).setup().get();
        View screen = comments.findViewById(android.R.id.content);
        // Two texts means the heading plus something below it: the first comment or the empty-list
        // line.
        for (int i = 0; i < 100 && Start.texts(screen).size() < 2; i++) {
            Start.run(0.05);
        }
        return Start.texts(screen);
    }
}
