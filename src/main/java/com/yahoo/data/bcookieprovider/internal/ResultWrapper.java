package com.yahoo.data.bcookieprovider.internal;

import java.net.HttpCookie;
import java.util.List;

/**
 * Plain mutable holder of results. Boolean fields use null for "not determined", which is distinct
 * from false.
 */
public class ResultWrapper {

    public  String mBCookieValue;        //BCookie value encoded in url format.
    public  String mAIM;                  //AIM code
    public  String mDI;                   //DI code
    public  String mAdId;                 //advertiser id
    public  String mAndroidId;            //device unique id
    /**
     * null means not determined.
     */
    public  Boolean mOptout;              //external optout
    public  Boolean mConfigOptout;        //inner optout
    public  Boolean mLimitAdTracking;     //limit ad tracking
    public  String mAOCookieValue;       //AO Cookie value encoded in url format.
    public  boolean mIsAOCookieSet;     //true if AO cookie value has been update successfully or loaded
    public  boolean mIsBCookieSet;       //true if bcookie value has been update successfully
    public  HttpCookie mBCookie;
    public  HttpCookie mAOCookie;
    public  List<HttpCookie> mOOCCookieList; //cookies to be used for sharing cookie for different domains
    public  String mOOCCookie;           // OOC cookie value
    public  int mBCookieSource;           // bcookie retrival source
    public  String mHashedMacAddress;     // Hashed mac address
}
