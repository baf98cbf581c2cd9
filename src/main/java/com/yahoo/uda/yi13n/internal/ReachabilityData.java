/*
 * Captures a snapshot of carrier and connectivity state as immutable fields, one of the context
 * inputs that Event passes to Utils.addToPageParams.
 */
package com.yahoo.uda.yi13n.internal;

public class ReachabilityData extends DataCapsuleBase {
    public final String mCarrier;
    public final String mMobileCountryCode;
    public final String mMobileNetworkCode;
    public final String mCurrentRadioAccessTechnology ;
    public final String mConnectionType;
    public final boolean mIsNetworkReachable;
    public final boolean mIsWifiReachable;


    /**
     * Default instance: empty strings, with both reachability flags false, so a default snapshot
     * reports neither the network nor wifi as reachable.
     */
    public ReachabilityData() {
        mCarrier = "";
        mMobileCountryCode = "";
        mMobileNetworkCode = "";
        mCurrentRadioAccessTechnology = "";
        mConnectionType = "";
        mIsNetworkReachable = false;
        mIsWifiReachable = false;
    }

    /**
     * Arguments are stored as given, so a null string stays null in its field.
     */
    public ReachabilityData(String carrier,
            String mobileCountryCode,
            String mobileNetworkCode,
            String currentRadioAccessTechnology,
            String connectionType,
            boolean isNetworkReachable,
            boolean isWifiReachable) {
        mCarrier = carrier;
        mMobileCountryCode = mobileCountryCode;
        mMobileNetworkCode = mobileNetworkCode;
        mCurrentRadioAccessTechnology = currentRadioAccessTechnology;
        mConnectionType = connectionType;
        mIsNetworkReachable = isNetworkReachable;
        mIsWifiReachable = isWifiReachable;
    }
}
