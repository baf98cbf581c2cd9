package com.yahoo.data.bcookieprovider.util;

import com.yahoo.data.bcookieprovider.internal.Constants;

import java.net.HttpCookie;
import java.security.MessageDigest;

/**
 * Helper class for commonly used method
 * */
public class Utils
{
    /**
     * Both null and the empty string count as empty. A string of only spaces does not.
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.equals("");
    }

    /**
     * For ints, zero is treated as the empty or unset value.
     */
    public static boolean isEmpty(int value)
    {
        return value == 0;
    }

    /**
     * Generates a Cookie object with default names set for domain and
     * path and expiration attribute set to the value passed in seconds
     *
     * @param key Key for bcookie
     * @param value Value of the bcookie
     * @param expiryTime Cookie expiry time
     *
     * @return Cookie object having values for key, value and expiration time
     */
    public static HttpCookie generateHTTPCookieObject(String key, String value, long expiryTime)
    {
        HttpCookie cookie = new HttpCookie(key, value);
        cookie.setDomain(".cookies.example");
        cookie.setPath("/");
        // Max age is in seconds. For HttpCookie, a negative value makes a session cookie and zero
        // means delete now.
        cookie.setMaxAge(expiryTime);
        return cookie;
    }

    /**
     * Generates a Cookie object with default path set to "/" and expiration
     * attribute set to the value passed in seconds
     *
     * @param key Key for bcookie
     * @param value Value of the bcookie
     * @param domain Domain of the bcookie
     * @param expiryTime Cookie expiry time
     *
     * @return Cookie object having values for key, value, domain, and
     * expiration time
     */
    public static HttpCookie generateHTTPCookieObject(String key, String value, String domain, long expiryTime)
    {
        HttpCookie cookie = new HttpCookie(key, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        cookie.setMaxAge(expiryTime);
        return cookie;
    }

    /**
     * Verify if cookie being passed are same by comparing cookie key and value
     *
     * @param cookie1 First cookie
     * @param cookie2 Second cookie
     *
     * @return true if both cookies are null or cookie name and value is same
     * for both cookies else false
     */
    public static boolean isCookieSame(HttpCookie cookie1, HttpCookie cookie2)
    {
        // This starts true so that two null cookies count as the same.
        boolean isCookieSame = true;
        if (null != cookie1 || null != cookie2)
        {
            if (null != cookie1 && null != cookie2)
            {
                // Only name and value are compared, both case-sensitively. Domain, path and expiry
                // are ignored.
                if (!cookie1.getName().equals(cookie2.getName()) || !cookie1.getValue().equals(cookie2.getValue()))
                {
                    isCookieSame = false;
                }
            }
            else
            {
                isCookieSame = false;
            }
        }
        return isCookieSame;
    }

    public static String toSHA1(String data)
    {
        String sha = "";
        try
        {
            // Any failure, including null data, is caught, and the method returns the empty string
            // instead of throwing.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data.getBytes("UTF-8"), 0, data.length());
            byte[] sha1hash = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte hash : sha1hash)
            {
                // The & 0xf undoes sign extension. For byte 0xAB (-85), the shift gives -6 and the
                // mask gives 10. Each digest byte becomes two characters, high nibble first.
                hexString.append(Constants.HEX_CHARS[(hash >> 4) & 0xf]);
                hexString.append(Constants.HEX_CHARS[hash & 0xf]);
            }
            sha = hexString.toString();
        }
        catch (Exception e)
        {
            return sha;
        }

        return sha;
    }

	/**
	 * Method to verify if a cookie is valid or not
	 */
	public static boolean checkCookieDomainAndExpiry(HttpCookie bCookie)
	{
		// The domain must equal the fixed value exactly, including the leading dot and letter
		// case. A null cookie is invalid.
		return !(bCookie == null) && ".cookies.example".equals(bCookie.getDomain()) && !bCookie.hasExpired();
	}
}
