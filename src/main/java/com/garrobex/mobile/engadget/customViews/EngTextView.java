/*
 * TextView whose typeface comes from a layout attribute. Constructors given an AttributeSet let
 * the superclass apply styles first and then call changeTypeFace, so the attribute's typeface
 * replaces any typeface set by styles.
 */
package com.garrobex.mobile.engadget.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.managers.ManagerTypeface;

/** Custom textview */
public class EngTextView extends TextView {

    /**
     * Without attributes there is nothing to read, so the text keeps the typeface the superclass
     * gives it.
     */
    public EngTextView(Context context) {
        super(context);
    }

    public EngTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context, attrs);
    }

    public EngTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTypeFace(context, attrs);
    }

    public EngTextView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeTypeFace(context, attrs);
    }

    /** Based on the typeface attribute replaces the text typeface
     */
    private void changeTypeFace(final Context context, final AttributeSet attrs) {
        // Reads entry 0 of the EngTextView styleable as a resource id, with 0 when it is absent,
        // and lets ManagerTypeface turn it into a Typeface; recycling returns the pooled
        // TypedArray.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EngTextView);
        setTypeface(ManagerTypeface.getTypeface(context, typedArray.getResourceId(0, 0)));
        typedArray.recycle();
    }
}
