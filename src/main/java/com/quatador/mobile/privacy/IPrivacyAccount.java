package com.quatador.mobile.privacy;

import java.util.Map;

/**
 * A signed-in account whose consent is kept apart from the device's. Where a method takes an
 * account, null stands for the device.
 */
public interface IPrivacyAccount {
    /**
     * The account's unique id, which keys its cached consent.
     */
    String getGUID();

    /**
     * Headers that authorize consent requests made for this account.
     */
    Map<String, String> getAuthorizationHeaders();
}
