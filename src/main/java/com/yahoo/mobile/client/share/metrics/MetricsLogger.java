/*
 * Writes a metric's name, value and unit as one error-level log line, tagged with the metric's
 * label or with this class's name when the label is empty; a null metric is ignored.
 */
package com.yahoo.mobile.client.share.metrics;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

public class MetricsLogger {

    private static final String TAG = MetricsLogger.class.getSimpleName();
    private static final String LOG_TEMPLATE = "Metric [%s] Value [%s] (%s)";

    public static void logAndTrack(IMetricsLoggable metric) {
        if (metric == null) {
            return;
        }

        // 6 is the error log level
        if (Log.sLogLevel <= Log.ERROR) {
            // Each %s uses the value's string form, so a metric named load with value 120 and unit
            // ms logs "Metric [load] Value [120] (ms)".
            Log.e(Util.isEmpty(metric.getLabel()) ? TAG : metric.getLabel(),
                    String.format(LOG_TEMPLATE,
                            metric.getMetricName(),
                            metric.getMetricValue(),
                            metric.getMetricUnit()));
        }
    }
}
