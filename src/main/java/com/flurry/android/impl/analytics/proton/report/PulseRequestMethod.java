package com.flurry.android.impl.analytics.proton.report;

/**
 * Each method has a fixed integer code. getRequestMethod maps the code back, so existing codes
 * must not change.
 */
public enum PulseRequestMethod {
    GET ("GET", 0),
    PUT ("PUT", 1),
    POST ("POST", 2);

    int mValue;
    String mToString;

    PulseRequestMethod(String method, int value) {
        mToString = method;
        mValue = value;
    }

    /**
     * Return the PulseRequestMethod object represented by its integer value
     * @param value the integer value of the PulseRequestMethod
     * @return PulseRequestMethod associated with the integer value
     */
    public static PulseRequestMethod getRequestMethod(int value) {
        // Codes other than 0, 1 or 2 return null.
        PulseRequestMethod returnValue = null;
        switch (value) {
            case 0:
                returnValue = GET;
                break;
            case 1:
                returnValue = PUT;
                break;
            case 2:
                returnValue = POST;
                break;
        }
        return returnValue;
    }

    /**
     * @return The integer value of the PulseRequestMethod
     */
    public int getValue() {
        return mValue;
    }
}
