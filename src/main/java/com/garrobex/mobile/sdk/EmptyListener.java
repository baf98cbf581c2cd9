/*
 * A Listener that ignores both outcomes, for callers that must pass a listener but need no result.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

public class EmptyListener implements Listener<Void> {
    @Override
    public void onFailure(@NonNull LoadError loadError) {

    }

    @Override
    public void onSuccess(@NonNull Void result) {

    }
}
