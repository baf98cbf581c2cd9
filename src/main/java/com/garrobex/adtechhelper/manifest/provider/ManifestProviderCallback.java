package com.garrobex.adtechhelper.manifest.provider;

import com.garrobex.adtechhelper.manifest.Manifest;

/**
 * Receives the outcome of {@link AOLManifestProvider#provideManifest}, on the main thread.
 */
public interface ManifestProviderCallback {

    void onFailed(Throwable t);

    void onManifestProvided(Manifest manifest);
}
