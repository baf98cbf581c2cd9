/*
 * Stand-in for the Fabric Answers SDK, which no registry serves: an event with a name and its
 * attributes, as the app builds them.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {

    private final String mName;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();

    AnswersEvent(String name) {
        mName = name;
    }

    void putAttribute(String key, String value) {
        mAttributes.put(key, value);
    }

    @Override
    public String toString() {
        return mName + " " + mAttributes;
    }
}
