package com.yahoo.mobile.client.android.snoopy;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this object represents the event that is sent to storage methods. The
 * construction of this object should be done by the YSNEventFactory
 *
 * @deprecated Deprecated.
 */
@Deprecated
public class YSNEvent {

    //Constants
    public final static String IS_USER_INTERACTION = "usergenf";
    public final static String IS_FIRST_VISIT = "fvisit";
    public final static String FIRST_VISIT_TIMESTAMP = "fvisitts";
    public final static String IS_FIRST_ACT = "firstact";
    public final static String ENVIRONMENT = "at";
    public final static String SNOOPY_VERSION = "snsdkver";
    public final static String PROCESS_NAME = "procname";
    public final static String EVENT_TYPE = "eventype";
    public final static String APP_PROCESS = "appproc";
    public final static String EVENT_OWNER = "eventown";
    public final static String FEATURE_NAME = "featname";
    public final static String SCREEN_VIEW = "scrnname";
    public static final String EVENT_TRIGGER_PARAM_NAME = "etrg";
    public static final String PREVIOUS_LIFECYCLE_EVENT = "prlevent";
    public static final String PREVIOUS_LIFECYCLE_EVENT_TS = "prlevets";
    public static final String PREVIOUS_SCREENVIEW_EVENT = "prsevent";
    public static final String PREVIOUS_SCREENVIEW_EVENT_TS = "prsevets";
    public static final String LIFECYCLE_SEQUENCE_NUMBER = "lseq";
    public static final String SCREENVIEW_EVENT_PARAM_NAME = "screen_name";
    private static final String GLOBAL_PARAM_EVENT_PARAM_NAME = "global_param";

    // event fields
    public final YSNSnoopy.YSNEventType mEventType;
    public final String mEventName;
    public final long mSpaceid;
    /**
     * Unlike the other fields, this map is not final and may be replaced after construction. The
     * constructor keeps the caller's map rather than a copy.
     */
    public Map<String, Object> mParams;
    public final boolean mFromUserInteraction;
    public final List<Map<String, String>> mLinkViews;
    public final String mContainerType;
    public final String mContainerState;
    public final String mSdkName;
    public final YSNSnoopy.YSNEventTrigger mEventTrigger;
    public final long mSeqId;

    /**
     * Constructor
     * @param eventType the specified event category
     * @param eventName the name of the event we're sending
     * @param spaceid the spaceid of the event
     * @param params free form key/value pairs for the event
     * @param linkViews link context out of current view
     * @param fromUserInteraction if this event is the result of direct user interaction
     * @param containerType the container type related to the event
     * @param containerState the container state related to the event
     * @param sdkName the SDK That this event is related to
     * @param seqId the sequence id of the event
     * @param eventTrigger specifies whether event is user initiated or automatic.
     */
    public YSNEvent(YSNSnoopy.YSNEventType eventType, String eventName, long spaceid,
                           Map<String, Object> params,
                           List<Map<String, String>> linkViews, boolean fromUserInteraction,
                           String containerType, String containerState, String sdkName,
                           long seqId, YSNSnoopy.YSNEventTrigger eventTrigger) {
        mEventType = eventType;
        mEventName = eventName;
        mSpaceid = spaceid;
        mParams = params;
        mFromUserInteraction = fromUserInteraction;
        mLinkViews = linkViews;
        mContainerType = containerType;
        mContainerState = containerState;
        mSdkName = sdkName;
        mSeqId = seqId;
        mEventTrigger = eventTrigger;

    }

    /**
     * Copy constructor
     *
     * @param ysnEvent the event to copy
     */
    public YSNEvent(@NonNull YSNEvent ysnEvent) {
        // Get the values
        if (ysnEvent == null) {
            // A null source is rejected with UnsupportedOperationException despite @NonNull,
            // because the annotation is not enforced at runtime.
            throw new UnsupportedOperationException("Cannot create YSNEvent with a null object");
        }

        mEventType = ysnEvent.mEventType;
        mEventName = ysnEvent.mEventName;
        mSpaceid = ysnEvent.mSpaceid;
        // Params get a fresh HashMap, so puts on the copy do not reach the source event.
        // mLinkViews and the other references stay shared between both events.
        mParams = new HashMap<String, Object>(ysnEvent.mParams);
        mFromUserInteraction = ysnEvent.mFromUserInteraction;
        mLinkViews = ysnEvent.mLinkViews;
        mContainerType = ysnEvent.mContainerType;
        mContainerState = ysnEvent.mContainerState;
        mSdkName = ysnEvent.mSdkName;
        mSeqId = ysnEvent.mSeqId;
        mEventTrigger = ysnEvent.mEventTrigger;
    }

    @Override
    public String toString() {
        // Output is the name and trigger, then the params map and "usergenf=1" or "usergenf=0"
        // with no space between them, e.g. "{a=b}usergenf=1". A null map is left out.
        String resultString = mEventName + " " + mEventTrigger + " ";
        if (mParams != null) {
            resultString += mParams.toString();
        }
        resultString += "usergenf=" + (mFromUserInteraction ? 1 : 0);
        return resultString;
    }
}
