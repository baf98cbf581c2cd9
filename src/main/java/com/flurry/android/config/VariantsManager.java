package com.flurry.android.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The variants in force, as parsed from a config document (ConfigParser.parseVariantsJson).
 */
public class VariantsManager {
    private final List<Variant> mVariants;

    public VariantsManager(List<Variant> variants) {
        mVariants = variants != null ? new ArrayList<Variant>(variants) : new ArrayList<Variant>();
    }

    /**
     * The item under the key in the first variant of the namespace that holds it, or null.
     */
    public ConfigItem getProperty(String key, Namespace namespace) {
        if (key == null) {
            return null;
        }
        for (Variant variant : mVariants) {
            if (variant.getDocument() == namespace) {
                ConfigItem item = variant.get(key);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
}
