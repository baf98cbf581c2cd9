/*
 * Checks the cookie provider, with the collector stub started before and stopped after each test.
 * The cookie data the provider gives must match what an uploaded batch carries. A fresh provider,
 * made after the first one has stored its cookie, must return the same value. ready reads the data
 * on a thread of its own and waits for it, and Start.run lets the app work between polls.
 */
package com.yahoo.data.bcookieprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.collector.Collector;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(DeviceTestRunner.class)
public class BCookieProviderFactoryTest {

    @Before
    public void startCollector() throws Exception {
        // Started before each test so that uploads from the app's start are received.
        Collector.start();
    }

    @After
    public void stopCollector() {
        Collector.stop();
    }

    /** The provider makes the device's cookie at the app's start, and every batch the pipeline uploads carries it. */
    @Test
    public void cookieGoesWithEachBatch() throws Exception {
        CookieData cookies = ready(BCookieProviderFactory.getDefault(RuntimeEnvironment.getApplication()));
        Collector.Received batch = null;
        // Polls up to 100 times 0.2 s until some received request parses as an upload batch.
        for (int wait = 0; wait < 100 && batch == null; wait++) {
            Start.run(0.2);
            for (Collector.Received request : Collector.received()) {
                // Keeps the last request whose batch parses; earlier ones that don't leave the
                // value as it was.
                batch = request.batch() != null ? request : batch;
            }
        }
        assertNotNull(batch);
        // The B cookie travels in the request's cookie header as "B=" plus its value.
        assertTrue(batch.headers.get("cookie").contains("B=" + cookies.bCookie.getValue()));
        // The batch's "bp" object carries the provider's device id as "_di".
        assertEquals(cookies.deviceId, batch.batch().getAsJsonObject("bp").get("_di").getAsString());
    }

    /** A second start takes the cookie the first one stored, even where the device would now make another. */
    @Test
    public void secondStartReusesTheStoredCookie() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String first = ready(BCookieProviderFactory.getDefault(app)).bCookie.getValue();
        // Waiting for this file makes sure the second provider has a stored cookie to read.
        File stored = new File(app.getFilesDir(), "com.yahoo.data.bcookieprovider.diskcache_file.bcookie");
        for (int wait = 0; wait < 50 && !stored.exists(); wait++) {
            Start.run(0.1);
        }

        // Clearing the default makes getDefault build a new provider, and the new ANDROID_ID is
        // the change under which a fresh cookie would differ, so a match shows the stored one was
        // read.
        BCookieProviderFactory.setDefault(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals(first, ready(BCookieProviderFactory.getDefault(app)).bCookie.getValue());
    }

    /** The provider's cookie data once it has them, read off the main thread as the pipeline reads them. */
    private static CookieData ready(final BCookieProvider provider) throws Exception {
        // getCookieData runs on a new thread, off the main thread, and get gives up after 10 s
        // with a TimeoutException.
        FutureTask<CookieData> read = new FutureTask<>(new Callable<CookieData>() {
            @Override
            public CookieData call() {
                return provider.getCookieData();
            }
        });
        new Thread(read).start();
        return read.get(10, TimeUnit.SECONDS);
    }
}
