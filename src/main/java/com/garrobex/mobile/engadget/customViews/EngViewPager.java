/*
 * Lets a caller switch swiping off by refusing touch events while paging is disabled.
 */
package com.garrobex.mobile.engadget.customViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swiping can be turned off; setCurrentItem still changes pages. */
public class EngViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public EngViewPager(Context context) {
        super(context);
    }

    public EngViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off this returns false before super runs, so drags pass to child views. With
        // paging on, super decides.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same short-circuit drops the pager's own touch handling while paging is off.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
