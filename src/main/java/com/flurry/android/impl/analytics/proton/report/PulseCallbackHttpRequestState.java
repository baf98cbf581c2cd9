/*
 * Fixed integer codes for the state of a callback HTTP request, used to store and restore that
 * state.
 */
package com.flurry.android.impl.analytics.proton.report;

public enum PulseCallbackHttpRequestState {
    COMPLETE(1),
    TIMEOUT(2),
    INVALID_RESPONSE(3),
    PENDING_COMPLETION(4);

    private int mValue;

    PulseCallbackHttpRequestState(int enumVal) {
        this.mValue = enumVal;
    }

    /**
     * Reverses getValue; any code outside 1 to 4 returns null, so callers must handle a missing
     * state.
     */
    public static PulseCallbackHttpRequestState getHttpRequestState(int enumVal) {
        switch (enumVal) {
            case 1:
                return COMPLETE;
            case 2:
                return TIMEOUT;
            case 3:
                return INVALID_RESPONSE;
            case 4:
                return PENDING_COMPLETION;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.mValue;
    }
}
