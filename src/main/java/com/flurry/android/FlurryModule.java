package com.flurry.android;

import com.flurry.android.impl.core.module.IFlurryModule;

/**
 * An optional feature module that the app adds with FlurryAgent.Builder.withModule. It is
 * initialised when the agent is built.
 */
public interface FlurryModule extends IFlurryModule {
}
