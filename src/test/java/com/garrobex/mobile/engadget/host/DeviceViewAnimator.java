package com.garrobex.mobile.engadget.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: a device's ViewAnimator (ViewFlipper, ViewSwitcher). Robolectric's stand-in switches the shown
 * child without its in and out animations, so the listeners of those animations are never told; this shadow
 * implements nothing, so the platform's own code runs and the animations run as on a device.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
