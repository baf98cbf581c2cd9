/*
 * Turns each full player-state snapshot into an error callback. onError runs only when the
 * snapshot holds a non-null error that is not equal to the previous snapshot's error, so a
 * repeated snapshot with the same error stays silent.
 */
package com.garrobex.mobile.sdk.player.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.annotations.PublicApi;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.ErrorState;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

@PublicApi
@MainThread
public abstract class ErrorListener implements PlayerStateObserver {

    @Nullable
    private ErrorState lastErrorState;

    @Override
    public void onPlayerStateChanged(@NonNull Properties props) {
        if (props.errorState != null && !props.errorState.equals(lastErrorState)) {
            onError(props.errorState);
        }
        // A null is stored too, so an error that clears and then comes back reports again.
        lastErrorState = props.errorState;
    }

    public abstract void onError(@NonNull ErrorState errorState);

}
