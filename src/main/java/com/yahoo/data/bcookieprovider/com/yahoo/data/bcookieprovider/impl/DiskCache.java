/*
 * Stores the provider's cookie values in three app-private files and reads them back, running each
 * read and write through the actor's queue with runSync or runAsync. The B cookie file holds a
 * version line followed by the B cookie, advertiser ID, di and source, one per line. The AO cookie
 * file holds a version line and the AO cookie, and the domains file holds one domain per line with
 * no version. getCachedCookieData combines all three with the OOC cookie built from the privacy
 * consent record into a CookieData and a CookieStore. Writers overwrite a whole file, and readers
 * fall back to empty strings, an empty set or zero when a file is missing or unreadable.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;

/**
 * DiskCache keeps the b cookie, ao cookie and domain data cached on disk.
 */
public class DiskCache extends Actor {

    /**
     * File names passed to openFileInput and openFileOutput; a cache method and its reader must
     * use the same name for a value to round-trip.
     */
    private static final String CACHE_FILE_BCOOKIE = "com.yahoo.data.bcookieprovider.diskcache_file.bcookie";
    private static final String CACHE_FILE_AOCOOKIE = "com.yahoo.data.bcookieprovider.diskcache_file.aocookie";
    private static final String CACHE_FILE_DOMAINS = "com.yahoo.data.bcookieprovider.diskcache_file.domains";
    private Context mContext;
    /**
     * Written as the first line of the B and AO cookie files; a reader that finds another value
     * only logs it and keeps parsing the remaining lines in the same layout.
     */
    private static final String CACHE_FILE_VERSION = "1";
    /**
     * Platform line separator; readLine accepts \n, \r or \r\n, so files written with it read back
     * line by line.
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * The context is kept for every file open, so it must stay valid for as long as the actor is
     * used.
     */
    DiskCache(QueueBase target, Context context) {
        super("DiskCache Actor", target);

        mContext = context;
    }

