package com.garrobex.adtechhelper.manifest;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * The ad configuration of one identifier (a screen or group of screens of the app): one
 * placement configuration per {@link Placement} that the manifest lists for it.
 */
public class Identifier {

    private final Map<Placement, IdentifierPlacement> placements = new EnumMap<Placement, IdentifierPlacement>(Placement.class);

    public Identifier(JSONObject json) {
        for (Placement placement : Placement.values()) {
            JSONObject placementJson = json.optJSONObject(placement.name());
            if (placementJson != null) {
                placements.put(placement, new IdentifierPlacement(placementJson));
            }
        }
    }

    /** @return the configuration, or null when the identifier has none for this placement */
    public IdentifierPlacement getPlacement(Placement placement) {
        return placements.get(placement);
    }
}
