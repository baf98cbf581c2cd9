/*
 * Checked exception carrying a message, declared by module init on failure.
 */
package com.flurry.android.impl.core.module;

public class FlurryModuleException extends Exception {

    public static final long serialVersionUID = 1L;

    public FlurryModuleException(String errorMessage) {
        super(errorMessage);
    }
}
