/*
 * Callback with no arguments, fired when consent changes. The listener must query the current
 * consent state itself.
 */
package com.quatador.mobile.privacy;

public interface IConsentListener {
    void onConsentChanged();
}
