/*
 * Stand-in for the Millennial Media ad SDK, which no registry serves: the app's site id.
 */
package com.millennialmedia;

public class AppInfo {

    private String mSiteId;

    public AppInfo setSiteId(String siteId) {
        mSiteId = siteId;
        return this;
    }
}
