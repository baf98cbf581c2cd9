package com.flurry.android.impl.core.module;

import android.content.Context;

/**
 * Basic interface supported by all other Flurry feature modules. The modules lifecycle should be:
 * init() destroy()
 */
public interface IFlurryModule {

    /**
     * Format string whose single %s takes the name of the unregistered module.
     */
    String MODULE_NOT_REGISTERED_ERROR = "In order to use %s, please register the module in the FlurryAgent.Builder by calling withModule(FlurryModule)";

    void init(Context context) throws FlurryModuleException;

    void destroy();

}
