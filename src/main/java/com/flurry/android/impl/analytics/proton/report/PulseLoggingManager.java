package com.flurry.android.impl.analytics.proton.report;

/**
 * Owner of the pulse logging reports (PulseLoggingReportInfo); its name tags their log output.
 */
public final class PulseLoggingManager {
    private PulseLoggingManager() {
    }
}
