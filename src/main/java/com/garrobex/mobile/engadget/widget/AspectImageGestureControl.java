package com.garrobex.mobile.engadget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A gallery image: shown whole, at its own aspect ratio, centred in the view.
 */
public class AspectImageGestureControl extends ImageView {

    public AspectImageGestureControl(Context context) {
        this(context, null);
    }

    public AspectImageGestureControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
