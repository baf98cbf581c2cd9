package com.yahoo.mobile.client.share.metrics;

/**
 * The unit a metric's value is given in.
 */
public enum MetricsUnit {
    none
}
