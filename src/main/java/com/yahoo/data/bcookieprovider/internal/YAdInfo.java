/*
 * Mutable pair of advertiser id and limit-ad-tracking flag, where a null flag means unknown.
 */
package com.yahoo.data.bcookieprovider.internal;

public class YAdInfo {

    public String mAdvertiserId;
    public Boolean mLimitAdTracking;

    public YAdInfo(String advertiserId, Boolean limitAdTracking)
    {
        mAdvertiserId = advertiserId;
        mLimitAdTracking = limitAdTracking;
    }
}
