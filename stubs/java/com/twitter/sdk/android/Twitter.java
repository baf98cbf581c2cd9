/*
 * Stand-in for Twitter Kit, which no registry serves: the kit the app hands to Fabric.with with
 * its consumer key and secret. There is no sign-in and no network.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private final TwitterAuthConfig mAuthConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }
}
