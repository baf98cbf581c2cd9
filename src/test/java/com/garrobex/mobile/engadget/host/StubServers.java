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

    @Override
    protected void after() {
        Collector.stop();
        ContentServer.stop();
    }
}
