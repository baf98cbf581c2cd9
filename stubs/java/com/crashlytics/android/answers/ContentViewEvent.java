/*
 * Stand-in for the Fabric Answers SDK, which no registry serves: a content (screen) view event.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent {

    public ContentViewEvent() {
        super("Content View");
    }

    public ContentViewEvent putContentName(String contentName) {
        putAttribute("contentName", contentName);
        return this;
    }
}
