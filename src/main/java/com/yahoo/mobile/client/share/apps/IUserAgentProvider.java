package com.yahoo.mobile.client.share.apps;

/**
 * Gives the User-Agent string the app sends with its requests.
 */
public interface IUserAgentProvider {
    String getUserAgent();
}
