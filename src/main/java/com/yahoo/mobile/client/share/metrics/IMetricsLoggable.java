package com.yahoo.mobile.client.share.metrics;

/**
 * A measurement that MetricsLogger can log: its label, name, value and unit.
 */
public interface IMetricsLoggable {
    String getLabel();

    String getMetricName();

    String getMetricValue();

    MetricsUnit getMetricUnit();
}
