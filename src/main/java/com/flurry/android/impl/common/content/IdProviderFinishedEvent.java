package com.flurry.android.impl.common.content;

import com.flurry.android.impl.core.event.Event;

/**
 * Posted once IdProvider has the install id.
 */
public class IdProviderFinishedEvent extends Event {
    public static final String EVENT_NAME = "com.flurry.android.sdk.IdProviderFinishedEvent";

    public IdProviderFinishedEvent() {
        super(EVENT_NAME);
    }
}
