package com.flurry.android.config.transport;

import android.content.Context;

/**
 * Makes the transport that loads a config document of the given name.
 */
public class TransportFactory {
    public Transport createTransport(Context context, String documentName) {
        return new Transport(context, documentName);
    }
}
