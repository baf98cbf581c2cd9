/*
 * Loads key/value configuration from the app's assets into one shared Properties instance. The
 * constructor first copies an optional defaults asset into the table, then loads the main asset on
 * top of it. A missing or unreadable asset is only logged at verbose level, so the table keeps
 * whatever did load. The getInstance overloads cache the instance in a static field and rebuild it
 * whenever a different non-null path is requested, so callers that alternate paths replace each
 * other's instance. equals and hashCode extend the table comparison with the asset path.
 */
package com.yahoo.mobile.client.share.apps;

import android.content.Context;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BinaryConfig extends Properties {

    private static final long serialVersionUID = 6710874541010202325L;

    private static final String FILENAME_BIN_CONFIG = "binconfig.properties";
    private static final String FILENAME_BIN_CONFIG_DEFAULTS = "binconfig.default.properties";
    private static final String TAG = "binconfig";

    /**
     * Volatile so that the unsynchronized first check in the three-argument getInstance sees a
     * fully constructed object published by another thread.
     */
    private static volatile BinaryConfig sInstance = null;

    /**
     * Asset path this instance was loaded from; getInstance compares it with the requested path to
     * decide whether to rebuild.
     */
    private String mBinConfigPath;

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the path into the table's hash with prime 31, so two configs with equal entries
        // but different paths usually hash differently; a null path counts as 0.
        result = prime * result + ((mBinConfigPath == null) ? 0 : mBinConfigPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Entries must be equal first, then the other object must also be a BinaryConfig with the
        // same path; a plain Properties with identical entries is therefore not equal.
        boolean ret = super.equals(obj);

        if(ret) {
            if(obj instanceof BinaryConfig) {
                BinaryConfig other = (BinaryConfig) obj;
                if (mBinConfigPath == null) {
                    if (other.mBinConfigPath != null)
                        ret = false;
                } else if (!mBinConfigPath.equals(other.mBinConfigPath))
                    ret = false;
            }
            else {
                ret = false;
            }
        }

        return ret;
    }

    private BinaryConfig(String pBinConfigPath, String pBinConfigDefaultsPath, Context appContext) {
        super();
        mBinConfigPath = pBinConfigPath;
        boolean defaultsLoaded = false;

        //load default properties
        if(!Util.isEmpty(pBinConfigDefaultsPath)) {
            Properties defaults = new Properties();
            InputStream defaultsIs = null;
            try {
                defaultsIs = appContext.getAssets().open(pBinConfigDefaultsPath);
                if(defaultsIs != null) {
                    defaults.load(defaultsIs);
                    // Defaults are copied into this table itself rather than chained as Properties
                    // defaults, so they appear in keySet and size and the later load overwrites
                    // them key by key.
                    this.putAll(defaults);
                    defaultsLoaded = true;
                }
            } catch (Exception e) {
                // There is no binary config defaults file
                if(Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "No binary config defaults found from: " + pBinConfigDefaultsPath);
                }
            } finally {
                if(defaultsIs != null) {
                    try {
                        defaultsIs.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        InputStream lIs = null;
        try {
            lIs = appContext.getAssets().open(mBinConfigPath);
            if(lIs != null) {
                // A key in the main asset replaces the default value for that key; keys found only
                // in the defaults stay in the table.
                load(lIs);
            }
        } catch (Exception e) {
            // There is no binary config. Using defaults.
            if(Log.sLogLevel <= Log.VERBOSE) {
                if(defaultsLoaded) {
                    Log.v(TAG, "Binary config loaded from defaults only from: " + pBinConfigDefaultsPath);
                } else {
                    Log.v(TAG, "Unable to find binary config");
                }
            }
        } finally {
            if(lIs != null) {
                try {
                    lIs.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Gets the configuration from the default binary config files.
     */
    public static BinaryConfig getInstance(Context appContext) {
        // Uses binconfig.properties as the main asset and binconfig.default.properties as its
        // defaults.
        return getInstance(FILENAME_BIN_CONFIG, FILENAME_BIN_CONFIG_DEFAULTS, appContext);
    }

    /**
     * Gets binary config from a specific file. Supports only one configuration file.
     * @param appContext should be only the application level context. activity level context might leak.
     */
    public static BinaryConfig getInstance(String pBinConfigPath, Context appContext) {
        // Passes no defaults path, so only the named asset is loaded; a null path reuses any
        // existing instance, whichever file it came from.
        if((sInstance == null) || ((pBinConfigPath != null) && (!pBinConfigPath.equals(sInstance.mBinConfigPath)))) {
            sInstance = new BinaryConfig(pBinConfigPath, null, appContext);
        }

        return sInstance;
    }

    private static BinaryConfig getInstance(String binConfigPath, String binConfigDefaultsPath, Context appContext) {
        if(sInstance == null || (binConfigPath != null && !binConfigPath.equals(sInstance.mBinConfigPath))) {
            // Synchronize and double check for multiple threads coming in at this point
            synchronized(BinaryConfig.class) {
                // Rechecked under the class lock so that two threads passing the first check build
                // only one instance for the same path.
                if(sInstance == null || (binConfigPath != null && !binConfigPath.equals(sInstance.mBinConfigPath))) {
                    sInstance = new BinaryConfig(binConfigPath, binConfigDefaultsPath, appContext);
                }
            }
        }

        return sInstance;
    }
}
