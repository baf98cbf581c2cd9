/*
 * Seek phases; any value other than NONE makes PropertiesFiller mark the video as seeking.
 */
package com.garrobex.mobile.sdk;

public enum SeekState {
    NONE, SEEKING, SEEKING_WITH_RESUME
}
