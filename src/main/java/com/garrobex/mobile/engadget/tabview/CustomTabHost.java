package com.garrobex.mobile.engadget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The TabHost of layout default_tab (id @android:id/tabhost), so Tabs3 can cast getTabHost().
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
