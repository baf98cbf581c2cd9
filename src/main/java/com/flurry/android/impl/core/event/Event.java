package com.flurry.android.impl.core.event;

import android.text.TextUtils;

/**
 * The base event class in FlurryCore. Follows a very simple trigger-notifyAll model.
 * <p>
 * To send an event, instantiate an Event object and call {@code post}, which hands it to
 * {@code EventManager.post}. That method notifies everyone interested in that event.
 * <p>
 * For an example on receiving an event, look at {@link com.flurry.android.impl.core.event.EventListener}
 */
public abstract class Event {
    protected String mEventName = "com.flurry.android.sdk.ReplaceMeWithAProperEventName";

    public Event(String eventName) {
        // Null and empty names are rejected, so every constructed event has a non-empty name and
        // the placeholder default is always replaced.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event must have a name!");
        }
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    public void post() {
        EventManager.getInstance().post(this);
    }
}