    /**
     * Provides the cookie data cached on the disk.
     *
     * @return the cached cookie data
     */
    protected CookieData getCachedCookieData() { // synchronous call
        // The one-element array lets the anonymous Runnable pass its result out; the method
        // returns whatever it holds once runSync returns, so null if the runnable never reached
        // the assignment.
        final CookieData[] resultWrapper = new CookieData[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                // Preparing AO cookie and OOC cookie
                String aocookieStr = getCachedAOCookieInternal();
                // The OOC string comes from the current consent record, not from disk, and is then
                // expanded by constructOOCCookies using the domains read from the domains file.
                String oocCookieStr = PrivacyCookie.constructOOCCookie(PrivacyTrapsManager.with(mContext).getConsentRecord());
                // Get the internally recorded domains
                HashSet<String> cachedDomains = getCachedDomainsInternal();
                // cachedDomains is never null, because getCachedDomainsInternal always returns a
                // set, even an empty one.
                List<HttpCookie> oocCookies = PrivacyCookie.constructOOCCookies(oocCookieStr, cachedDomains);

                // Preparing B cookie
                String bcookieStr = "";
                // These defaults stand when openFileInput throws because no B cookie file has been
                // written yet; the exception is logged and the cookie data is still built.
                String advertiserId = "";
                String di = "";
                int bcookieSource = 0;
                FileInputStream fis = null;
                BufferedReader bufferedReader = null;
                try {
                    fis = mContext.openFileInput(CACHE_FILE_BCOOKIE);
                    bufferedReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                    String version = bufferedReader.readLine();
                    if (!CACHE_FILE_VERSION.equals(version)) {
                        Logger.e("BCookieProvider", "B Cookie file's version is not equal to 1");
                    }
                    // Each readLine returns null past the end of file, so a truncated file leaves
                    // the later fields null rather than empty.
                    bcookieStr = bufferedReader.readLine();
                    advertiserId = bufferedReader.readLine();
                    di = bufferedReader.readLine();
                    try {
                        // An empty source line, written when the source was 0, or null at end of
                        // file makes parseInt throw NumberFormatException, so both read back as 0.
                        bcookieSource = Integer.parseInt(bufferedReader.readLine());
                    } catch (NumberFormatException e) {
                        bcookieSource = 0;
                    }
                } catch(RuntimeException e) {
                    // Values read before a failure are kept; only the fields not yet reached keep
                    // their defaults.
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } catch(Exception e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                }

                HttpCookie bcookie = null;
                // Only a string that BCookie.validateBCookieString accepts becomes the B cookie;
                // otherwise bcookie stays null and the raw string is not passed on.
                if (BCookie.validateBCookieString(bcookieStr)) {
                    bcookie = Utils.generateHTTPCookieObject("B", bcookieStr, Constants.ONE_YR_SECONDS);
                }

                HttpCookie aocookie = null;
                if (!Utils.isEmpty(aocookieStr)) {
                    aocookie = Utils.generateHTTPCookieObject("AO", aocookieStr, Constants.ONE_YR_SECONDS);
                }
                // A fresh CookieManager gives an in-memory store holding just these cookies;
                // adding with a null URI stores each cookie without associating it with a URI.
                CookieManager manager = new CookieManager();
                CookieStore cookieStore = manager.getCookieStore();
                if (aocookie != null) {
                    cookieStore.add(null, aocookie);
                }
                if (bcookie != null) {
                    cookieStore.add(null, bcookie);
                }
                if (oocCookies != null) {
                    for (HttpCookie customCookie : oocCookies) {
                        cookieStore.add(null, customCookie);
                    }
                }
                // Fields the disk cache does not hold are passed as null; the OOC string and the
                // assembled store travel with the B and AO cookies.
                CookieData cachedCookieData = new CookieData(bcookie, aocookie, null, null, null, advertiserId, null, null, null, di, bcookieSource, null, null, null, null, null, oocCookieStr, cookieStore);
                resultWrapper[0] = cachedCookieData;
            }
        });
        return resultWrapper[0];
    }

    /**
     * Reads the AO cookie file on the actor queue and hands the value to the callback from inside
     * that Runnable.
     */
    protected void getCachedAOCookie(final InternalCallback.DiskCacheRetrivalCallback callback) { // Asynchronous call
        runAsync(new Runnable() {
            @Override
            public void run() {
                String value = getCachedAOCookieInternal(); // return empty string if there is not one
                callback.onCompleted(0, value);
            }
        });
    }

    /**
     * Delivers the set read from the domains file, empty when the file is missing, through the
     * callback on the actor queue.
     */
    protected void getCachedDoamins(final InternalCallback.DomainsCacheRetrivalCallback callback) { // Asynchronous call
        runAsync(new Runnable() {
            @Override
            public void run() {
                HashSet<String> cachedDomains = getCachedDomainsInternal();
                callback.onCompleted(0, cachedDomains);
            }
        });
    }

    /**
     * Parses the B cookie file exactly as getCachedCookieData does, but hands back the raw strings
     * without validation, so bcookieStr may be empty or null.
     */
    protected void getBCookieData(final InternalCallback.DiskCacheBCookieStuffRetrivalCallback callback) { // Asynchronous call
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Preparing B cookie
                String bcookieStr = "";
                String advertiserId = "";
                String di = "";
                int bcookieSource = 0;
                FileInputStream fis = null;
                BufferedReader bufferedReader = null;
                try {
                    fis = mContext.openFileInput(CACHE_FILE_BCOOKIE);
                    bufferedReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                    String version = bufferedReader.readLine();
                    if (!CACHE_FILE_VERSION.equals(version)) {
                        Logger.e("BCookieProvider", "B Cookie file's version is not equal to 1");
                    }
                    bcookieStr = bufferedReader.readLine();
                    advertiserId = bufferedReader.readLine();
                    di = bufferedReader.readLine();
                    try {
                        bcookieSource = Integer.parseInt(bufferedReader.readLine());
                    } catch (NumberFormatException e) {
                        bcookieSource = 0;
                    }
                } catch(RuntimeException e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } catch(Exception e) {
                    Logger.e("BCookieProvider", "Retrieving b cookie encountered an exception : " + e.toString());
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                            Logger.e("BCookieProvider", "Closing b cookie file encountered an exception : " + e.toString());
                        }
                    }
                }
                // Deliver the values back
                callback.onCompleted(0, bcookieStr, bcookieSource, di, advertiserId);
            }
        });
    }

    /**
     * Rewrites the whole B cookie file in the layout the readers expect. For example, bcookie
     * "abc", advertiserID null, di "x" and source 2 give the five lines "1", "abc", "", "x", "2",
     * and reading them back yields an empty advertiser ID rather than null.
     */
    protected void CacheBCookieWithAdvertiserID(final String bcookie, final String advertiserID, final String di, final int bcookieSource) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder contentBuilder = new StringBuilder();
                // The version line always goes first, so the content is never empty and
                // writeValueToFile always writes, even when every argument is null.
                contentBuilder.append(CACHE_FILE_VERSION + NEW_LINE);
                if (bcookie != null) {
                    contentBuilder.append(bcookie);
                }
                // A separator is appended even for a null field so every later value keeps its
                // line position.
                contentBuilder.append(NEW_LINE);
                if (advertiserID != null) {
                    contentBuilder.append(advertiserID);
                }
                contentBuilder.append(NEW_LINE);
                if (di != null) {
                    contentBuilder.append(di);
                }
                contentBuilder.append(NEW_LINE);
                // Source 0 is written as an empty line, which the reader's parseInt fallback turns
                // back into 0.
                if (bcookieSource != 0) {
                    contentBuilder.append(bcookieSource);
                }
                contentBuilder.append(NEW_LINE);
                String contentToBeWritten = contentBuilder.toString();
                writeValueToFile(CACHE_FILE_BCOOKIE, contentToBeWritten);
                Logger.e("BCookieProvider", "Cache bcookie data");
            }
        });
    }

    /**
     * Null or empty input returns before any work is queued, leaving the existing domains file as
     * it is.
     */
    protected void cacheDomainNames(final HashSet<String> domains) {
        if (domains == null || domains.size() == 0) {
            return;
        }

        runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder contentBuilder = new StringBuilder();
                // Empty domain strings are skipped; if all of them are empty the content is empty
                // and writeValueToFile leaves the old file in place.
                for (String domain: domains) {
                    if (!Utils.isEmpty(domain)) {
                        contentBuilder.append(domain + NEW_LINE);
                    }
                }
                String contentToBeWritten = contentBuilder.toString();
                writeValueToFile(CACHE_FILE_DOMAINS, contentToBeWritten);
                Logger.e("BCookieProvider", "Cache domains : " + contentToBeWritten);
            }
        });
    }

    /**
     * A null cookie writes an empty second line, which reads back as an empty string rather than
     * null.
     */
    protected void cacheAOCookie(final String aoCookie) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                StringBuilder contentBuilder = new StringBuilder();
                contentBuilder.append(CACHE_FILE_VERSION + NEW_LINE);
                if (aoCookie != null) {
                    contentBuilder.append(aoCookie);
                }
                contentBuilder.append(NEW_LINE);
                String contentToBeWritten = contentBuilder.toString();
                writeValueToFile(CACHE_FILE_AOCOOKIE, contentToBeWritten);
                Logger.e("BCookieProvider", "Cache aocookie");
            }
        });
    }

    /**
     * Empty content is not written, so the previous file survives; otherwise MODE_PRIVATE replaces
     * the file's contents with the new bytes. Write and close failures are swallowed, so callers
     * cannot tell whether the cache was updated.
     */
    private void writeValueToFile(String fileName, String content) {
        if (!Utils.isEmpty(content)) {
            FileOutputStream fos = null;
            try {
                fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                fos.write(content.getBytes("UTF-8"));
            } catch (RuntimeException e) {
                // write failures are ignored
            } catch (Exception e) {
                // write failures are ignored
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException exception) {
                }
            }
        }
    }

    /**
     * Returns "" when the file cannot be opened or read, but null when the file holds only the
     * version line, because the second readLine hits end of file.
     */
    private String getCachedAOCookieInternal() {
        String aocookieStr = "";
        FileInputStream fis = null;
        BufferedReader bufferedReader = null;
        try {
            fis = mContext.openFileInput(CACHE_FILE_AOCOOKIE);
            bufferedReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String version = bufferedReader.readLine();
            if (!CACHE_FILE_VERSION.equals(version)) {
                Logger.e("BCookieProvider", "AO Cookie file's version is not equal to 1");
            }
            aocookieStr = bufferedReader.readLine();
        } catch(RuntimeException e) {
            Logger.e("BCookieProvider", "Retrieving ao cookie encountered an exception : " + e.toString());
        } catch(Exception e) {
            Logger.e("BCookieProvider", "Retrieving ao cookie encountered an exception : " + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Closing ao cookie file encountered an exception : " + e.toString());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Closing ao cookie file encountered an exception : " + e.toString());
                }
            }
        }
        return aocookieStr;
    }

    /**
     * Reads lines while the reader reports buffered or available input, skipping empty ones; the
     * HashSet drops duplicates, and a failure part way through keeps the domains read so far.
     */
    private HashSet<String> getCachedDomainsInternal() {
        HashSet<String> domains = new HashSet<String>();
        FileInputStream fis = null;
        BufferedReader bufferedReader = null;
        try {
            fis = mContext.openFileInput(CACHE_FILE_DOMAINS);
            bufferedReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            while (bufferedReader.ready()) {
                String domain = bufferedReader.readLine();
                if (!Utils.isEmpty(domain)) {
                    domains.add(domain);
                }
            }
        } catch (RuntimeException e) {
            Logger.e("BCookieProvider", "Retrieving domains encountered an exception : " + e.toString());
        } catch (Exception e) {
            Logger.e("BCookieProvider", "Retrieving domains encountered an exception : " + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Closing domains file encountered an exception : " + e.toString());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Logger.e("BCookieProvider", "Closing domain file encountered an exception : " + e.toString());
                }
            }
        }
        // Never null; an empty set means there was no file or no usable lines.
        return domains;
    }
}
