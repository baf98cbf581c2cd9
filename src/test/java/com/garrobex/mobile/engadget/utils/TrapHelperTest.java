/*
 * Checks the consent flow at app start from end to end. MainActivity's start must open
 * TrapWebViewActivity on the consent host, with TrapHelper's done URL as an extra. That page is
 * then built from the same intent, loaded and agreed to, and a second start must open nothing.
 * Start.run gives the background privacy work time between steps, and the final checks read the
 * kept consent through PrivacyTrapsManager.
 */
package com.garrobex.mobile.engadget.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.activities.TrapWebViewActivity;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.host.Start;
import com.garrobex.mobile.engadget.host.Steps;
import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceTestRunner.class)
public class TrapHelperTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A first start shows the consent page the privacy server gives this device; the answer given there goes back
     * to the server and into the app's consent record, and the next start shows no page.
     */
    @Test
    public void firstStartShowsTheConsentPageAndAnAnsweredOneDoesNot() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the start's background consent fetch time to finish and start the page screen.
        Start.run(2);
        Intent trap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrapWebViewActivity.class.getName(), trap.getComponent().getClassName());
        assertEquals("guce.quatador.com", trap.getData().getHost());
        // The page screen is built from this very intent below, so the done URL it gets is
        // TrapHelper's constant.
        assertEquals(TrapHelper.DONE_URL, trap.getStringExtra(TrapHelper.INTENT_DONE_URL));

        TrapWebViewActivity page = Robolectric.buildActivity(TrapWebViewActivity.class, trap).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The web view must load exactly the intent's data URL, the consent page.
        assertEquals(trap.getDataString(), shadowOf(web).getLastLoadedUrl());
        // Agreeing must end the page screen, as the isFinishing check shows.
        Steps.followLink(web, "I agree");
        assertTrue(page.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        Start.run(2);
        // Null means the second start queued no activity, so the answered consent page was not
        // shown again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        IPrivacyTrapsManager privacy = PrivacyTrapsManager.with(RuntimeEnvironment.getApplication());
        assertTrue(privacy.isGDPR());
        assertEquals("optedIn", privacy.getConsentRecord().get("coreEuConsent"));
    }
}
