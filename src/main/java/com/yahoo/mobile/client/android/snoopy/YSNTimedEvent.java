package com.yahoo.mobile.client.android.snoopy;

import java.util.Map;

/**
 * Timed event entity
 */
@Deprecated
public class YSNTimedEvent extends YSNEvent {

    private long mCreatedAt;
    private boolean mIsTimed = true;

    public YSNTimedEvent(YSNSnoopy.YSNEventType eventType, String eventName,
            long spaceid, Map<String, Object> properties, boolean fromUserInteraction,
            String containerType, String containerState,
            String sdkName, long seqId, YSNSnoopy.YSNEventTrigger eventTrigger) {
        super(eventType, eventName, spaceid, properties, null, fromUserInteraction,
            containerType, containerState, sdkName, seqId, eventTrigger);
    }

    public YSNTimedEvent(YSNEvent ysnEvent) {
        super(ysnEvent);
        if (ysnEvent instanceof YSNTimedEvent) {
            mCreatedAt = ((YSNTimedEvent) ysnEvent).mCreatedAt;
        } else {
            start();
        }
    }

    public void start() {
        mCreatedAt = System.currentTimeMillis();
    }

    public boolean isTimed() {
        return mIsTimed;
    }

    /**
     * Measures wall-clock time from the last start(). mCreatedAt starts at 0 and only start() or the
     * copy constructor sets it, so without either the result is the full epoch time in milliseconds.
     */
    public long getTimeSinceEventCreation() {
        long currentTime = System.currentTimeMillis();
        return currentTime - mCreatedAt;
    }

}
