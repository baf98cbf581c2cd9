/*
 * Keeps one process-wide BCookieProviderImpl in the volatile sInstance field and builds Cookie
 * header values. getDefault and getConfiguredDefault create the instance lazily under a class
 * lock, and setDefault replaces it. Both generateCookieHeader overloads take name=value pairs from
 * a CookieStore, optionally merged with a caller list, keep those whose domain fits the URL host,
 * and join them.
 */
package com.yahoo.data.bcookieprovider;

import android.content.Context;
import android.net.Uri;

import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.BCookieProviderImpl;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

public class BCookieProviderFactory {

    /**
     * The field is volatile so that the unlocked null check in the double-checked getters sees a
     * fully constructed instance published by another thread.
     */
    private static volatile BCookieProviderImpl sInstance;

    /**
     * This overwrites any existing instance without checks; a provider that is not a
     * BCookieProviderImpl fails the cast with ClassCastException, and null makes the next getter
     * create a new instance.
     */
    protected static void setDefault(BCookieProvider bp) {
        synchronized (BCookieProviderFactory.class) {
            sInstance = (BCookieProviderImpl) bp;
        }
    }

    /**
     * Only the first call's context is used to build the instance; later calls return the same
     * object and ignore their context.
     */
    public static BCookieProvider getDefault(Context context){
        if (sInstance == null) {
            synchronized (BCookieProviderFactory.class) {
                if (sInstance == null) {
                    sInstance = new BCookieProviderImpl(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * The configuration is applied in full only when the instance is first created. Afterwards
     * only a change from not opted out to opted out is applied, followed by a refresh with a null
     * callback. For example, an existing instance with opt-out false given TRUE is updated, while
     * a value of 0 leaves it unchanged, so opting back in never happens here.
     */
    public static BCookieProvider getConfiguredDefault(Context context, Properties configuration) {
        if (sInstance == null) {
            synchronized (BCookieProviderFactory.class) {
                if (sInstance == null) {
                    sInstance = new BCookieProviderImpl(context, configuration);
                }
            }
        } else {
            // An existing instance is only updated when the new configuration opts out of targeting
            boolean newOptedOutTargeting = false;
            String optOut = configuration.getProperty(BCookieProvider.CONFIG_OPTION_TARGETING_OPT_OUT, "0");

            if (optOut.equalsIgnoreCase("1") || optOut.equalsIgnoreCase("true")) {
                newOptedOutTargeting = true;
            }

            synchronized (BCookieProviderFactory.class) {
                boolean oldOptedOutTargeting = sInstance.getConfigOptout();

                if (!oldOptedOutTargeting && newOptedOutTargeting) {
                    sInstance.updateConfig(configuration);
                    sInstance.refresh(null);
                }
            }
        }

        return sInstance;
    }

    public static void wipe() {
    }

    /**
     * A null store yields the empty string. Pairs go into a HashSet, so an identical name=value
     * pair appears once and the header order follows set iteration, not store order.
     */
    public static String generateCookieHeader(CookieStore cookieStore, Uri url) {
        // Generate a cookie header value given a CookieStore and a URL.
        if (cookieStore == null) {
            return "";
        }

        HashSet<String> cookies = new HashSet<String>();
        // If the URL is valid and has a host name, check if the domain of cookie in
        // the list matches the host name or is empty. In rarely seen cases, domain
        // might be empty which should be treated as a global cookie regardless of
        // request domain.
        if (!(url == null || Utils.isEmpty(url.getHost()))) {
            String urlHost = url.getHost();
            for (HttpCookie cookie : cookieStore.getCookies()) {
                String cookieDomain = cookie.getDomain();
                if (Utils.isEmpty(cookieDomain)
                        || hostMatchesDomain(urlHost, cookieDomain)) {
                    cookies.add(cookie.getName() + "=" + cookie.getValue());
                }
            }
        }
        else {
            for (HttpCookie cookie : cookieStore.getCookies()) {
                cookies.add(cookie.getName() + "=" + cookie.getValue());
            }
        }

        return join(cookies, ';');

    }

    public static String generateCookieHeader(CookieStore cookieStore, List<HttpCookie> cookies, Uri url) {
        // A null or empty list falls back to the store-only overload, so the merge below always
        // receives a non-empty list.
        if (cookies == null || cookies.size() == 0)
            return generateCookieHeader(cookieStore, url);

        List<HttpCookie> mergedCookieCollection = mergeCookieCollection(cookieStore, cookies);

        HashSet<String> cookiesStrings = new HashSet<String>();
        // If the URL is valid and has a host name, check if the domain of cookie in
        // the list matches the host name or is empty. In rarely seen cases, domain
        // might be empty which should be treated as a global cookie regardless of
        // request domain.
        if (!(url == null || Utils.isEmpty(url.getHost()))) {
            String urlHost = url.getHost();

            if (mergedCookieCollection != null) {
                for (HttpCookie cookie : mergedCookieCollection) {
                    String cookieDomain = cookie.getDomain();
                    if (Utils.isEmpty(cookieDomain)
                            || hostMatchesDomain(urlHost, cookieDomain)) {
                        cookiesStrings.add(cookie.getName() + "=" + cookie.getValue());
                    }
                }
            }
        }
        else {
            if (mergedCookieCollection != null) {
                for (HttpCookie cookie : mergedCookieCollection) {
                    cookiesStrings.add(cookie.getName() + "=" + cookie.getValue());
                }
            }
        }

        return join(cookiesStrings, ';');
    }

    /**
     * Merging is keyed by cookie name only. List cookies go in first and store cookies second, so
     * on a name clash the store's cookie wins: list B=1 and store B=2 give B=2. Same-named cookies
     * for different domains also collapse to one.
     */
    private static List<HttpCookie> mergeCookieCollection(CookieStore cookieStore, List<HttpCookie> cookies) {
        if (cookieStore == null && cookies == null) {
            return null;
        }
        else if (cookieStore == null || cookieStore.getCookies() == null) {
            return cookies;
        }
        else if (cookies == null) {
            return cookieStore.getCookies();
        }
        else {
            HashMap<String, HttpCookie> mergedMap = new HashMap<String, HttpCookie>();
            for (HttpCookie cookieIter : cookies) {
                mergedMap.put(cookieIter.getName(), cookieIter);
            }

            for (HttpCookie cookieIter : cookieStore.getCookies()) {
                mergedMap.put(cookieIter.getName(), cookieIter);
            }

            return new ArrayList<>(mergedMap.values());
        }

    }

    /**
     * Compares in lower case after dropping one leading dot from the domain, and a domain that
     * becomes empty never matches. Example: host a.b.c with domain .b.c gives d = b.c, and the
     * host ends with .b.c, so it matches; host ab.c does not end with .b.c, so it fails.
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return !d.isEmpty() && (h.equals(d) || h.endsWith("." + d));
    }

    /**
     * The counter places the delimiter only between elements, never after the last one. An empty
     * collection gives the empty string, and {B=1, AO=2} gives B=1;AO=2 in iteration order, with
     * no space after the semicolon.
     */
    private static String join(Collection<?> userList, char join_delim) {

        StringBuilder joined = new StringBuilder("");

        int i = 0;
        int count = userList.size();

        for (Object o : userList) {
            joined.append(o.toString());
            if (i + 1 < count) joined.append(join_delim);
            i++;
        }

        return joined.toString();
    }
}
