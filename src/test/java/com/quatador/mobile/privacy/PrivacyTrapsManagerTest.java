/*
 * Exercises the privacy client against the stub servers. The first test lets MainActivity's start
 * send a consent check and reads the device identifiers it carried. The second drives the manager
 * directly: it fetches a consent page, agrees on it over real HTTP, and dismisses it with the done
 * URL's query parameters. consentChecks polls the collector for requests to /v1/consentCheck,
 * fetchTrap turns the callback into a blocking result, and get does a single GET without following
 * redirects.
 */
package com.quatador.mobile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrobex.mobile.engadget.EngadgetUAAutopilot;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.MainActivity;
import com.garrobex.mobile.engadget.host.DeviceSecureSettings;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.host.Start;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.collector.Collector;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(DeviceTestRunner.class)
public class PrivacyTrapsManagerTest {

    @Rule
    public final StubServers servers = new StubServers();

    /** The identifiers the app gives as a privacy client reach the consent check the app makes at its start. */
    @Test
    public void identifiersTheAppGivesReachTheConsentCheck() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        Map<String, String> ids = new HashMap<>();
        // Each identifier is an object with a type and an id; keying them by type lets the channel
        // id and the Android id be looked up.
        for (JsonElement id : consentChecks(1).get(0).getAsJsonArray("deviceIdentifiers")) {
            ids.put(id.getAsJsonObject().get("type").getAsString(), id.getAsJsonObject().get("id").getAsString());
        }
        // The type under which the channel id is sent comes from a string resource.
        String channel = RuntimeEnvironment.getApplication().getString(R.string.urban_airship_channel_id);
        assertNotNull(EngadgetUAAutopilot.getChannelId());
        assertEquals(EngadgetUAAutopilot.getChannelId(), ids.get(channel));
        // The "andid" identifier must be the ANDROID_ID that DeviceSecureSettings puts on the
        // device.
        assertEquals(DeviceSecureSettings.ANDROID_ID, ids.get("andid"));
    }

    /**
     * The consent service is asked until the user's answer is kept (the consent cookie of the done URL); then the
     * app asks no more, and the record of the answer is fetched and kept for the app and its libraries.
     */
    @Test
    public void consentIsAskedUntilTheAnswerIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IPrivacyTrapsManager manager = PrivacyTrapsManager.with(app);
        Map<String, String> params = new HashMap<>();
        // The doneUrl parameter gives the URL at which the consent page's flow ends.
        params.put("doneUrl", "http://www.engadget.com");
        Uri page = fetchTrap(manager, params);
        assertNotNull(page);
        // Fetching the page made exactly one consent check.
        assertEquals(1, consentChecks(1).size());

        // the user agrees on the page; its done URL brings the cookie back
        Matcher agree = Pattern.compile("href=\"([^\"]*answer=agree[^\"]*)\"").matcher(get(page.toString(), null));
        assertTrue(agree.find());
        // HTML-escaped "&amp;" is turned back into "&" and the link is resolved against the page
        // URL; since redirects are not followed, the Location header gives the done URL without
        // fetching it.
        Uri done = Uri.parse(get(new URL(new URL(page.toString()), agree.group(1).replace("&amp;", "&")).toString(),
                "Location"));
        Map<String, String> doneParams = new HashMap<>();
        // Every query parameter of the done URL is handed on, the consent cookie among them.
        for (String name : done.getQueryParameterNames()) {
            doneParams.put(name, done.getQueryParameter(name));
        }
        manager.onDismissTrap(null, doneParams);

        // Once the answer is kept, the callback gets a null URI, which fetchTrap returns as null,
        // and no page is cached.
        assertNull(fetchTrap(manager, params));
        assertNull(manager.getCachedTrap(null));
        // Polls up to 50 times 0.2 s for the fetched consent record to arrive.
        for (int wait = 0; wait < 50 && manager.getConsentRecord().isEmpty(); wait++) {
            Start.run(0.2);
        }
        // Still one check: the fetch after the answer sent no new one.
        assertEquals(1, consentChecks(1).size());
        assertEquals("optedIn", manager.getConsentRecord().get("coreEuConsent"));
        assertTrue(manager.isGDPR());
    }

    private static Uri fetchTrap(IPrivacyTrapsManager manager, Map<String, String> params) throws Exception {
        // A queue of capacity one hands the single callback result from whatever thread calls it
        // to the test thread.
        final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        manager.fetchTrap(null, params, new TrapsCallback() {
            @Override
            public void success(Uri uri) {
                // A null URI is queued as "none", since the queue does not accept null.
                result.add(uri != null ? uri : "none");
            }

            @Override
            public void failure(Exception e) {
                result.add(e);
            }
        });
        // A timeout after 20 s gives null and an exception gives itself; either fails the next
        // assertion with its text as the message.
        Object answer = result.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof Uri || "none".equals(answer));
        return answer instanceof Uri ? (Uri) answer : null;
    }

    /** The consent checks the collector got, waiting for at least the given number. */
    private static List<JsonObject> consentChecks(int atLeast) throws InterruptedException {
        List<JsonObject> checks = new ArrayList<>();
        // Each round runs the app 0.2 s and then rebuilds the list from every received request, so
        // it returns all checks present once there are at least atLeast of them, or whatever
        // arrived after 100 rounds, about 20 s; it always waits at least one round.
        for (int wait = 0; wait < 100 && checks.size() < atLeast; wait++) {
            Start.run(0.2);
            checks.clear();
            for (Collector.Received request : Collector.received()) {
                if (request.path.equals("/v1/consentCheck")) {
                    checks.add(request.json());
                }
            }
        }
        return checks;
    }

    /** The body of a GET, or the given header of its answer. */
    private static String get(String url, String header) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without following redirects, a redirect answer's Location header can be read instead of
        // the page it points to.
        connection.setInstanceFollowRedirects(false);
        // The "\A" delimiter makes next() return the whole body, and an empty body gives "";
        // opening the stream also sends the request before a header is read.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return header != null ? connection.getHeaderField(header) : in.hasNext() ? in.next() : "";
        } finally {
            // Runs after the Scanner has closed the stream, whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
