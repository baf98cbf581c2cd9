/*
 * Tracks timing and metadata for a single session by listening for session lifecycle events. The
 * constructor registers the listener. The first CREATE event binds it to that session through a
 * weak reference, after which events from other sessions are ignored, and FINALIZE unregisters it.
 * CREATE records the start times, START adds the gap since the last ended session to the pause
 * total, and END fixes the session length. The class also holds an origin, a deep link and a
 * property map that keeps only the ten most recently inserted keys.
 */
package com.flurry.android.impl.common.session;

import android.content.Context;
import android.os.SystemClock;

import com.flurry.android.impl.common.content.LocationProvider;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.event.EventListener;
import com.flurry.android.impl.core.event.EventManager;
import com.flurry.android.impl.core.session.FlurrySession;
import com.flurry.android.impl.core.session.FlurrySessionEvent;
import com.flurry.android.impl.core.session.FlurrySessionManager;
import com.flurry.android.impl.core.util.SafeRunnable;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlurryCommonSession {
    private static final String kLogTag = FlurryCommonSession.class.getSimpleName();

    private String fDeepLink;
    private String fSessionOrigin;
    public static final int fMaxNumOfProperties = 10;

    private volatile long fSessionStartTime;
    private volatile long fSessionStartElapsedRealtime;
    private volatile long fSessionLength;
    private volatile long fPauseTime;

    private WeakReference<FlurrySession> session;

    public FlurryCommonSession() {
        fSessionStartTime = 0;
        fSessionStartElapsedRealtime = 0;
        fSessionLength = -1;
        fPauseTime = 0;
        EventManager.getInstance().addListener("com.flurry.android.sdk.FlurrySessionEvent", fSessionEventListener);

        // Keeps at most fMaxNumOfProperties entries, dropping the oldest
        fSessionProperties = new LinkedHashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            // The map keeps insertion order, so adding an eleventh distinct key evicts the first
            // one inserted. Putting a key that already exists replaces its value without changing
            // its position.
            @Override protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                return size() > fMaxNumOfProperties;
            }
        };
    }

    private final EventListener<FlurrySessionEvent> fSessionEventListener = new EventListener<FlurrySessionEvent>() {
        @Override public void notify(FlurrySessionEvent flurrySessionEvent) {

            // Until a CREATE event stores a session, events from any session are handled; after
            // that, only events for the stored session get through.
            if ((session == null) || (flurrySessionEvent.session == session.get())) {
                switch (flurrySessionEvent.sessionState) {
                    case CREATE:
                        onCreateSession(flurrySessionEvent.session, flurrySessionEvent.context.get());
                        break;
                    case START:
                        onStartSession(flurrySessionEvent.context.get());
                        break;
                    case END:
                        onEndSession(flurrySessionEvent.context.get());
                        break;
                    case FINALIZE:
                        // Removing the listener on FINALIZE stops all further callbacks for this
                        // object.
                        EventManager.getInstance().removeListener("com.flurry.android.sdk.FlurrySessionEvent", fSessionEventListener);
                        onFinalizeSession();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void onCreateSession(FlurrySession session, Context context) {
        this.session = new WeakReference<>(session);
        // The wall-clock start becomes the session id, while elapsedRealtime is kept separately
        // because it is monotonic and unaffected by clock changes, which makes it suitable for
        // measuring durations.
        fSessionStartTime = System.currentTimeMillis();
        fSessionStartElapsedRealtime = SystemClock.elapsedRealtime();

        // The location refresh is posted to the background handler rather than run on the thread
        // that delivered the event.
        FlurryCore.getInstance().postOnBackgroundHandler(new SafeRunnable() {
            @Override public void safeRun() {
                LocationProvider.getInstance().updateLocation();
            }
        });
    }

    public synchronized void onStartSession(Context context) {
        long lastEndTime = FlurrySessionManager.getInstance().getLastEndSessionMillis();
        // The pause is counted only when a previous session end has been recorded; for example, a
        // last end at 1000 ms and a current time of 4000 ms add 3000 ms to the total.
        if (lastEndTime > 0) {
            long pauseTime = System.currentTimeMillis() - lastEndTime;
            fPauseTime += pauseTime;
        }
    }

    public void onEndSession(Context context) {
        // The length stays -1 until an END event arrives and is measured from the monotonic start
        // captured on CREATE.
        fSessionLength = SystemClock.elapsedRealtime() - fSessionStartElapsedRealtime;
    }

    public void onFinalizeSession() {
    }

    public String getSessionId() {
        // Returns "0" if no CREATE event has been handled yet.
        return Long.toString(fSessionStartTime);
    }

    public long getSessionStartTime() {
        return fSessionStartTime;
    }

    public long getSessionStartElapsedRealtime() {
        return fSessionStartElapsedRealtime;
    }

    public long getSessionLength() {
        return fSessionLength;
    }

    public long getPauseTime() {
        return fPauseTime;
    }

    /**
     * Because this starts at 0, the first call to getTimeOffset returns at least 1.
     */
    private volatile long fLastTimeOffset = 0L;

    // Returns a strictly increasing offset from the session start
    public synchronized long getTimeOffset() {
        long currentTimeOffset = SystemClock.elapsedRealtime() - fSessionStartElapsedRealtime;
        // If two calls fall in the same millisecond, for example both at 500, the second returns
        // 501; a later call at 700 returns 700, so the offsets always keep their order.
        fLastTimeOffset = currentTimeOffset > fLastTimeOffset ? currentTimeOffset : fLastTimeOffset + 1;
        return fLastTimeOffset;
    }

    public synchronized String getSessionOrigin() {
        return fSessionOrigin;
    }

    public synchronized void setSessionOrigin(String sessionOrigin) {
        this.fSessionOrigin = sessionOrigin;
    }

    public synchronized String getDeepLink() {
        return fDeepLink;
    }

    public synchronized void setDeepLink(String fDeepLink) {
        this.fDeepLink = fDeepLink;
    }

    private Map<String, String> fSessionProperties;
    public synchronized void addSessionProperty(String key, String val) {
        fSessionProperties.put(key, val);
    }
    /**
     * Returns the internal map itself, so changes made through it alter this session's properties
     * and are not guarded by this object's lock.
     */
    public synchronized Map<String,String> getSessionProperties() {
        return fSessionProperties;
    }
}
