package com.flurry.android.config;

import org.json.JSONObject;

/**
 * One item of a variant, parsed from its JSON object, for example {"name":"x","value":"1"}.
 */
public class ConfigItem {
    private final String mValue;

    public ConfigItem(JSONObject item) {
        mValue = item.optString("value", null);
    }

    /**
     * The item's value as text, or null when it has none.
     */
    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
