/*
 * Button whose typeface comes from a layout attribute. Each constructor that receives an
 * AttributeSet runs the superclass setup first and then calls changeTypeFace, so the attribute's
 * typeface replaces any typeface set by styles.
 */
package com.garrobex.mobile.engadget.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.managers.ManagerTypeface;

/** Custom button */
public class EngButton extends Button {

    /**
     * No attributes are available here, so changeTypeFace is not called and the button keeps the
     * typeface the superclass gives it.
     */
    public EngButton(Context context) {
        super(context);
    }

    public EngButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context, attrs);
    }

    public EngButton(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTypeFace(context, attrs);
    }

    public EngButton(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeTypeFace(context, attrs);
    }

    /** Based on the typeface attribute replaces the button text typeface
     */
    private void changeTypeFace(final Context context, final AttributeSet attrs) {
        // Uses the EngTextView styleable, reads its first entry as a resource id with 0 as the
        // fallback, and passes that id to ManagerTypeface; recycling afterwards returns the pooled
        // TypedArray.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EngTextView);
        setTypeface(ManagerTypeface.getTypeface(context, typedArray.getResourceId(0, 0)));
        typedArray.recycle();
    }
}
