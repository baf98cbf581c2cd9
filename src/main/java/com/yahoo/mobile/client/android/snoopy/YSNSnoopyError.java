package com.yahoo.mobile.client.android.snoopy;

/**
 * Errors handed to the cookie callbacks of YIDCookie; null there means success.
 */
public enum YSNSnoopyError {
    /**
     * The cookie is missing or not in the expected format.
     */
    SNOOPY_ERR_BC_INVALID_FORMAT,
    /**
     * The cookie does not match the device's identifiers.
     */
    SNOOPY_ERR_BC_MATCH_NOTFOUND,
    /**
     * Any other error reported by the cookie provider.
     */
    SNOOPY_ERR_UNKNOWN_YI13N_ERROR
}
