/*
 * Sets up and tears down the shared services this module relies on, and gives read and write
 * access to the current session's common data. init registers the common session data type and
 * creates the event, settings, origin attribution, content provider and HTTP singletons; destroy
 * releases them and unregisters that type last. Every session accessor asks the session manager
 * for the current session, takes its common-module data, and falls back to a default (null, 0 or
 * -1) when either is missing. The setters do nothing in that case.
 */
package com.flurry.android.impl.common;

import android.content.Context;

import com.flurry.android.impl.common.content.IdProvider;
import com.flurry.android.impl.common.content.LocaleProvider;
import com.flurry.android.impl.common.content.LocationProvider;
import com.flurry.android.impl.common.content.NetworkStateProvider;
import com.flurry.android.impl.common.content.PhoneProvider;
import com.flurry.android.impl.common.content.VersionProvider;
import com.flurry.android.impl.common.network.HttpRequestManager;
import com.flurry.android.impl.common.session.FlurryCommonSession;
import com.flurry.android.impl.core.FlurryCore;
import com.flurry.android.impl.core.OriginAttribution;
import com.flurry.android.impl.core.event.EventManager;
import com.flurry.android.impl.core.module.IFlurryModule;
import com.flurry.android.impl.core.session.FlurrySession;
import com.flurry.android.impl.core.session.FlurrySessionManager;
import com.flurry.android.impl.core.settings.FlurrySettings;

import java.util.Map;

public class FlurryCommonModule implements IFlurryModule {
    /**
     * Returns the instance held in the core's module registry instead of keeping a static field of
     * its own.
     */
    public static synchronized FlurryCommonModule getInstance() {
        return (FlurryCommonModule) FlurryCore.getInstance().getModule(FlurryCommonModule.class);
    }

    @Override
    public void init(Context context) {
        // Registered first so that sessions created afterwards carry the FlurryCommonSession data
        // that getCommonSession reads.
        FlurrySession.register(FlurryCommonSession.class);

        // These getInstance calls only create the singletons ahead of use. Their return values are
        // discarded.
        EventManager.getInstance();
        FlurrySettings.getInstance();

        OriginAttribution.getInstance();

        // Initialize ContentProviders
        NetworkStateProvider.getInstance();
        IdProvider.getInstance();
        PhoneProvider.getInstance();
        LocationProvider.getInstance();
        VersionProvider.getInstance();
        LocaleProvider.getInstance();

        HttpRequestManager.getInstance();
    }

    @Override
    public void destroy() {
        // The HTTP manager is released before the providers and settings.
        HttpRequestManager.destroyInstance();

        LocaleProvider.destroyInstance();
        VersionProvider.destroyInstance();
        IdProvider.destroyInstance();
        LocationProvider.destroyInstance();
        PhoneProvider.destroyInstance();
        NetworkStateProvider.destroyInstance();

        OriginAttribution.destroyInstance();

        FlurrySettings.destroyInstance();
        EventManager.destroyInstance();

        // Once this runs, getModuleData has no registered type to return, so the accessors below
        // fall back to their defaults.
        FlurrySession.unregister(FlurryCommonSession.class);
    }

    public String getSessionId() {
        String sessionId = null;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            sessionId = s.getSessionId();
        }

        return sessionId;
    }

    private FlurryCommonSession getCommonSession() {
        return getCommonSession(FlurrySessionManager.getInstance().getCurrentSession());
    }

    /**
     * Yields null both when no session is current and when the session holds no common data. Every
     * caller checks the result for null.
     */
    private FlurryCommonSession getCommonSession(FlurrySession session) {
        return session == null ? null : (FlurryCommonSession) session.getModuleData(FlurryCommonSession.class);
    }

    /**
     * A missing session gives 0, which callers cannot tell apart from a stored time of 0.
     */
    public long getSessionStartTime() {
        long time = 0;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            time = s.getSessionStartTime();
        }

        return time;
    }

    public long getSessionStartElapsedRealtime() {
        long time = 0;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            time = s.getSessionStartElapsedRealtime();
        }

        return time;
    }

    /**
     * Defaults to -1 rather than 0, so "no session" stays distinct from a zero-length session.
     */
    public long getSessionLength() {
        long len = -1;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            len = s.getSessionLength();
        }

        return len;
    }


    public long getTimeOffset() {
        long time = 0;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            time = s.getTimeOffset();
        }

        return time;
    }

    public long getPauseTime() {
        long time = 0;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            time = s.getPauseTime();
        }

        return time;
    }

    public String getSessionOrigin() {
        String sessionOrigin = null;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            sessionOrigin = s.getSessionOrigin();
        }

        return sessionOrigin;
    }

    /**
     * With no current session the value is dropped, not kept for a later session.
     */
    public void setSessionOrigin(String sessionOrigin) {
        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            s.setSessionOrigin(sessionOrigin);
        }
    }

    public String getDeepLink() {
        String deepLink = null;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            deepLink = s.getDeepLink();
        }

        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            s.setDeepLink(deepLink);
        }
    }

    public void addSessionProperty(String propertyName, String propertyValue) {
        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            s.addSessionProperty(propertyName, propertyValue);
        }
    }

    /**
     * Hands back the session's own map as returned, or null when there is no session.
     */
    public Map<String, String> getSessionProperties() {
        Map<String, String> sessionProperties = null;

        FlurryCommonSession s = getCommonSession();
        if (s != null) {
            sessionProperties = s.getSessionProperties();
        }

        return sessionProperties;
    }

    /**
     * Reads the network provider singleton directly, without a session, so it works between
     * sessions but relies on init having run.
     */
    public boolean isNetworkEnabled() {
        return NetworkStateProvider.getInstance().isNetworkEnabled();
    }

    public NetworkStateProvider.NetworkType getNetworkType() {
        return NetworkStateProvider.getInstance().getNetworkType();
    }
}
