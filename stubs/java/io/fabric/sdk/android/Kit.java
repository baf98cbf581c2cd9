/*
 * Stand-in for the Fabric SDK, which no registry serves: the common base of the kits
 * (Crashlytics, Twitter) that the app hands to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
