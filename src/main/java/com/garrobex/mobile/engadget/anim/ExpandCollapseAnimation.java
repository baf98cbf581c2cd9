package com.garrobex.mobile.engadget.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its layout height (type 0) or shrinks it to nothing (type 1), over
 * the given milliseconds. The view's layout height must be a pixel size. A collapsed view ends
 * GONE with its layout height restored.
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View mView;
    private final int mEndHeight;
    private final int mType;
    private final ViewGroup.LayoutParams mLayoutParams;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        setDuration(duration);
        mView = view;
        mType = type;
        mLayoutParams = view.getLayoutParams();
        mEndHeight = mLayoutParams.height;
        if (mType == EXPAND) {
            mLayoutParams.height = 0;
            mView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            float shown = mType == EXPAND ? interpolatedTime : 1.0f - interpolatedTime;
            mLayoutParams.height = (int) (mEndHeight * shown);
            mView.requestLayout();
        } else {
            mLayoutParams.height = mEndHeight;
            if (mType == COLLAPSE) {
                mView.setVisibility(View.GONE);
            }
            mView.requestLayout();
        }
    }
}
