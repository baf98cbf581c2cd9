package com.flurry.android.impl.core.session;

import android.content.Context;

import com.flurry.android.impl.core.event.Event;

import java.lang.ref.WeakReference;

/**
 * Posted as a session goes through its states: CREATE once, then START and END each time the app
 * comes to the front and leaves it, and FINALIZE when it is over.
 */
public class FlurrySessionEvent extends Event {
    public static final String EVENT_NAME = "com.flurry.android.sdk.FlurrySessionEvent";

    public enum SessionState {
        CREATE,
        START,
        END,
        FINALIZE
    }

    public final WeakReference<Context> context;
    public final FlurrySession session;
    public final SessionState sessionState;

    public FlurrySessionEvent(Context context, FlurrySession session, SessionState sessionState) {
        super(EVENT_NAME);
        this.context = new WeakReference<Context>(context);
        this.session = session;
        this.sessionState = sessionState;
    }
}
