/*
 * Stores string key/value pairs in a concurrent map and serializes them to JSON. The public
 * addPair drops the key "outcm" and keys that fail Utils.isValidULTKey. addPairInternal skips only
 * a null key or value. Both paths store v.toString() and drop a value whose string is empty.
 */
package com.yahoo.uda.yi13n.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class KeyValueContainer {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why the add paths return early on
     * null.
     */
    private Map<String, String> map = new ConcurrentHashMap<String, String>();
    /* "public" functions that contains logic for checking */
    public void addPair(String k, Object v) {
        if (!"outcm".equals(k)) {
            put(k, v);
        }
    }

    protected void addPairInternal(String k, Object v) {
        /* For adding pairs from within */
        if (k == null || v == null) {
            return;
        }

        String value = v.toString();

        if (!value.equals("")) {
            map.put(k, value);
        }
    }

    /* "protected" and "private" functions, only used inside library */
    protected Map<String, String> getMap() {
        return map;
    }

    protected String get(String k) {
        return map.get(k);
    }

    protected void remove(String k) {
        map.remove(k);
    }

    private void put(String k, Object v) {
        if(!Utils.isValidULTKey(k)){
           return;
        }
        if(v == null){
            return;
        }

        String value = v.toString();

        // A later pair with the same key overwrites the earlier value in the map.
        if (!value.equals("")) {
            map.put(k, value);
        }
    }

    public JSONObject toJSONObject() {
        return new JSONObject(this.getMap());
    }

    public String toJSONString() {
        return this.toJSONObject().toString();
    }
}
