/*
 * WebView subclass that adds no behaviour; its three constructors pass straight to WebView's, so
 * it can be created in code or inflated from layout XML.
 */
package com.garrobex.mobile.engadget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of an article page (liveblogs).
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
