/*
 * Turns JSON config data into Variant objects: parseVariantsJson walks the "variants" array and
 * hands each object entry to parseVariant, which fills one Variant with its namespace, id,
 * version, raw JSON and named items.
 */
package com.flurry.android.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {
    private static final String TAG = ConfigParser.class.getSimpleName();

    /**
     * Returns null, not an empty list, when the input or its "variants" array is absent; entries
     * that are not JSON objects are skipped.
     */
    public static List<Variant> parseVariantsJson(JSONObject obj){
        if(obj == null){
            return null;
        }

        JSONArray variants = obj.optJSONArray("variants");
        if(variants == null){
            return null;
        }
        List<Variant> variantList = new ArrayList<>();
        JSONObject variantJson;
        for(int i = 0; i < variants.length(); i++){
            variantJson = variants.optJSONObject(i);
            if(variantJson == null){
                continue;
            }
            Variant tmpVariant = parseVariant(variantJson);
            variantList.add(tmpVariant);
        }

        return variantList;
    }

    public static Variant parseVariant(JSONObject obj){
        // A missing "document" key falls back to the APP name, so getNamespace resolves to the
        // Namespace.APP constant.
        String document = obj.optString("document", Namespace.APP.toString());
        Variant variant = new Variant(Namespace.getNamespace(document));
        // optInt yields 0 when id or version is absent.
        variant.setId(obj.optInt("id"));
        variant.setVersion(obj.optInt("version"));
        variant.setJson(obj);

        JSONArray items = obj.optJSONArray("items");
        if(items == null){
            return variant;
        }
        JSONObject item;
        String itemName;
        for(int i =0; i < items.length(); i++){
            item = items.optJSONObject(i);
            if(item == null){
                continue;
            }
            // Items with no name are skipped and never reach the Variant.
            itemName = item.optString("name", null);
            if(null != itemName){
                variant.put(itemName, new ConfigItem(item));
            }
        }
        return variant;
    }
}
