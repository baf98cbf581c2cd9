/*
 * Measures elapsed time with SystemClock.elapsedRealtime and reports intervals as StopWatchSplit
 * metrics through MetricsLogger. start sets the origin for both the total and the current lap.
 * split reports the lap since the last split and begins a new one. stop reports the total, and its
 * three-argument form first reports the final lap. start must be called first, since the
 * timestamps otherwise stay at zero.
 */
package com.yahoo.mobile.client.share.metrics;

import android.os.SystemClock;

public class StopWatch {

    private String label = null;
    private String metricName = null;
    private MetricsUnit metricUnit = MetricsUnit.none;
    private long start;
    /**
     * End of the most recent split, which is the start of the next lap.
     */
    private long split;

    public StopWatch(String label, String metricName, MetricsUnit metricUnit) {
        this.metricName = metricName;
        this.label = label;
        this.metricUnit = metricUnit;
    }

    public void start() {
        start = split = SystemClock.elapsedRealtime();
    }

    public void stop() {
        final long end = SystemClock.elapsedRealtime();
        StopWatchSplit split = new StopWatchSplit(label, metricName, metricUnit);
        split.setStart(start);
        split.setEnd(end);
        MetricsLogger.logAndTrack(split);
    }

    public void stop(final String label, final String metricName, final MetricsUnit metricUnit) {
        final long end = SystemClock.elapsedRealtime();
        StopWatchSplit split = new StopWatchSplit(label, metricName, metricUnit);
        // For example, with start at 1000, a split at 1400 and stop at 1900, this reports 1400 to
        // 1900 under the given names, then 1000 to 1900 under the watch's own names.
        split.setStart(this.split);
        split.setEnd(end);
        MetricsLogger.logAndTrack(split);

        split = new StopWatchSplit(this.label, this.metricName, this.metricUnit);
        split.setStart(start);
        split.setEnd(end);
        MetricsLogger.logAndTrack(split);
    }

    public void split(final String label, final String metricName, final MetricsUnit metricUnit) {
        final long splitEnd = SystemClock.elapsedRealtime();
        StopWatchSplit split = new StopWatchSplit(label, metricName, metricUnit);
        split.setStart(this.split);
        split.setEnd(splitEnd);
        this.split = splitEnd;
        MetricsLogger.logAndTrack(split);
    }
}
