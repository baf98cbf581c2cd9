package com.yahoo.uda.yi13n.internal;

/**
 * Base of the snapshots a provider hands to its observers (app, device, location, reachability,
 * lifecycle, file and upload data).
 */
public abstract class DataCapsuleBase {
    public DataCapsuleBase() {
    }
}
