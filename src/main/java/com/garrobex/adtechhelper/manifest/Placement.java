package com.garrobex.adtechhelper.manifest;

/**
 * Where an ad container sits on the screen. The names are the keys of an identifier's placements
 * in the manifest.
 */
public enum Placement {
    TOP, BOTTOM, INTERSTITIAL
}
