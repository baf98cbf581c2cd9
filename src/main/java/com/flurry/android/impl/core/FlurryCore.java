package com.flurry.android.impl.core;

import android.content.Context;

import com.flurry.android.impl.core.log.Flog;
import com.flurry.android.impl.core.module.FlurryModuleException;
import com.flurry.android.impl.core.module.IFlurryModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The running SDK: the application context, the API key, the modules and the one background
 * thread that SDK work and event notifications run on, in the order they are posted.
 * getInstance() is null until FlurryAgent has been built.
 */
public final class FlurryCore {
    private static final String TAG = FlurryCore.class.getSimpleName();

    private static FlurryCore sInstance;

    private final Context mApplicationContext;
    private final String mApiKey;
    private final Map<Class<?>, IFlurryModule> mModules = new LinkedHashMap<Class<?>, IFlurryModule>();
    private final ScheduledExecutorService mBackgroundExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FlurryAgent");
            // The SDK's thread never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private FlurryCore(Context context, String apiKey) {
        mApplicationContext = context.getApplicationContext();
        mApiKey = apiKey;
    }

    public static synchronized FlurryCore getInstance() {
        return sInstance;
    }

    /**
     * Starts the SDK once; later calls return the running instance. The modules are initialised in
     * the order given; one that fails is logged and left out.
     */
    public static synchronized FlurryCore init(Context context, String apiKey, List<IFlurryModule> modules) {
        if (sInstance != null) {
            Flog.w(TAG, "Flurry SDK is already initialized");
            return sInstance;
        }
        sInstance = new FlurryCore(context, apiKey);
        for (IFlurryModule module : modules) {
            try {
                module.init(sInstance.mApplicationContext);
                sInstance.mModules.put(module.getClass(), module);
            } catch (FlurryModuleException e) {
                Flog.e(TAG, "Module " + module.getClass().getSimpleName() + " failed to initialize", e);
            }
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getApiKey() {
        return mApiKey;
    }

    /**
     * The module of that class, or null when it is not registered.
     */
    public synchronized IFlurryModule getModule(Class<? extends IFlurryModule> moduleClass) {
        return mModules.get(moduleClass);
    }

    public void postOnBackgroundHandler(Runnable runnable) {
        mBackgroundExecutor.execute(runnable);
    }

    public void postOnBackgroundHandlerDelayed(Runnable runnable, long delayMillis) {
        mBackgroundExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
