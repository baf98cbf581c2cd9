/*
 * Stand-in for the Urban Airship SDK, which no registry serves: a push message, that is the
 * bundle of string extras a push carries. The alert text is under EXTRA_ALERT; a push that names
 * an action button group (see PushManager.addNotificationActionButtonGroup) does so under
 * EXTRA_INTERACTIVE_TYPE. Other keys are the sender's own (this app's: postID, push_tags,
 * article_title).
 */
package com.urbanairship.push;

import android.os.Bundle;
import android.support.annotation.NonNull;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_INTERACTIVE_TYPE = "com.urbanairship.interactive_type";

    private final Bundle mPushBundle;

    public PushMessage(@NonNull Bundle pushBundle) {
        mPushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return mPushBundle;
    }

    public String getAlert() {
        return mPushBundle.getString(EXTRA_ALERT);
    }

    public String getInteractiveNotificationType() {
        return mPushBundle.getString(EXTRA_INTERACTIVE_TYPE);
    }
}
