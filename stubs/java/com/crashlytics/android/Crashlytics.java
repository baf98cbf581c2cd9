/*
 * Stand-in for the Crashlytics SDK, which no registry serves: crash reporting is a no-op kit
 * that lets the app start Fabric with it.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
