package com.flurry.android.impl.core.session;

import com.flurry.android.impl.core.log.Flog;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One session of the app. Each module registers the class of the data it keeps per session; a
 * new session makes one of each (through its public no-argument constructor).
 */
public class FlurrySession {
    private static final String TAG = FlurrySession.class.getSimpleName();
    private static final Set<Class<?>> sModuleDataClasses = new LinkedHashSet<Class<?>>();

    private final Map<Class<?>, Object> mModuleData = new LinkedHashMap<Class<?>, Object>();
    private final boolean mBackground;
    private String mOrigin;

    public static void register(Class<?> moduleDataClass) {
        synchronized (sModuleDataClasses) {
            sModuleDataClasses.add(moduleDataClass);
        }
    }

    public static void unregister(Class<?> moduleDataClass) {
        synchronized (sModuleDataClasses) {
            sModuleDataClasses.remove(moduleDataClass);
        }
    }

    public FlurrySession(boolean background) {
        mBackground = background;
        synchronized (sModuleDataClasses) {
            for (Class<?> moduleDataClass : sModuleDataClasses) {
                try {
                    mModuleData.put(moduleDataClass, moduleDataClass.getConstructor().newInstance());
                } catch (Exception e) {
                    Flog.e(TAG, "Cannot create session data " + moduleDataClass.getName(), e);
                }
            }
        }
    }

    /**
     * The session's data of that class, or null when the class was not registered.
     */
    public Object getModuleData(Class<?> moduleDataClass) {
        return mModuleData.get(moduleDataClass);
    }

    /**
     * True for a session started without an activity in front.
     */
    public boolean isBackground() {
        return mBackground;
    }

    public String getOrigin() {
        return mOrigin;
    }

    void setOrigin(String origin) {
        mOrigin = origin;
    }
}
