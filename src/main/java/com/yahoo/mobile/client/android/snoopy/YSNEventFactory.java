package com.yahoo.mobile.client.android.snoopy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A factory object which creates YSNEvents. In some cases the creation of an event
 * may mutate state for other events.
 *
 * @deprecated This class has been deprecated.
 */

@Deprecated
public class YSNEventFactory implements Observer {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static YSNEventFactory instance;
    private static Object mLock = new Object();

    /**
     * These fields are written by the synchronized setters and read under the same lock, so a name
     * and its timestamp are always read as a pair.
     */
    private volatile long previousScreenNameTimestamp;
    private volatile long previousLifecycleTimestamp;
    private volatile String previousScreenName;
    private volatile YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT previousLifecycleType;
    /**
     * Starts at 0, so the first lifecycle event built by this factory carries sequence number 0.
     */
    private volatile int lifeCycleEventCounter = 0;

    /**
     * return singleton instance of this class.
     *
     * @return instance
     */
    public static YSNEventFactory getInstance() {
        // The first check skips locking once the instance exists. The second check, under mLock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new YSNEventFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Generates a new YSNEvent.
     *
     * this object represents the event that is sent to storage methods.
     * @param eventType the specified event category
     * @param name the name of the event we're sending
     * @param spaceid the spaceid of the event
     * @param parameters free form key/value pairs for the event
     * @param linkViews link context out of current view
     * @param fromUserInteraction if this event is the result of direct user interaction
     * @param eventTrigger specifies whether event is user initiated or automatic.
     *
     * @return the created YSNEvent
     */
	public YSNEvent generateEvent(YSNSnoopy.YSNEventType eventType, String name, long spaceid,
                                   Map<String, Object> parameters,
                                   List<Map<String, String>> linkViews,
                                   boolean fromUserInteraction,
                                   YSNSnoopy.YSNEventTrigger eventTrigger) {
        // sdkName, container type and container state are left null. The sequence id is taken from
        // YSNSnoopy at call time.
        return generateEvent(eventType, name, spaceid, parameters, linkViews,
                fromUserInteraction, null, null,
                null, YSNSnoopy.getInstance().getSequenceId(), eventTrigger);
    }

    /**
     * Generates a new YSNEvent.
     *
     *  this object represents the event that is sent to storage methods.
     * @param eventType the specified event category
     * @param name the name of the event we're sending
     * @param spaceid the spaceid of the event
     * @param parameters free form key/value pairs for the event
     * @param linkViews link context out of current view
     * @param fromUserInteraction if this event is the result of direct user interaction
     * @param containerType the container type related to the event
     * @param containerState the container state related to the event
     * @param eventTrigger specifies whether event is user initiated or automatic.
     *
     * @return the created YSNEvent
     */
    public YSNEvent generateEvent(YSNSnoopy.YSNEventType eventType, String name, long spaceid,
                                       Map<String, Object> parameters,
                                       List<Map<String, String>> linkViews,
                                       boolean fromUserInteraction,
                                       String containerType, String containerState,
                                       YSNSnoopy.YSNEventTrigger eventTrigger) {
        // Keeps the given container type and state; sdkName stays null and the sequence id comes
        // from YSNSnoopy at call time.
        return generateEvent(eventType, name, spaceid, parameters, linkViews,
                fromUserInteraction, containerType, containerState,
                null, YSNSnoopy.getInstance().getSequenceId(), eventTrigger);
    }

    /**
     * Generates a new YSNEvent.
     *
     * this object represents the event that is sent to storage methods.
     * @param eventType the specified event category
     * @param name the name of the event we're sending
     * @param spaceid the spaceid of the event
     * @param parameters free form key/value pairs for the event
     * @param linkViews link context out of current view
     * @param fromUserInteraction if this event is the result of direct user interaction
     * @param containerType the container type related to the event
     * @param containerState the container state related to the event
     * @param sdkName the SDK That this event is related to
     * @param seqId the sequence id of the event
     * @param eventTrigger specifies whether event is user initiated or automatic.
     *
     * @return the created YSNEvent
     */
    public YSNEvent generateEvent(YSNSnoopy.YSNEventType eventType, String name, long spaceid,
                                       Map<String, Object> parameters,
                                       List<Map<String, String>> linkViews,
                                       boolean fromUserInteraction,
                                       String containerType, String containerState,
                                       String sdkName, long seqId,
                                       YSNSnoopy.YSNEventTrigger eventTrigger) {

        // A null map is replaced so the previous-screen and lifecycle params can always be added.
        // A non-null map belongs to the caller and gets these keys put into it directly.
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }

        // Screen views get only previous-screen params. Lifecycle events get previous-screen,
        // previous-lifecycle and a sequence number. Other types pass through unchanged.
        if (eventType == YSNSnoopy.YSNEventType.SCREENVIEW) {
            addPreviousScreenParams(parameters);
        } else if (eventType == YSNSnoopy.YSNEventType.LIFECYCLE){
            addPreviousScreenParams(parameters);
            addPreviousLifecycleParams(parameters);
            // Each lifecycle event built here takes the next counter value, even if it is never
            // stored.
            addLifeCycleSeqNum(parameters);
        }

        YSNEvent event = new YSNEvent(eventType, name, spaceid, parameters,
                linkViews, fromUserInteraction, containerType,
                containerState, sdkName, seqId, eventTrigger);

        return event;
    }

