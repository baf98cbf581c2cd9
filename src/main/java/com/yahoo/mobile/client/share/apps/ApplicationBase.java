package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Deprecated Application base that loads typed config values from XML resources named in the
 * manifest meta-data into one static map. Every getter reads that shared map, so values are
 * process-wide.
 */
@SuppressWarnings("PMD")
@Deprecated
public class ApplicationBase extends Application  {
    /* string elements within app_config metadata */
    private static final String APP_CONFIG_METADATA_KEY = "yappconfig";
    /**
     * Meta-data keys with this prefix are library configs. They are parsed before the app config,
     * so an app entry with the same id overwrites a library entry.
     */
    private static final String LIB_CONFIG_METADATA_KEY_PREFIX = "ylibconfig_";
    /**
     * Element and attribute names below are matched case-insensitively.
     */
    private static final String STRING_CONFIG = "Config";
    private static final String STRING_TYPE = "type";
    private static final String STRING_ID = "id";
    private static final String STRING_VALUE = "value";

    /**
     * Type names are matched case-insensitively. A Config element with any other type is skipped
     * without error.
     */
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_BYTE = "byte";
    private static final String TYPE_SHORT = "short";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_CHAR = "char";
    private static final String TYPE_STRING = "String";

    private static final String TAG = "ApplicationBase";

    /** Holder for application wide config settings */
    static final Map<String, Object> sApplicationConfig = new HashMap<String, Object>();

    /** Build type field */
    public static final String BUILD_TYPE_UNSET = "unset";
    /** Build type field */
    public static final String BUILD_TYPE_DEVEL = "devel";
    /** Build type field */
    public static final String BUILD_TYPE_QA = "qa";
    /** Build type field */
    public static final String BUILD_TYPE_PRODUCTION = "production";

    /** Application instance */
    @Deprecated
    private static ApplicationBase _instance = null;

    /** Variant configs copy */
    protected static Map<String, Object> lConfigCopy = null;

    /** version */
    private String mVersion;
    /**
     * The version code and string are only meaningful once mVersion is non-null. A null mVersion
     * marks all three as not yet loaded.
     */
    private int mVersionCode;
    private String mVersionString;

    /** User agent provider */
    private DefaultUserAgentProvider mUserAgentProvider;

    private final String configurationTAG = "ApplicationBase - Configuration";

