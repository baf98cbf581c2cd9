/*
 * Carries a snapshot of device and locale attributes as immutable strings, which Event passes to
 * Utils.addToPageParams when it builds its page parameters.
 */
package com.yahoo.uda.yi13n.internal;

public class DeviceData extends DataCapsuleBase {
    public final String mOSversionNum;
    public final String mSystemName;
    public final String mDeviceMake;
    public final String mDeviceModel;
    public final String mScreenSize;
    public final String mPlatform ;
    public final String mDeviceCountry;
    public final String mDeviceOrientation;
    public final String mLocale;
    public final String mTimezoneGMTOffset;

    /**
     * Default instance: every field is an empty string, so a reader can use any field without a
     * null check.
     */
    public DeviceData() {
        mOSversionNum = "";
        mSystemName = "";
        mDeviceMake = "";
        mDeviceModel = "";
        mScreenSize = "";
        mPlatform = "";
        mDeviceCountry = "";
        mDeviceOrientation = "";
        mLocale = "";
        mTimezoneGMTOffset = "";
    }

    /**
     * Unlike AppData, this constructor stores each argument as given with no empty-string check,
     * so a null argument stays null in its field.
     */
    public DeviceData(String osVersionNum, String systemName, String deviceMake, String deviceModel, String screenSize, String platform, String deviceCountry, String deviceOrientation, String locale, String timezoneGMTOffset) {
        mOSversionNum = osVersionNum;
        mSystemName = systemName;
        mDeviceMake = deviceMake;
        mDeviceModel = deviceModel;
        mScreenSize = screenSize;
        mPlatform = platform;
        mDeviceCountry = deviceCountry;
        mDeviceOrientation = deviceOrientation;
        mLocale = locale;
        mTimezoneGMTOffset = timezoneGMTOffset;
    }
}
