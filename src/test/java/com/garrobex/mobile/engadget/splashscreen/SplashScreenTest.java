/*
 * Covers both ways the splash screen can start. On a first start it shows the licence; refusing
 * closes the splash, and accepting shows the channel picker, whose pick is stored and opens the
 * tabs. On a start with a channel already stored and the licence already accepted, the splash
 * skips both and opens that channel's feeds. The content server is started in each test and
 * stopped after it. The second test serves a temporary copy of the stub data with one extra post,
 * so only that channel's feed can show it.
 */
package com.garrobex.mobile.engadget.splashscreen;

import static com.garrobex.mobile.engadget.tabview.TabScreens.settle;
import static com.garrobex.mobile.engadget.tabview.TabScreens.texts;
import static com.garrobex.mobile.engadget.tabview.TabScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.tabview.Tabs3;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(DeviceTestRunner.class)
public class SplashScreenTest {

    /**
     * Holds the data copy for the second test, so the shared stub data is never changed.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stops the server after each test, so the next start serves its own data folder.
     */
    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /**
     * The licence shows first: refusing it closes the splash; accepted, the splash offers the four channels, keeps
     * the one picked and opens the tabs with the splash's extras, whose Latest tab shows that channel's posts.
     */
    @Test
    public void licenceThenChannelThenTabs() throws Exception {
        ContentServer.start(new File("stubs/data"));
        Application app = RuntimeEnvironment.getApplication();
        // This splash is only used to refuse the licence.
        SplashScreen refused = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) licence.findViewById(R.id.message)).getText().toString()
                .startsWith("END USER LICENSE AGREEMENT"));
        licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(refused.isFinishing());

        // A new splash shows the licence again, since refusing did not record an acceptance.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the dialog dismissal and the picker's display run before visibility is
        // checked.
        settle();
        for (int id : new int[]{R.id.engadget, R.id.imobile, R.id.hd, R.id.alt, R.id.sourceSelectorLabel}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }
        splash.findViewById(R.id.engadget).performClick();
        settle();
        assertTrue(splash.isFinishing());
        // Picking the engadget channel stores "0" as the showID.
        assertEquals("0", app.getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE).getString("showID", null));
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(Tabs3.class.getName(), tabs.getComponent().getClassName());
        assertEquals("false", tabs.getStringExtra("com.garrobex.mobile.engadget.tabview.IS_FROM_WIDGET"));

        // The tabs are built from the exact intent the splash started, extras included.
        Tabs3 shown = Robolectric.buildActivity(Tabs3.class, tabs).setup().get();
        waitFor(shown, "Solar kites keep a remote weather station running through winter");
    }

    /** A channel picked before skips the licence and the picker: the splash shows its logo and opens its feeds. */
    @Test
    public void storedChannelOpensItsOwnFeeds() throws Exception {
        // Every stub post is copied into the temporary folder, and one more post is added beside
        // them.
        File data = folder.newFolder("data");
        Files.createDirectories(new File(data, "posts").toPath());
        for (File post : new File("stubs/data/posts").listFiles()) {
            Files.copy(post.toPath(), new File(data, "posts/" + post.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The added post is tagged "HD" and dated later than the stub posts, so it can appear only
        // in the channel stored below.
        Files.write(new File(data, "posts/2001-hd-projector.json").toPath(), ("{\"type\": \"article\", \"id\": 2001, "
                + "\"date\": \"2019-03-10T10:00:00Z\", \"title\": \"A pocket projector that throws a 4K picture\", "
                + "\"url\": \"https://www.technews.example/2019/03/10/pocket-projector/\", \"authors\": \"Ada Noor\", "
                + "\"tags\": [\"HD\"], \"content\": [{\"type\": \"paragraph\", \"text\": \"It fits in a coat pocket.\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        ContentServer.start(data);
        Application app = RuntimeEnvironment.getApplication();
        // The accepted flag and a stored showID of "2" are what let the splash skip the licence
        // and the picker.
        app.getSharedPreferences("engadget.eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
        app.getSharedPreferences("EngadgetPref", Context.MODE_PRIVATE).edit().putString("showID", "2").commit();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Only the stored channel's logo is shown; the other logos and the picker label are
        // hidden.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.hd).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.engadget).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.sourceSelectorLabel).getVisibility());
        // Lets the splash start the tabs before the started intent is read.
        settle();
        Tabs3 tabs = Robolectric.buildActivity(Tabs3.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(tabs, "A pocket projector that throws a 4K picture");
        // The default channel's post is missing, which shows the tabs loaded the stored channel's
        // feed and not the default one.
        assertFalse(texts(tabs).contains("Solar kites keep a remote weather station running through winter"));
    }
}
