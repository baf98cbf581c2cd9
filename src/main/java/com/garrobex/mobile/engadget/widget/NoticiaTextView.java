package com.garrobex.mobile.engadget.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The Class NoticiaTextView.
 */
public class NoticiaTextView extends TextView {

    /**
     * Instantiates a new text view with NoticiaText-Regular format.
     * 
     * @param context
     *            The given context
     */
    public NoticiaTextView(Context context) {
        super(context);
        setNoticiaTextFont(context, null);
    }

    /**
     * Instantiates a new text view with NoticiaText-Regular format.
     * 
     * @param context
     *            The given context
     * @param attrs
     *            the attrs
     */
    public NoticiaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNoticiaTextFont(context, attrs);
    }

    /**
     * Sets the NoticiaText-Regular font.
     * 
     * @param context
     *            The given context
     * @param attrs
     *            the attrs
     */
    public void setNoticiaTextFont(Context context, AttributeSet attrs) {
        // A new Typeface is loaded from assets for every view created. The font file must sit at
        // the root of the assets folder. attrs is not used.
        final Typeface font = Typeface.createFromAsset(context.getAssets(),
                "NoticiaText-Regular.ttf");
        setTypeface(font);
    }
}
