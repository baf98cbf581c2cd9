package com.yahoo.mobile.client.android.snoopy.logger;

import com.yahoo.mobile.client.android.snoopy.YSNEvent;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This logger for YSNSnoopy Events.
 */
@Deprecated
public class YSNLogger {

    private static final String TAG = "YSNLogger";

    // collects event logs.
    private static List<String> logList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Gets event log list. This is synchronized list.
     *
     * @return a list that collects log of snoopy events.
     */
    public static List<String> getEventLog() {
        // This is the live list, not a copy. Iterating it requires synchronizing on the list, and
        // entries build up without limit until clearEventLog().
        return logList;
    }

    /**
     * Clears event logs.
     */
    public static void clearEventLog() {
        logList.clear();
    }

    /**
     * Logs YSN event.
     *
     * @param ysnEvent an snoopy event
     */
    public static synchronized void logEvent(YSNEvent ysnEvent) {
        // Null params print as an empty string.
        String log = "Type: " + ysnEvent.mEventType +
                ", Name: " + ysnEvent.mEventName +
                ", pp: " + (ysnEvent.mParams != null ? ysnEvent.mParams.toString() : "") +
                ", usergenf:" + ysnEvent.mFromUserInteraction +
                ", SdkName: " + ysnEvent.mSdkName;
        logList.add(log);

        Log.d(TAG, log);
    }

    /**
     * Logs information for YSNEvents.
     *
     * @param msg logging messages
     */
    public static void logInfo(String msg) {
        // Not synchronized on the class, so these entries can interleave with logEvent's. Each
        // single add is still atomic.
        logList.add(msg);

        Log.d(TAG, msg);
    }
}
