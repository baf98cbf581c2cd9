package com.flurry.android.impl.core.session;

import android.content.Context;

import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.settings.FlurrySettings;
import com.flurry.android.impl.core.util.SafeRunnable;

/**
 * Starts and ends sessions. Every start (an activity coming to the front, or an explicit start)
 * is matched by an end. When the last one ends the session pauses (END); if nothing starts again
 * within the continue-session time it is finalized, otherwise it resumes (START).
 */
public final class FlurrySessionManager {
    private static final String TAG = FlurrySessionManager.class.getSimpleName();
    private static final long DEFAULT_CONTINUE_SESSION_MILLIS = 10000;

    private static FlurrySessionManager sInstance;

    private FlurrySession mCurrentSession;
    private int mStartCount;
    private long mLastEndSessionMillis;
    /**
     * Bumped whenever the session starts again, so a finalize scheduled before is dropped.
     */
    private int mEndGeneration;

    private FlurrySessionManager() {
    }

    public static synchronized FlurrySessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new FlurrySessionManager();
        }
        return sInstance;
    }

    public synchronized FlurrySession getCurrentSession() {
        return mCurrentSession;
    }

    /**
     * When the session last paused, in ms since the epoch; 0 before the first pause.
     */
    public synchronized long getLastEndSessionMillis() {
        return mLastEndSessionMillis;
    }

    /**
     * @param isBackground the start comes without an activity in front
     * @param isExplicit the start comes from a call of the app rather than an activity
     */
    public synchronized void onStartSession(Context context, boolean isBackground, boolean isExplicit) {
        Flog.d(TAG, "Start session" + (isBackground ? " (background)" : "") + (isExplicit ? " (explicit)" : ""));
        mStartCount++;
        mEndGeneration++;
        if (mCurrentSession == null) {
            mCurrentSession = new FlurrySession(isBackground);
            post(context, mCurrentSession, FlurrySessionEvent.SessionState.CREATE);
            post(context, mCurrentSession, FlurrySessionEvent.SessionState.START);
        } else if (mStartCount == 1) {
            post(context, mCurrentSession, FlurrySessionEvent.SessionState.START);
        }
    }

    public synchronized void onEndSession(final Context context, boolean isBackground, boolean isExplicit) {
        if (mStartCount <= 0 || mCurrentSession == null) {
            Flog.w(TAG, "End session without a started session");
            return;
        }
        mStartCount--;
        if (mStartCount > 0) {
            return;
        }
        mLastEndSessionMillis = System.currentTimeMillis();
        post(context, mCurrentSession, FlurrySessionEvent.SessionState.END);

        final int generation = mEndGeneration;
        FlurryCore.getInstance().postOnBackgroundHandlerDelayed(new SafeRunnable() {
            @Override
            public void safeRun() {
                synchronized (FlurrySessionManager.this) {
                    if (generation == mEndGeneration && mStartCount == 0) {
                        finalizeSession(context);
                    }
                }
            }
        }, getContinueSessionMillis());
    }

    /**
     * Ends the current session at once and starts a new one attributed to the origin.
     */
    public synchronized void onStartSessionImmediately(Context context, String originName) {
        if (mCurrentSession != null) {
            if (mStartCount > 0) {
                post(context, mCurrentSession, FlurrySessionEvent.SessionState.END);
                mLastEndSessionMillis = System.currentTimeMillis();
            }
            finalizeSession(context);
        }
        mStartCount = 0;
        onStartSession(context, false, true);
        mCurrentSession.setOrigin(originName);
    }

    private void finalizeSession(Context context) {
        post(context, mCurrentSession, FlurrySessionEvent.SessionState.FINALIZE);
        mCurrentSession = null;
        mEndGeneration++;
    }

    private long getContinueSessionMillis() {
        Object millis = FlurrySettings.getInstance().getSetting(FlurrySettings.CONTINUE_SESSION_MILLIS);
        return millis instanceof Long ? (Long) millis : DEFAULT_CONTINUE_SESSION_MILLIS;
    }

    private static void post(Context context, FlurrySession session, FlurrySessionEvent.SessionState state) {
        new FlurrySessionEvent(context, session, state).post();
    }
}
