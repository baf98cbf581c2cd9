package com.yahoo.mobile.client.android.snoopy;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * A proxy class which wraps the static FlurryAgent logging methods.
 */
public class YSNFlurryAgentProxy {

    /**
     * Log an event with parameters
     * @param eventName Event name to be used in Flurry
     * @param eventParams Event parameters to be sent to Flurry
     */
    public void logEvent(String eventName, Map<String, String> eventParams) {
        FlurryAgent.logEvent(eventName, eventParams);
    }

    /**
     * Start a time event with parameters
     * @param eventName Event name to be used in Flurry
     * @param eventParams Event parameters to be sent to Flurry
     * @param isTimed Whtether the event should be timed or not
     */
    public void startTimedEvent(String eventName, Map<String, String> eventParams, boolean isTimed) {
        FlurryAgent.logEvent(eventName, eventParams, isTimed);
    }

    /**
     * End a timed event with parameters
     * @param eventName Event name that has been already timed'
     * @param eventParams Event parameters to be sent to Flurry
     */
    public void endTimedEvent(String eventName, Map<String, String> eventParams) {
        // The event name must match the one given to startTimedEvent for the two calls to pair up.
        FlurryAgent.endTimedEvent(eventName, eventParams);
    }

    /**
     * Set the app version to be added into each event for Flurry
     * @param version the app version name
     */
    public void setVersionName(String version){
        FlurryAgent.setVersionName(version);
    }

    /**
     *
     * Method to report location into flurry or not.
     * @param includePositionDataInStats Whtether to report LatLng or not
     */
    public void setReportLocation(boolean includePositionDataInStats) {
        FlurryAgent.setReportLocation(includePositionDataInStats);
    }

    /**
     * Set a global parameter
     * @param name Global parameter name
     * @param value Global parameter value
     */
    public void setGlobalParameter(String name, String value){
        // The parameter name is used as both the Flurry event name and its single key. A null
        // value logs the event with a null params map instead of an empty one.
        Map<String, String> eventParam = null;
        if (value != null) {
            eventParam = new HashMap<String, String>();
            eventParam.put(name, value);
        }

        FlurryAgent.logEvent(name, eventParam);
    }
}
