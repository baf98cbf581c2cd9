/*
 * Shows a comment count as the button's text and uses it as the level of the background drawable,
 * so the background can change with the count. The count comes from an XML attribute at
 * construction and can later be set with setCommentCount. It survives view state save and restore
 * through the nested SavedState parcel, which writes and reads a single int after the superclass
 * state.
 */
package com.garrobex.mobile.engadget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;

/**
 * Custom Button for comments : display the number of comments if there is at least one comment,
 * the background drawable level follows the comment count.
 *
 */
public class HotCommentButton extends TextView {
    private int mCommentCount;
    private Drawable mDrawableCommentHotOrNot;

    public HotCommentButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HotCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HotCommentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mCommentCount = 0;
        
        getResources();

        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.HotCommentButton, defStyle, 0);
            // Reads index 0 of the HotCommentButton styleable as the starting count, with 0 as the
            // default when the attribute is absent.
            mCommentCount = typedArray.getInteger(0, 0);
            // The TypedArray must be recycled only after its values have been read.
            typedArray.recycle();
        }
                
        // getBackground must return a drawable here, since it is dereferenced straight away.
        mDrawableCommentHotOrNot = getBackground();
        mDrawableCommentHotOrNot.setLevel(mCommentCount);
        // Registering this view as the drawable's callback lets the drawable ask this view to
        // redraw.
        mDrawableCommentHotOrNot.setCallback(this);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        invalidate();
    }
    
    /** @return the comment count */
    public int getCommentCount() {
        return mCommentCount;
    }

    /** Set the value of the comment count and update the display */
    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
        String mapsText = "";
        // Integer division truncates, so 2500 shows as "2k" and 999 as "999"; zero or negative
        // counts leave the text empty.
        if(mCommentCount >= 1000) {
            mapsText = Integer.toString(mCommentCount/1000) + "k";
        } else if(mCommentCount > 0) {
            mapsText =Integer.toString(mCommentCount);
        }
        setText(mapsText);
        // The drawable level uses the raw count, not the shortened label, so 2500 sets level 2500.
        mDrawableCommentHotOrNot.setLevel(commentCount);
        invalidate();
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        /*
         * Force our ancestor class to save its state
         */
        Parcelable superState = super.onSaveInstanceState();
        
        // When saving is disabled, the superclass state is returned unchanged and the count is not
        // kept.
        if (isSaveEnabled()) {
            
            SavedState ss = new SavedState(superState);
            ss.mCommentCount = mCommentCount;
            superState = ss;
        }
        return superState;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a SavedState goes straight to the superclass with no count to restore.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        HotCommentButton.SavedState ss = (HotCommentButton.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restoring through setCommentCount rebuilds both the label and the drawable level.
        setCommentCount(ss.mCommentCount);
    }
    
    /**
    * A {@link Parcelable} representing the {@link HotCommentButton}'s state.
    * 
    */
    public static class SavedState extends View.BaseSavedState {
        /** The current comment count */
        private int mCommentCount;
           
        /*
         * Called by onSaveInstanceState
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /*
         * Called by CREATOR
         */
        private SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: superclass data first, then the single
            // count int.
            mCommentCount = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mCommentCount);
        }

        /**
         * Android rebuilds the saved state from a parcel through this creator.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
