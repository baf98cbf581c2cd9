/*
 * Stand-in for the Fabric Answers SDK, which no registry serves: a named custom event with
 * string attributes.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {

    public CustomEvent(String eventName) {
        super(eventName);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        putAttribute(key, value);
        return this;
    }
}
