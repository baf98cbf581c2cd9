/*
 * Holds fixed application metadata in immutable fields. The no-argument constructor sets every
 * string to an empty string and the flag to false. The other constructor keeps each given string
 * unless Utils.isEmpty reports it empty.
 */
package com.yahoo.uda.yi13n.internal;

public class AppData extends DataCapsuleBase {
    public final String mAppName;
    public final String mAppVersion;
    public final String mBuildNumber;
    public final String mAppType;
    public final boolean mPreInstalled;

    public AppData() {
        mAppName = "";
        mAppVersion = "";
        mBuildNumber = "";
        mAppType = "";
        mPreInstalled = false;
    }

    public AppData(String appName, String appVersion, String buildNumber, String appType,boolean preInstalled) {
        // Each of the four strings goes through the same check, so a field holds an empty string
        // instead of any value that Utils.isEmpty rejected.
        if (Utils.isEmpty(appName)) {
            mAppName = "";
        } else {
            mAppName = appName;
        }

        if (Utils.isEmpty(appVersion)) {
            mAppVersion = "";
        } else {
            mAppVersion = appVersion;
        }

        if (Utils.isEmpty(buildNumber)) {
            mBuildNumber = "";
        } else {
            mBuildNumber = buildNumber;
        }

        if (Utils.isEmpty(appType)) {
            mAppType = "";
        } else {
            mAppType = appType;
        }

        mPreInstalled = preInstalled;
    }
}