    /** Constructor */
    @SuppressFBWarnings(justification = "This is known to be wrong and it was already deprecated. But currently is sitll used by some consumers.", value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    @Deprecated
    public ApplicationBase() {
        // The last constructed instance wins. getInstance() returns null until one exists.
        super();
        // Set the static instance.
        _instance = this;
    }

    /**
     * Get the config flag.
     *
     * @param pKey Key identifying the flag
     * @return True or false for the requested config value
     */
    @Deprecated
    public static boolean getBooleanConfig(String pKey) {
        // An empty map or absent key gives false. A value of another type under the key makes the
        // cast throw ClassCastException.
        if (!Util.isEmpty(sApplicationConfig)) {
            Boolean objValue = (Boolean) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        return false;
    }

    /**
     * Get a byte config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static byte getByteConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Byte objValue = (Byte) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        // Absent keys give -1, so a stored -1 cannot be told apart from a missing entry. The
        // numeric getters below follow the same rule.
        return -1;
    }

    /**
     * Get a short config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static short getShortConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Short objValue = (Short) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        return -1;
    }

    /**
     * Get a int config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static int getIntConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Integer objValue = (Integer) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        return -1;
    }

    /**
     * Get a long config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static long getLongConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Long objValue = (Long) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        return -1;
    }

    /**
     * Get a float config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static float getFloatConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Float objValue = (Float) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        return -1;
    }

    /**
     * Get a double config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static double getDoubleConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Double objValue = (Double) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        return -1;
    }

    /**
     * Get a character config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static char getCharConfig(String pKey) {
        if (!Util.isEmpty(sApplicationConfig)) {
            Character objValue = (Character) sApplicationConfig.get(pKey);
            if (objValue != null) return objValue;
        }

        // Absent keys give a space character.
        return ' ';
    }

    /**
     * Get a string config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @Deprecated
    public static String getStringConfig(String pKey) {
        // Returns null both for an absent key and for an empty map. A non-String value throws
        // ClassCastException.
        return !Util.isEmpty(sApplicationConfig) ? (String) sApplicationConfig.get(pKey) : null;
    }

    /**
     * Get an ArrayList config.
     *
     * @param pKey Key identifying the flag
     * @return the requested config value
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static <T> ArrayList<T> getArrayListConfig(String pKey) {
        // A non-ArrayList value gives null instead of throwing. The element type is not checked,
        // so a wrong T only fails when an element is used.
        return !Util.isEmpty(sApplicationConfig) && sApplicationConfig.get(pKey) instanceof ArrayList<?> ? (ArrayList<T>) sApplicationConfig.get(pKey) : null;
    }

    /**
     * Requires GIT_HASHES to hold an ArrayList of String[]. Each entry is repo name and hash, then
     * optional label/value pairs. Example: {"app","abc","lib","def"} gives "\napp: abc\n\tlib:
     * def". Every entry starts with a newline, so the result does too.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static String formatGITHashes() {
        ArrayList<String[]> lGitHashes = ApplicationBase.getArrayListConfig("GIT_HASHES");
        if (lGitHashes == null) return "";

        StringBuilder lGitHashesText = new StringBuilder();

        for (String[] lRepoEntry : lGitHashes) {
            if (!Util.isEmpty(lRepoEntry)) {
                lGitHashesText.append('\n');
                lGitHashesText.append(lRepoEntry[0]);
                lGitHashesText.append(": ");
                lGitHashesText.append(lRepoEntry[1]);

                if (lRepoEntry.length > 2) {
                    // Steps two at a time from index 2, reading i and i+1 as a pair. Entries
                    // therefore need an even length.
                    for (int i = 2; i < lRepoEntry.length; i+=2) {
                        lGitHashesText.append("\n\t");
                        lGitHashesText.append(lRepoEntry[i]);
                        lGitHashesText.append(": ");
                        lGitHashesText.append(lRepoEntry[i+1]);
                    }
                }
            }
        }

        return lGitHashesText.toString();
    }

    /**
     * Merges the given configuration into the application config and keeps a copy of it.
     * @param lConfigCp the configuration to merge
     */
    @Deprecated
    protected static void setConfig(HashMap<String, Object> lConfigCp) {
        // A null map is ignored. putAll overwrites existing keys. The caller's map reference is
        // kept and reapplied after XML loading in onCreate.
        if (lConfigCp != null) {
        	lConfigCopy = lConfigCp;
            sApplicationConfig.putAll(lConfigCp);
        }
    }

    /**
     * Get a Set containing all the Config Keys
     *
     * @return Set containing Config keys
     */
    @Deprecated
    public static Set<String> getConfigKeySet() {
        // This is the live key view of the static map. Removing through it removes config entries.
        return sApplicationConfig.keySet();
    }

    @Deprecated
    private void initVersions() {
        // A failed lookup sets mVersion to "notInit", so the lookup is never retried.
        if (mVersion == null) {
            PackageInfo lPackInfo = null;
                try {
                    // Every failure is swallowed and leads to the fallback values below.
                    lPackInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
                } catch (NullPointerException NPEe) {
                } catch (RuntimeException rte) {
                } catch (PackageManager.NameNotFoundException nnfe) {
                }
                if (lPackInfo != null) {
                    mVersion = lPackInfo.versionName;
                    mVersionCode = lPackInfo.versionCode;
                    mVersionString = lPackInfo.versionName + "." + lPackInfo.versionCode;
                } else {
                    mVersion = "notInit";
                    mVersionCode = -1;
                    mVersionString = "notInit";
                }

        }
    }

    @Deprecated
    public String getVersion() {
        // Make sure that versions are initialized.
        if (mVersion == null) initVersions();

        return mVersion;
    }

    @Deprecated
    public int getVersionCode() {
        // Make sure that versions are initialized.
        if (mVersion == null) initVersions();

        return mVersionCode;
    }


    @Deprecated
    public String getVersionString() {
        // Make sure that versions are initialized.
        if (mVersion == null) initVersions();

        return mVersionString;
    }

    @Deprecated
    public static ApplicationBase getInstance() {
        return _instance;
    }

    @Override
    @Deprecated
    public void onCreate() {
        super.onCreate();

        // Config is loaded right after super.onCreate(), so a subclass that calls super.onCreate()
        // first can read it.
        loadVariantConfigurations();

        // Initialize the User Agent custom string here.
        // We do it before we call out to AsyncTask to ensure that we initialize on the UI thread.
        getUserAgent(false);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // TODO any async operations can be added here
                    Log.v(TAG, "Init AsyncTask");
                return null;
            }
        };

    }

