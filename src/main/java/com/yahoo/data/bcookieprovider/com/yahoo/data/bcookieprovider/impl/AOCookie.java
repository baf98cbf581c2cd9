/*
 * Holds the AO cookie string, works out opt-out flags from it, and saves changes through
 * DiskCache, with all state touched only inside tasks run on this actor. forceRefresh reads the
 * cached value from disk, then posts back to this actor to keep it or rebuild it from the current
 * opt-out inputs. setCookieWithCallback checks an incoming HttpCookie and adds a default "o=0"
 * part when the value lacks one. Both paths end in sync, which writes to disk and recomputes the
 * flags only when the value changed, then report the current state through their callbacks.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.Properties;

public class AOCookie extends Actor
{
    /**
     * Set by updateOptOutAndAIM: false only when the cookie contains "o=0", true for any other
     * non-empty cookie.
     */
    protected boolean mIsOptedOut;
    /**
     * The text after "=" in the first "&" component containing "o=", or "0" when the cookie
     * contains "pm=1" or has no such component; stays null until the first non-empty sync.
     */
    protected String mAdInterestManagerOptout;
    /**
     * Set from config at construction and overwritten by every forceRefresh.
     */
    protected boolean mIsConfigOptedOut;
    /**
     * Written only by forceRefresh, as the OR of the caller's flag and the config opt-out.
     */
    protected boolean mLimitAdTracking;

    private DiskCache mDiskCache;
    /**
     * Starts empty, so the first sync with any non-empty value counts as a change and is cached.
     */
    private String mAOCookie = "";


    AOCookie(QueueBase target, DiskCache diskCache, Properties config)
    {
        super("AOCookie Actor", target);

        mDiskCache = diskCache;

        String deviceOptOut = config.getProperty("ConfigOptionTargetingOptOut", "0");
        // Only "1" or "true", in any letter case, count as opted out; a missing property falls
        // back to "0", which means not opted out.
        if(deviceOptOut.equalsIgnoreCase("1") || deviceOptOut.equalsIgnoreCase("true"))
        {
            mIsConfigOptedOut = true;
        }
        else
        {
            mIsConfigOptedOut = false;
        }
    }

    protected void forceRefresh(final InternalCallback.AOCookieForceRefreshCallback callback, final boolean limitAdTracking, final boolean configOptout)
    {
        final AOCookie cookie = this;
        runAsync(new Runnable()
        {

            @Override
            public void run()
            {
                Logger.d("BCookieProvider", "AOCookie force refresh is triggered");
                mDiskCache.getCachedAOCookie(new InternalCallback.DiskCacheRetrivalCallback()
                {
                    @Override
                    public void onCompleted(int status, final String value)
                    {
                        // The disk read answers through a callback, so the work is posted back to
                        // this actor before any field is read or written.
                        cookie.runAsync(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Logger.d("BCookieProvider", "ao cookie force refresh got triggered");

                                mIsConfigOptedOut = configOptout;

                                // A config opt-out forces limited tracking; for example,
                                // limitAdTracking false with configOptout true rebuilds the value
                                // as "o=1&pm=1".
                                mLimitAdTracking = limitAdTracking || mIsConfigOptedOut;

                                //If there is no cached AO cookie, or the cached one contains "pm=1",
                                //rebuild it from the current opt out state.
                                String aoCookieValue;
                                // A cached value without "pm=1" is kept unchanged, while a value
                                // built by this method is rebuilt from the current flags on every
                                // refresh.
                                if(Utils.isEmpty(value) || value.contains("pm=1"))
                                {
                                    if(mLimitAdTracking)
                                    {
                                        aoCookieValue = "o=1&pm=1";
                                    }
                                    else
                                    {
                                        aoCookieValue = "o=0&pm=1";
                                    }
                                }
                                else
                                {
                                    aoCookieValue = value;
                                }

                                sync(aoCookieValue);

                                if(callback != null)
                                {
                                    callback.onCompleted(0, mAOCookie, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    protected void setCookieWithCallback(final HttpCookie aoCookie, final InternalCallback.InternalAOCookieSetCallback callback)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                // A null cookie passes this check and leads to the default "o=0".
                boolean isAOCookieFormatValid = isAOCookieFormatValid(aoCookie);

                if(isAOCookieFormatValid)
                {
                    String cookieString;

                    if(aoCookie != null)
                    {
                        cookieString = aoCookie.getValue();
                        if(Utils.isEmpty(cookieString))
                        {
                            cookieString = "o=0";
                        }
                        else if(!cookieString.contains("o="))
                        {
                            // For example, "x=5" becomes "x=5&o=0"; any substring "o=" anywhere in
                            // the value is enough to skip this step.
                            cookieString += "&o=0";
                        }
                    }
                    //Given no AO cookie, use the default value.
                    else
                    {
                        cookieString = "o=0";
                    }

                    sync(cookieString);
                }

                if(callback != null)
                {
                    if(isAOCookieFormatValid)
                    {
                        callback.onCompleted(0, mAOCookie, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                    }
                    else
                    {
                        // Status 3 means the cookie failed the domain or expiry check; mAOCookie
                        // is left as it was and the current state is still reported.
                        callback.onCompleted(3, mAOCookie, mAdInterestManagerOptout, mIsOptedOut, mIsConfigOptedOut);
                    }
                }
            }
        });
    }

    private boolean isAOCookieFormatValid(HttpCookie aoCookie)
    {
        //either have no aoc cookie, or have a valid aoc cookie.
        return aoCookie == null || Utils.checkCookieDomainAndExpiry(aoCookie);
    }

    private void sync(String cookieValue)
    {
        // An unchanged value skips both the disk write and the flag recomputation, so repeated
        // refreshes with the same result do nothing.
        if(!mAOCookie.equals(cookieValue))
        {
            mAOCookie = cookieValue;
            mDiskCache.cacheAOCookie(mAOCookie);
            updateOptOutAndAIM();
        }
    }

    private void updateOptOutAndAIM()
    {
        // An empty cookie leaves both flags at their previous values.
        if(!Utils.isEmpty(mAOCookie))
        {
            String aimValue = "0";

            // Any cookie containing "pm=1" reports an AIM value of "0", whatever its "o" part
            // says.
            if(!mAOCookie.contains("pm=1"))
            {
                String[] aocookieComponents = mAOCookie.split("&",-1);

                //loop through all components to find the values
                for(int i = 0; i < aocookieComponents.length; i++)
                {
                    String component = aocookieComponents[i];

                    if(component.contains("o="))
                    {
                        // For example, "o=1" splits into ["o","1"], giving "1"; with limit -1,
                        // "o=" splits into ["o",""], giving an empty string.
                        String[] oArray = component.split("=",-1);

                        if(oArray.length >= 2)
                        {
                            aimValue = oArray[1];
                            break;          //We don't look for any other components if we found the 'o' component. Quit.
                        }
                    }
                }
            }
            mAdInterestManagerOptout = aimValue;

            //Anything other than "o=0" means opted out.
            if(mAOCookie.contains("o=0"))
            {
                mIsOptedOut = false;
            }
            else
            {
                mIsOptedOut = true;
            }
        }
    }
}
