/*
 * A Loader that ignores its input and returns null from both load and loadAsObject.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

public class VoidLoader implements Loader {
    @NonNull
    public Void load(@NonNull String data) throws Exception {
        return null;
    }

    @NonNull
    @Override
    public Object loadAsObject(@NonNull String data) throws Exception {
        return load(data);
    }
}
