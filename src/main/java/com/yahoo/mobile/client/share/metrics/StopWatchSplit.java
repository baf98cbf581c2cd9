package com.yahoo.mobile.client.share.metrics;

/**
 * One timed stretch of a StopWatch, from start to end in elapsedRealtime milliseconds. Its value
 * is the time between the two.
 */
public class StopWatchSplit implements IMetricsLoggable {
    private final String label;
    private final String metricName;
    private final MetricsUnit metricUnit;
    private long start;
    private long end;

    public StopWatchSplit(String label, String metricName, MetricsUnit metricUnit) {
        this.label = label;
        this.metricName = metricName;
        this.metricUnit = metricUnit;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getMetricName() {
        return metricName;
    }

    @Override
    public String getMetricValue() {
        return Long.toString(end - start);
    }

    @Override
    public MetricsUnit getMetricUnit() {
        return metricUnit;
    }
}
