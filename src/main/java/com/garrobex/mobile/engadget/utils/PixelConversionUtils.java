/*
 * Static helper that multiplies a dp count by the display density and rounds it, so 10 dp at
 * density 1.5 gives 15 pixels.
 */
package com.garrobex.mobile.engadget.utils;

import android.content.Context;

/**
 * Density-independent pixels to screen pixels.
 */
public final class PixelConversionUtils {

    private PixelConversionUtils() {
    }

    public static int convertDpToPixelInt(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
