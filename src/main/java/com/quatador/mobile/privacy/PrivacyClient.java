package com.quatador.mobile.privacy;

import java.util.Map;

/**
 * A part of the app that registers with PrivacyManager and hands over the identifiers it keeps
 * for the device, so consent requests and the privacy dashboard can cover them.
 */
public interface PrivacyClient {
    /**
     * Identifier name to value, for example "bcookie" to the cookie value.
     */
    Map<String, String> getIdentifiers();
}
