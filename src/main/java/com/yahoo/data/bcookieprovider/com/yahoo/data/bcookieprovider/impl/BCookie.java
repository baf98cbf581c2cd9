package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.ResultWrapper;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Actor that owns the bcookie and the device identifiers used to build it. State changes only in
 * tasks run on this actor.
 */
public class BCookie extends Actor
{
    private final Context mContext;
    private DiskCache mDiskCache;

    private String mBCookie = "";
    private String mAdvertiserId="";
    private String mAndroidId = null;
    private String mDeviceId = null;
    private String mHashedMacAddress = null;
    private int mBCookieSource;

    BCookie(QueueBase target, DiskCache diskCache, Context context)
    {
        super("BCookie Actor", target);
        mDiskCache = diskCache;
        mContext = context;
    }

    /**
     * This method provides public force refresh functionality for bcookie.
     */
    protected void forceRefresh(final InternalCallback.BCookieForceRefreshCallback callback, final String advertiserId)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.d("BCookieProvider", "BCookie force refresh is triggered");
                updateBCookie(advertiserId, callback);
            }
        });
    }

    /**
     * Attempt to set the cookie, and give feedback about whether it was applied or not, as well as the current bcookie.
     */
    protected void setCookieWithCallback(final HttpCookie bCookie, final InternalCallback.InternalBCookieSetCallback callback, final String advertiserId)
    {
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isBcookieUpdated = false;
                boolean isBCookieValid = false;

                //Incoming bcookie should be valid and have a higher version, then we should use it.
                if(validate(bCookie))
                {
                    String cookieVal = bCookie.getValue();
                    isBCookieValid = true;

                    //Compare with the version of existing bcookie. If the incoming one is
                    //preferred(newer version or higher), then we update existing bcookie with the one from incoming.
                    if(compareBCookies(cookieVal, mBCookie))
                    {
                        // The first incoming cookie is never accepted while mBCookie is still "",
                        // because compareBCookies needs both values to be at least 13 characters.
                        String previousBCookie = mBCookie;
                        syncBcookieWithAdvertiserId(cookieVal, advertiserId, mDeviceId, mBCookieSource);
                        isBcookieUpdated = true;
                        Logger.d("BCookieProvider", "Bcookie has been updated from " + previousBCookie + " to " + bCookie);
                    }
                }
                else
                {
                    String bCookieForDebug = "";
                    if(bCookie != null)
                    {
                        bCookieForDebug = bCookie.getValue();
                    }
                    Logger.d("BCookieProvider", "Incoming bcookie is not valid. The bcookie is : " + bCookieForDebug);
                }

                if(callback != null)
                {
                    // Status 0 means the cookie was stored. Status 5 means valid but not preferred
                    // over the current one. Status 4 means invalid.
                    if (isBcookieUpdated)
                    {
                        callback.onCompleted(0, mBCookie);
                    }
                    else if(isBCookieValid)  //valid but did not update
                    {
                        callback.onCompleted(5, mBCookie);
                    }
                    else //invalid
                    {
                        callback.onCompleted(4, mBCookie);
                    }
                }
            }
        });
    }

    private void updateBCookie(final String advertiserId, final InternalCallback.BCookieForceRefreshCallback callback)
    {
        final ResultWrapper resultWrapper = new ResultWrapper();

        //Generate A bcookie(crumb), and save the bcookie related stuff if any of them changes.
        final Runnable generateAndCacheBCookie = new Runnable()
        {
            @Override
            public void run()
            {
                //If the cached bcookie is credible to be used according to the advertiser id.
                if((!Utils.isEmpty(resultWrapper.mBCookieValue)) && ((Utils.isEmpty(advertiserId)) || (advertiserId.equals(resultWrapper.mAdId))))
                {
                    syncBcookieWithAdvertiserId(resultWrapper.mBCookieValue, advertiserId, mDeviceId, mBCookieSource);
                }
                else //can not use it, need to generate a new one
                {
                    String bcookieValue;

                    //if advertiser id is provided, we use it as an input to generate the NEW bcookie.
                    if(!Utils.isEmpty(advertiserId))
                    {
                        bcookieValue = generateBCookie(Utils.toSHA1(advertiserId));
                        // A cookie built from the advertiser id records source 4. A cookie built
                        // from the device id keeps the current source.
                        mBCookieSource = BCookieProvider.BCOOKIE_SOURCE_ADVERTISERID;
                    }
                    //otherwise use deviceId as input to generate the NEW bcookie.
                    else
                    {
                        bcookieValue = generateBCookie(mDeviceId);
                    }

                    if(!Utils.isEmpty(bcookieValue))
                    {
                        syncBcookieWithAdvertiserId(bcookieValue, advertiserId, mDeviceId, mBCookieSource);
                    }
                    else
                    {
                        Logger.e("BCookieProvider", "SEVERE ERROR : FAILED TO GENERATE BCOOKIE");
                    }
                }
            }
        };

        //any change to bcookie needs to be done from this actor and action object so that
        //there will not be any race condition in the caller side.
        final BCookie cookie = this;
        mDiskCache.getBCookieData(new InternalCallback.DiskCacheBCookieStuffRetrivalCallback()
        {
            // This advertiserId is the cached one. It shadows the method argument, which
            // generateAndCacheBCookie keeps using.
            @Override
            public void onCompleted(int status, final String bcookie, final int bcookieSource, final String di, final String advertiserId)
            {
                cookie.runAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resultWrapper.mAdId = advertiserId;
                        resultWrapper.mBCookieValue = bcookie;
                        resultWrapper.mDI = di;
                        resultWrapper.mBCookieSource = bcookieSource;
                    }
                });

                // This task reads the fields the previous task fills in, so the two must be posted
                // in this order.
                cookie.runAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        assert(Actor.currentActor() == cookie);

                        //fill in non persisted fields if any of them is/are empty.
                        if(mAndroidId == null || mDeviceId == null || mHashedMacAddress == null)
                        {
                            mAndroidId = getAndroidID(mContext);
                            mHashedMacAddress = getHashedMacAddress(mContext);
                            String cachedDI = resultWrapper.mDI;
                            int bcookieSource = resultWrapper.mBCookieSource;

                            if(!Utils.isEmpty(cachedDI) && !Utils.isEmpty(bcookieSource))
                            {
                                mDeviceId = cachedDI;
                                mBCookieSource = bcookieSource;
                            }
                            else
                            {
                                ArrayList<String> diAndBcookieSrc = getDeviceIds(mContext);
                                mDeviceId = diAndBcookieSrc.get(0);

                                try
                                {
                                    mBCookieSource = Integer.parseInt(diAndBcookieSrc.get(1));
                                }
                                catch(NumberFormatException e)
                                {
                                    // An unparsable source falls back to 5.
                                    mBCookieSource = BCookieProvider.BCOOKIE_SOURCE_UNKNOWN;
                                    Logger.e("BCookieProvider", "CAN NOT PARSE BCOOKIE SOURCE VALUE : " + e.toString());
                                }
                            }
                        }

                        generateAndCacheBCookie.run();

                        if (callback != null)
                        {
                            callback.onCompleted(0, mBCookie, mDeviceId, mAndroidId, mHashedMacAddress, mBCookieSource);
                        }
                    }
                });
            }
        });
    }

    //Builds a 13 character bcookie from the first 16 hex digits of the given hash,
    //5 bits per character.
    //
    //@param hashValue - hex hash used to generate bcookie, of either deviceId or advertiserid.
    private String generateBCookie(final String hashValue)
    {
        String bcookie;
        final StringBuilder sb = new StringBuilder();

        if(Utils.isEmpty(hashValue))
        {
            bcookie = "";
        }
        else
        {
            try
            {
                final Long i = Long.parseLong(hashValue.substring(0, 8), 16);
                final Long j = Long.parseLong(hashValue.substring(8, 16), 16);

                final String binValue = padLeadingZeros(Long
                        .toBinaryString(i).toString(), 33)
                        + padLeadingZeros(Long.toBinaryString(j).toString(), 32);

                for (int k = 1; k < 14; k++)
                {
                    final int num = Integer.parseInt(binValue.substring((k - 1) * 5, k * 5), 2);
                    sb.append(Constants.ENCODE_ARRAY[num]);
                }
            }
            //The hash does not hold valid hex digits.
            catch(NumberFormatException e)
            {
                return "";
            }
            bcookie = sb.toString();
        }

        return bcookie;
    }

    /**
     * Strings already at least length characters long are returned unchanged, not cut. An empty
     * string gives length zeros.
     */
    private static String padLeadingZeros(final String str, final int length)
    {
        String result;
        if(Utils.isEmpty(str))
        {
            final StringBuilder sb = new StringBuilder();
            for(int i = 0; i < length; i++)
            {
                sb.append("0");
            }

            result = sb.toString();
        }
        else if(str.length() < length)
        {
            final StringBuilder sb = new StringBuilder();
            final int padCount = length - str.length();
            for(int i = 0; i < padCount; i++)
            {
                sb.append("0");
            }
            sb.append(str);
            result = sb.toString();
        }
        else
        {
            result = str;
        }
        return result;
    }

    /**
     * The advertiser id, device id and source are stored only together with a changed bcookie. The
     * same bcookie with a new advertiser id writes nothing.
     */
    private void syncBcookieWithAdvertiserId(final String bcookie, final String advertiserId, final String deviceId, final int bcookieSource)
    {
        if(!mBCookie.equals(bcookie))
        {
            mBCookie = bcookie;
            mAdvertiserId = advertiserId;
            mDiskCache.CacheBCookieWithAdvertiserID(bcookie, advertiserId, deviceId, bcookieSource);
        }
    }

    /**
     * Besides the length, every character must be in the listed URL-safe set.
     */
    protected static boolean validateBCookieString(final String bcookie)
    {
        //bcookie size should be at least 13 characters.
        return isBCookieLengthValid(bcookie) && bcookie.matches("[\\[\\]\\w-._~:/?#@!$&'()*+,;=]*");
    }

    private boolean validate(final HttpCookie bCookie)
    {
        boolean result = false;
        if(bCookie != null)
        {
            String cookieVal = bCookie.getValue();
            if(validateBCookieString(cookieVal) && Utils.checkCookieDomainAndExpiry(bCookie))
            {
                result = true;
            }
        }

        return result;
    }

    //Returns true if bcookie1 should be preferred as the new one in cache.
    private boolean compareBCookies(final String bcookie1, final String bcookie2)
    {
        boolean result = false;

        //both bcookies should be valid in terms of length. the first 13 characters length are considered valid.
        if(isBCookieLengthValid(bcookie1) && isBCookieLengthValid(bcookie2))
        {
            //first 13 chars should be bcookie ID
            String bcookie1ID = bcookie1.substring(0,13);
            String bcookie2ID = bcookie2.substring(0,13);

            if(bcookie1ID.equals(bcookie2ID))
            {
                try
                {
                    //parse for bcookie version, which would be something like "b=4"
                    int bcookie1Version = Integer.parseInt(getVersionNumber(bcookie1));
                    int bcookie2Version = Integer.parseInt(getVersionNumber(bcookie2));

                    if (bcookie1Version >= bcookie2Version && bcookie1Version >= 4)
                    {
                        result = true;
                    }
                }
                catch(NumberFormatException e)
                {
                    //an unparsable version means bcookie1 is not preferred.
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Takes the first "&" part that contains "b=". A cookie with no such part gives "0", so it is
     * never preferred. "b=" with an empty value gives "", which fails parsing.
     */
    protected static String getVersionNumber(final String cookie)
    {
        String versionValue = "0";
        if(!Utils.isEmpty(cookie))
        {
            String[] bcookieComponents = cookie.split("&",-1);
            for(int i = 0; i < bcookieComponents.length; i++)
            {
                String component = bcookieComponents[i];
                if(component.contains("b="))
                {
                    String[] oArray = component.split("=",-1);

                    if(oArray.length >= 2)
                    {
                        versionValue = oArray[1];
                        break;          //We don't look for any other components if we found the 'b' component. Quit.
                    }
                }
            }
        }

        return versionValue;
    }

    private static boolean isBCookieLengthValid(String bcookie)
    {
        boolean result = true;
        if(Utils.isEmpty(bcookie) || bcookie.length() < 13)
        {
            result = false;
        }
        return result;
    }

    //Get following string based on priority (from high to low)
    //1. AndroidID.
    //2. Mac Address. Only tried on api < 23.
    //3. UUID.
    //
    //@returns an arraylist where:
    // [0] - SHA1 hash of the string based on above conditions
    // [1] - 0 -- The string is mac address.
    //         2 -- The string is android id.
    //         3 -- The string is uuid.
    private ArrayList<String> getDeviceIds(Context context)
    {
        ArrayList<String> result = new ArrayList<String>();
        String candidate;
        int bcookieSource = BCookieProvider.BCOOKIE_SOURCE_ANDROIDID;
        //No matter which identifier we use, results will be hashed and returned as a hex string.

        //Highest preference is android id.
        candidate = getAndroidID(context);

        if(Utils.isEmpty(candidate))
        {
            //In api >= 23 we simply move to the next id candidate: UUID.
            if(Build.VERSION.SDK_INT >= 23)
            {
                bcookieSource = BCookieProvider.BCOOKIE_SOURCE_UUID;
            }
            else
            {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = null;
                if(wifiMan != null)
                {
                    wifiInf = wifiMan.getConnectionInfo();
                }

                if (wifiInf != null)
                {
                    candidate = wifiInf.getMacAddress();
                    bcookieSource = BCookieProvider.BCOOKIE_SOURCE_MACADDRESS;
                }
            }

            if(Utils.isEmpty(candidate))
            {
                candidate = UUID.randomUUID().toString();
                bcookieSource = BCookieProvider.BCOOKIE_SOURCE_UUID;
            }
        }

        result.add(Utils.toSHA1(candidate));
        result.add(new Integer(bcookieSource).toString());

        return result;
    }

    protected static String getAndroidID(Context context)
    {
        String ret;

        // Settings.Secure.getString can still return null when no id is set.
        if(context.getContentResolver() == null)
        {
            ret = "";
        }
        else
        {
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return ret;
    }

    /**
     * @param context
     * @return the hashed mac address, or an empty string if none is available
     */
    protected static String getHashedMacAddress(final Context context)
    {
        String result = "";

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = null;
        if(wifiMan != null)
        {
            wifiInf = wifiMan.getConnectionInfo();
        }

        if(wifiInf != null)
        {
            result = wifiInf.getMacAddress();
        }

        if(Utils.isEmpty(result))
        {
            result = "";
        }
        else
        {
            result = Utils.toSHA1(result);
        }

        return result;
    }
}