    /**
     * Build the user agent string.
     * @return User Agent String
     */
    @Deprecated
    public String getUserAgent(boolean pPush) {
        // pPush is ignored.
        return getUserAgent();
    }

    /**
     * Build the user agent string.
     * @return User Agent String
     */
    @Deprecated
    public String getUserAgent() {
        // The provider is created once per instance and reused.
        if (mUserAgentProvider == null) {
            mUserAgentProvider = new DefaultUserAgentProvider(this);
        }

        return mUserAgentProvider.getUserAgent();
    }

    /**
     * Load the Variant Configurations from the AndroidManifest.xml file
     */
    @Deprecated
    private void loadVariantConfigurations() {
        // Get the metadata, key/value pairs, from the Manifest.
        ApplicationInfo lAppInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled. If it is not found, the error is
            // logged and no XML config is loaded.
            lAppInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException nnfe) {
            Log.e(configurationTAG, "Can not find the meta data from the manifest for the ApplicationBase configuration", nnfe);
        }

        if (lAppInfo != null && lAppInfo.metaData != null) {
            // Get the Metadata Bundle
            final Bundle lMetadata = lAppInfo.metaData;

            // Iterate over each metadata item
            for (final String key : lMetadata.keySet() ) {
                // Is this a config resource?
                if (key.startsWith(LIB_CONFIG_METADATA_KEY_PREFIX)) {
                    parseAndPopulateConfig(lMetadata, key);
                } // keys that start with the ylibconfig_ prefix.
            }

            // Now Parse the yappconfig
            if (lMetadata.containsKey(APP_CONFIG_METADATA_KEY)) {
                // Parsed after the libraries so its ids take precedence.
                parseAndPopulateConfig(lMetadata, APP_CONFIG_METADATA_KEY);
            } // ends APP_CONFIG_METADATA_KEY parsing

            // Values given through setConfig are reapplied last, so they override anything read
            // from XML.
            if (lConfigCopy != null && !lConfigCopy.isEmpty()) {
            	ApplicationBase.sApplicationConfig.putAll(lConfigCopy);
            }
        } // ends lAppInfo are not null
    }

    /**
     * Helper function used to parse the xml resource usually config.xml and add each
     * of the items to the sApplicationConfig Hashmap with the key as the "id", ie the name attribute.
     *
     * @param lMetadata the Bundle object that contains the resource ids we will process
     * @param lKey  The key used to look up the resource in the Bundle.
     */
    @Deprecated
    private void parseAndPopulateConfig(Bundle lMetadata, String lKey) {
        try {

            Resources resources = this.getResources();

            if (resources != null) {
            	// Each key's meta-data value must be an XML resource id.
            	XmlResourceParser lParser = resources.getXml(lMetadata.getInt(lKey));

                if (lParser != null) {
                  try {
                	// The first next() moves past START_DOCUMENT.
                	int lEventType = lParser.next();

                	// Variables to hold xml attributes
                	String elemConfigType = null;
                	String elemConfigID =  null;
                	String elemConfigValue = null;

                	// Iterate over the xml
                	do {
                		switch(lEventType) {

                		case XmlPullParser.START_TAG:
                			if ( lParser.getName().equalsIgnoreCase(STRING_CONFIG) ) {
                				// Reset for each Config element so attributes from an earlier
                				// element never carry over.
                				elemConfigType = elemConfigID = elemConfigValue = null;

                				// Other attributes are ignored. If an attribute repeats, the last
                				// occurrence wins.
                				for( int i = 0; i < lParser.getAttributeCount(); ++i ) {
                					if ( STRING_TYPE.equalsIgnoreCase(lParser.getAttributeName(i)) ) {
                						elemConfigType = lParser.getAttributeValue(i);
                					} else if ( STRING_ID.equalsIgnoreCase(lParser.getAttributeName(i)) ) {
                						elemConfigID = lParser.getAttributeValue(i);
                					} else if ( STRING_VALUE.equalsIgnoreCase(lParser.getAttributeName(i)) ) {
                						elemConfigValue = lParser.getAttributeValue(i);
                					}
                				}
                			}
                			break;

                		case XmlPullParser.END_TAG:
                			// A value is stored only at the end tag, and only when type, id and
                			// value were all present.
                			if ( lParser.getName().equalsIgnoreCase(STRING_CONFIG) && elemConfigType != null
                					&& elemConfigID != null && elemConfigValue != null ) {

                				if ( TYPE_BOOLEAN.equalsIgnoreCase(elemConfigType) ) {
                					// Any text other than "true" (case-insensitive) gives false.
                					sApplicationConfig.put(elemConfigID, Boolean.parseBoolean(elemConfigValue));
                				} else if ( TYPE_BYTE.equalsIgnoreCase(elemConfigType) ) {
                					// Byte range is -128..127, so value="200" throws
                					// NumberFormatException. The catches below do not handle it,
                					// so it propagates. The other numeric parses behave the same
                					// way.
                					sApplicationConfig.put(elemConfigID, Byte.parseByte(elemConfigValue));
                				} else if ( TYPE_SHORT.equalsIgnoreCase(elemConfigType) ) {
                					sApplicationConfig.put(elemConfigID, Short.parseShort(elemConfigValue));
                				} else if ( TYPE_INT.equalsIgnoreCase(elemConfigType) ) {
                					sApplicationConfig.put(elemConfigID, Integer.parseInt(elemConfigValue));
                				} else if ( TYPE_LONG.equalsIgnoreCase(elemConfigType) ) {
                					sApplicationConfig.put(elemConfigID, Long.parseLong(elemConfigValue));
                				} else if ( TYPE_FLOAT.equalsIgnoreCase(elemConfigType) ) {
                					sApplicationConfig.put(elemConfigID, Float.parseFloat(elemConfigValue));
                				} else if ( TYPE_DOUBLE.equalsIgnoreCase(elemConfigType) ) {
                					sApplicationConfig.put(elemConfigID, Double.parseDouble(elemConfigValue));
                				} else if ( TYPE_CHAR.equalsIgnoreCase(elemConfigType) ) {
                					// Only the first character is kept. An empty value stores
                					// '\0'.
                					sApplicationConfig.put(elemConfigID, new Character((elemConfigValue!=null && elemConfigValue.length() > 0) ? elemConfigValue.charAt(0) : '\0'));
                				} else if ( TYPE_STRING.equalsIgnoreCase(elemConfigType) ) {
                					// A later element with the same id overwrites the earlier
                					// value.
                					sApplicationConfig.put(elemConfigID, elemConfigValue);
                				}
                			}
                			break;
                		}

                		lEventType = lParser.next();

                	} while ( lEventType != XmlPullParser.END_DOCUMENT );
                  } finally {
                    lParser.close();
                  }
                }
            } else {
                // 6 is the error log level
                if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Resouces null. Cannot load app config from config.xml files!");
            }
        } catch ( XmlPullParserException xpppe ) {
            // A parse or read error stops this resource. Entries stored before the error stay in
            // the map.
            Log.e(configurationTAG, "Can not parse the configuration resource with the key " + lKey, xpppe);
        } catch ( IOException ioe ) {
            Log.e(configurationTAG, "Can not read the configuration resource with the key " + lKey, ioe);
        }
    }


}
