package com.flurry.android;

/**
 * What became of an event handed to FlurryAgent.logEvent.
 */
public enum FlurryEventRecordStatus {
    /**
     * The event was recorded.
     */
    EVENT_RECORDED,
    /**
     * The event was dropped: the SDK is not built yet, or the event has no name.
     */
    EVENT_FAILED,
    /**
     * The event was dropped for having more parameters than the SDK accepts.
     */
    EVENT_PARAMS_COUNT_EXCEEDED
}
