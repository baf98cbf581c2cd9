/*
 * Typed lookup of configuration values. Each three-argument getter asks the variants manager for
 * the key in the given namespace, falls back to the default config, then to the caller's default.
 * Shorter overloads use Namespace.APP and a default of null, false or zero. Numeric getters parse
 * the stored string and keep the caller's default when it does not parse.
 */
package com.flurry.android.config;

public class ConfigData {
    private static final String TAG = ConfigData.class.getSimpleName();
    private final DefaultConfig mDefaultConfig;
    /**
     * Consulted before mDefaultConfig, so a variant entry for a key overrides the default entry
     * for that key.
     */
    private VariantsManager mVariantsManager;

    public ConfigData(DefaultConfig defaultConfig, VariantsManager variantsManager) {
        mDefaultConfig = defaultConfig;
        mVariantsManager = variantsManager;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return getString(key, defaultValue, Namespace.APP);
    }

    public String getString(String key, String defaultValue, Namespace namespace) {
        ConfigItem item = mVariantsManager.getProperty(key, namespace);
        if (item == null) {
            // The default config is looked up by key alone, so the namespace only narrows the
            // variant lookup.
            item = mDefaultConfig.getProperty(key);
        }
        return (item != null ? item.getValue() : defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, Namespace.APP);
    }

    public boolean getBoolean(String key, boolean defaultValue, Namespace namespace) {
        ConfigItem item = mVariantsManager.getProperty(key, namespace);
        if (item == null) {
            item = mDefaultConfig.getProperty(key);
        }
        // parseBoolean yields true only for "true" in any letter case; a found item with any other
        // value, such as "yes", gives false, not defaultValue.
        return (item != null ? Boolean.parseBoolean(item.getValue()) : defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, Namespace.APP);
    }

    public int getInt(String key, int defaultValue, Namespace namespace) {
        ConfigItem item = mVariantsManager.getProperty(key, namespace);
        if (item == null) {
            item = mDefaultConfig.getProperty(key);
        }
        int ret = defaultValue;
        if (item != null) {
            try {
                // Integer.decode takes sign and radix prefixes: "0x10" gives 16 and "010" gives 8.
                // Text outside the int range throws NumberFormatException and leaves defaultValue.
                ret = Integer.decode(item.getValue());
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        return ret;
    }

    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, Namespace.APP);
    }

    public float getFloat(String key, float defaultValue, Namespace namespace) {
        ConfigItem item = mVariantsManager.getProperty(key, namespace);
        if (item == null) {
            item = mDefaultConfig.getProperty(key);
        }
        float ret = defaultValue;
        if (item != null) {
            try {
                // Unlike getInt, this accepts exponents such as "1e3" (1000.0) but not "0x10",
                // which falls back to defaultValue.
                ret = Float.parseFloat(item.getValue());
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        return ret;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        return getLong(key, defaultValue, Namespace.APP);
    }

    public long getLong(String key, long defaultValue, Namespace namespace) {
        ConfigItem item = mVariantsManager.getProperty(key, namespace);
        if (item == null) {
            item = mDefaultConfig.getProperty(key);
        }
        long ret = defaultValue;
        if (item != null) {
            try {
                // Same prefix rules as getInt but with the long range, so "4294967296" parses here
                // while getInt would return its default.
                ret = Long.decode(item.getValue());
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        return ret;
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue, Namespace.APP);
    }

    public double getDouble(String key, double defaultValue, Namespace namespace) {
        ConfigItem item = mVariantsManager.getProperty(key, namespace);
        if (item == null) {
            item = mDefaultConfig.getProperty(key);
        }
        double ret = defaultValue;
        if (item != null) {
            try {
                // "NaN" and "Infinity" parse to those values rather than falling back to
                // defaultValue.
                ret = Double.parseDouble(item.getValue());
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        return ret;
    }
}
