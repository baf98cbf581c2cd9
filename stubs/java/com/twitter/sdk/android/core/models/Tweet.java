/*
 * Stand-in for Twitter Kit, which no registry serves: a tweet as the tweet service answers it, with
 * its id, text, time and author.
 */
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final long id;
    public final String text;
    public final String createdAt;
    public final String userName;
    public final String screenName;

    public Tweet(long id, String text, String createdAt, String userName, String screenName) {
        this.id = id;
        this.text = text;
        this.createdAt = createdAt;
        this.userName = userName;
        this.screenName = screenName;
    }
}
