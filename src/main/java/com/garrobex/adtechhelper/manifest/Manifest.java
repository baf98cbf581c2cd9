package com.garrobex.adtechhelper.manifest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The ad manifest: whether ads are on, the ad servers by service key, and the identifiers.
 * Parsed from JSON of the form
 * <pre>{"enabled": true, "services": {"key": "domain"}, "identifiers": {"name": {"BOTTOM": {...}}}}</pre>
 */
public class Manifest {

    private final boolean enabled;
    private final Map<String, String> services = new HashMap<String, String>();
    private final Map<String, Identifier> identifiers = new HashMap<String, Identifier>();

    public Manifest(JSONObject json) {
        enabled = json.optBoolean("enabled", false);

        JSONObject servicesJson = json.optJSONObject("services");
        if (servicesJson != null) {
            Iterator<String> keys = servicesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                services.put(key, servicesJson.optString(key));
            }
        }

        JSONObject identifiersJson = json.optJSONObject("identifiers");
        if (identifiersJson != null) {
            Iterator<String> names = identifiersJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject identifierJson = identifiersJson.optJSONObject(name);
                if (identifierJson != null) {
                    identifiers.put(name, new Identifier(identifierJson));
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Map<String, String> getServices() {
        return services;
    }

    /** @return the identifier, or null when the manifest does not name it */
    public Identifier getIdentifierByName(String name) {
        return identifiers.get(name);
    }
}
