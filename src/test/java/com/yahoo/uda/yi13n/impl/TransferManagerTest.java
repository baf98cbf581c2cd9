/*
 * Checks that events the endpoint cannot take stay in batch files under the app's files directory
 * and are sent and removed once the collector runs. The test first polls until a batch file exists
 * while no collector has been started. It then starts the collector, logs a new event and asks for
 * a flush. It polls until the new event has arrived and no batch file is left, then checks that
 * the earlier app_start also arrived.
 */
package com.yahoo.uda.yi13n.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Start;
import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.analytics.helper.EventParamMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.collector.Collector;

import java.io.File;

@RunWith(DeviceTestRunner.class)
public class TransferManagerTest {

    /**
     * Stops the collector after every test, including a failed one, so that it does not stay up
     * into the next test.
     */
    @After
    public void stopCollector() {
        Collector.stop();
    }

    /**
     * Events go to the device in batch files; a batch the endpoint could not take stays there and goes out again with
     * the next batch's pass, and each batch is deleted once it is taken.
     */
    @Test
    public void batchThatFailedIsSentAgainThenDeleted() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Polls up to 100 times, calling Start.run(0.2) each time, until a batch file appears; on
        // timeout the loop just ends and the assertion below reports the failure.
        for (int wait = 0; wait < 100 && batches(files) == 0; wait++) {
            Start.run(0.2);
        }
        // A further Start.run(2) gives the app time to try a send while no collector is running,
        // so the batch should still be on disk for the check.
        Start.run(2);
        assertTrue(batches(files) > 0);

        Collector.start();
        OathAnalytics.logEvent("after_outage", Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                EventParamMap.withDefaults());
        YI13NImpl.getInstance().flush();
        // The loop goes on while the new event is unseen or any batch file remains, so both must
        // hold (or 100 rounds pass) before the assertions run.
        for (int wait = 0; wait < 100 && (Collector.event("after_outage") == null || batches(files) > 0); wait++) {
            Start.run(0.2);
        }
        // app_start was logged before the collector started, so receiving it shows the batch that
        // was kept was sent again.
        assertNotNull(Collector.event("app_start"));
        assertNotNull(Collector.event("after_outage"));
        assertEquals(0, batches(files));
    }

    private static int batches(File files) {
        // Counts only the files that pass the app's own logging-file filter; list() returns null
        // when the directory cannot be read, and that counts as zero.
        String[] names = files.list(VNodeDataProvider.sLoggingFileNameFilter);
        return names != null ? names.length : 0;
    }
}