    /**
     * set the screen name and the corresponding timestamp
     *
     * @param previousScreenName the previous screen name
     * @param timestamp the time the screen was viewed
     */
    public synchronized void setPreviousScreenNameAndTimestamp(String previousScreenName, long timestamp) {
        this.previousScreenName = previousScreenName;
        this.previousScreenNameTimestamp = timestamp;
    }

    /**
     * add a screenview params to the params map
     *
     * @param pp parameter map
     */
    public synchronized void addPreviousScreenParams(Map<String, Object> pp) {
        if (previousScreenName != null) {
            // Both keys are added together, and only once a screen view has been recorded. The
            // timestamp is sent as a decimal string.
            pp.put(YSNEvent.PREVIOUS_SCREENVIEW_EVENT, previousScreenName.toString());
            pp.put(YSNEvent.PREVIOUS_SCREENVIEW_EVENT_TS, String.valueOf(previousScreenNameTimestamp));
        }
    }

    /**
     * set the previous lifecycle activity name, and corresponding timestamp
     * @param eventType the previous lifecycle event
     * @param timestamp the time of the lifecycle event
     */
    public synchronized void setPreviousLifecycleEventAndTimestamp(YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT eventType, long timestamp){
        previousLifecycleType = eventType;
        previousLifecycleTimestamp = timestamp;
    }

    /**
     * add the lifecycle activity name and the corresponding timestamp to the param map
     * @param pp parameter map
     */
    public synchronized void addPreviousLifecycleParams(Map<String, Object> pp){
        if(previousLifecycleType != null){
            pp.put(YSNEvent.PREVIOUS_LIFECYCLE_EVENT, previousLifecycleType.toString());
            pp.put(YSNEvent.PREVIOUS_LIFECYCLE_EVENT_TS, String.valueOf(previousLifecycleTimestamp));
        }
    }

    /**
     * add the lifecycle event sequence number to the param map
     * @param pp parameter map
     */
    public synchronized void addLifeCycleSeqNum(Map<String, Object> pp) {
        // The value is put as an Integer, not a String like the other added params. The increment
        // runs under the instance lock because ++ on a volatile field is not atomic by itself.
        pp.put(YSNEvent.LIFECYCLE_SEQUENCE_NUMBER, lifeCycleEventCounter++);
    }

    /**
     * this function recieves updates form observables, if any arg is of type event, the
     * previous screen name or lifecycle event and timestamp will be updated for use in future events
     *
     * @param observable the object providing the update
     * @param o          the object passed in the update (an event)
     */
    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof YSNEvent) {
            YSNEvent event = (YSNEvent) o;
            if (event.mEventType == YSNSnoopy.YSNEventType.SCREENVIEW) {
                // The timestamp is the time this update arrives, not the time the event was built.
                setPreviousScreenNameAndTimestamp(event.mEventName, System.currentTimeMillis());
            } else if (event.mEventType == YSNSnoopy.YSNEventType.LIFECYCLE) {
                // Enum.valueOf throws IllegalArgumentException if the event name is not exactly
                // one of the LIFECYCLE_EVENT constant names.
                YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT lifecycleEventType = YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT.valueOf(event.mEventName);
                setPreviousLifecycleEventAndTimestamp(lifecycleEventType, System.currentTimeMillis());
            }
        }
    }
}
