/*
 * Stand-in for Twitter Kit's tweet UI, which no registry serves: a plain view that shows the
 * text and id of the tweet it is given. The style resource is not applied.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends TextView {

    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        setText(tweet.text + "\nTweet " + tweet.id);
    }
}
