/*
 * Loads the page of the intent's data Uri in a JavaScript-enabled WebView, showing a progress bar
 * while each page loads and putting the page title on the toolbar when it finishes. Every URL the
 * WebView navigates to or starts loading goes through onPageUrl, which subclasses override to
 * react to pages. Back walks the WebView history before closing the screen, and an intent without
 * a Uri closes it at once.
 */
package com.garrobex.mobile.engadget.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrobex.mobile.engadget.R;

/**
 * Shows the page of the intent's data Uri. Links stay inside the web view, and Up or Back closes
 * the screen.
 */
public class EngadgetWebViewActivity extends BaseActivity {

    protected WebView webView;
    protected ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
                // The return value is ignored here: the page has already started, so onPageUrl can
                // react but not cancel.
                onPageUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False lets the WebView load the link itself instead of handing it to another
                // app.
                return onPageUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // Runs after every page, so the toolbar follows the page currently shown.
                setTitle(view.getTitle());
            }
        });

        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        } else {
            // Closes right away when there is nothing to load; the views above are already set up.
            finish();
        }
    }

    /**
     * Called for each page the web view goes to; returning true stops the load.
     */
    protected boolean onPageUrl(String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
