package com.garrobex.mobile.engadget.host;

import org.junit.rules.ExternalResource;

import stubs.collector.Collector;
import stubs.server.ContentServer;

import java.io.File;

/** The host's part for tests: the stub content server on stubs/data and the stub collector, for each test. */
public class StubServers extends ExternalResource {

    @Override
    protected void before() throws Exception {
        ContentServer.start(new File("stubs/data"));
        Collector.start();
    }

    /** The first event of that name the collector receives, while the app's main looper runs on to send it. */
    public static Collector.Event event(String name) throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            Collector.Event event = Collector.event(name);
            if (event != null) {
                return event;
            }
            Start.run(0.2);
        }
        throw new AssertionError("the collector got no " + name);
    }

    @Override
    protected void after() {
        Collector.stop();
        ContentServer.stop();
    }
}
