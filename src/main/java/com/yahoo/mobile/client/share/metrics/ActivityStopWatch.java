/*
 * Keeps named StopWatch objects in one process-wide map, so a timing started in one place can be
 * found and stopped elsewhere by key. Each method returns the map's own result: the replaced,
 * found or removed watch, or null.
 */
package com.yahoo.mobile.client.share.metrics;

import java.util.HashMap;
import java.util.Map;

public class ActivityStopWatch {
    private static final ActivityStopWatch instance = new ActivityStopWatch();
    /**
     * Adding under an existing key replaces the earlier watch, and addStopWatch returns the
     * replaced one.
     */
    private Map<String, StopWatch> stopWatches = new HashMap<>();

    private ActivityStopWatch() {
        // private constructor
    }

    public static synchronized ActivityStopWatch getInstance() {
        return instance;
    }

    public StopWatch addStopWatch(String stopWatchKey, StopWatch stopWatch) {
        return stopWatches.put(stopWatchKey, stopWatch);
    }

    public StopWatch getStopWatch(String stopWatchKey) {
        return stopWatches.get(stopWatchKey);
    }

    public StopWatch deleteStopWatch(String stopWatchKey) {
        return stopWatches.remove(stopWatchKey);
    }
}
