/*
 * The service hands the account manager the binder of one Authenticator, created in onCreate so
 * every bind shares that instance.
 */
package com.garrobex.mobile.engadget.contentsyncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's account manager to {@link Authenticator}.
 */
public class AuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
