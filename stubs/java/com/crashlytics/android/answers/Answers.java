/*
 * Stand-in for the Fabric Answers SDK, which no registry serves: events are not sent anywhere;
 * they are kept in memory (and logged) so that a run can read what the app reported.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private final List<AnswersEvent> mEvents = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    /**
     * The events logged so far, oldest first.
     */
    public synchronized List<AnswersEvent> getLoggedEvents() {
        return new ArrayList<>(mEvents);
    }

    private synchronized void log(AnswersEvent event) {
        mEvents.add(event);
        Log.d(TAG, event.toString());
    }
}
