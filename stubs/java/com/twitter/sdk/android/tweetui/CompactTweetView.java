/*
 * Stand-in for Twitter Kit's tweet UI, which no registry serves: a plain view that shows the
 * tweet it is given, its author, text and time. The style resource is not applied.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends TextView {

    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText(tweet.userName + " @" + tweet.screenName + "\n" + tweet.text + "\n" + tweet.createdAt);
    }
}
