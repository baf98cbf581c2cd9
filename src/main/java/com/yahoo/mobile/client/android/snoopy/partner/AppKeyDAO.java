/*
 * Reads values from Settings.Secure whose names hold an encrypted key and whose values are
 * encrypted text, and returns them decrypted through CryptoUtil.
 */
package com.yahoo.mobile.client.android.snoopy.partner;

import android.content.Context;
import android.provider.Settings;

/**
 * Encrypted AppKey DAO, always read from Settings.Secure
 */
public class AppKeyDAO {
    public static final String HSPART = "hspart";
    public static final String PARTNER_NAME = "partner_name";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String PARTNER_ID = "partner_id";
    public static final String INSTALLATION = "installation.";
    public static final String META = "meta.";

    public static final String YAHOO_APP_KEY_SETTINGS_KEY_PREFIX = "com.yahoo.applications.";

    public static final String PREINSTALLED = "preinstalled";

    /**
     * Created by the first readString call and reused by every later call, so the context passed
     * to that first call fixes the cipher key.
     */
    private static CryptoUtil cryptoUtil;

    public static String readString(Context context, String prefix, String key) {
        if (cryptoUtil == null) {
            cryptoUtil = new CryptoUtil(context);
        }

        // The setting name is YAHOO_APP_KEY_SETTINGS_KEY_PREFIX, then the caller's prefix such as
        // META, then the hex ciphertext of the key; a missing setting returns null without any
        // decryption.
        String encryptedValue = Settings.Secure.getString(context.getContentResolver(), YAHOO_APP_KEY_SETTINGS_KEY_PREFIX + prefix
                + cryptoUtil.encrypt(key));

        if (encryptedValue == null) {
            return null;
        }

        return cryptoUtil.decrypt(encryptedValue);
    }

}
