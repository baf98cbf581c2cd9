/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code refers to them as Manifest.permission.NAME.
 */
package com.garrobex.mobile.engadget;

/**
 * Constants for permissions declared in AndroidManifest.xml.
 */
public final class Manifest {

    public static final class permission {
        public static final String UA_DATA = "com.garrobex.mobile.engadget.permission.UA_DATA";

        /**
         * c2d message permission
         */
        public static final String C2D_MESSAGE = "com.garrobex.mobile.engadget.permission.C2D_MESSAGE";

        public static final String RECEIVE_ADM_MESSAGE = "com.garrobex.mobile.engadget.permission.RECEIVE_ADM_MESSAGE";
    }
}
