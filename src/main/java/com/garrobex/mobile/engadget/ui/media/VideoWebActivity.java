/*
 * Builds a full-screen web view with JavaScript on and media allowed to start without a tap, then
 * loads the page that getPageUrl gives for the "video_url" extra and records a page view.
 * getPageUrl is the hook subclasses override, as YoutubePlayerActivity turns a watch link into an
 * embed page. The web view's pause, resume and destroy follow the activity's lifecycle.
 */
package com.garrobex.mobile.engadget.ui.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrobex.mobile.engadget.metrics.MetricHelper;

/**
 * Plays a video that the app cannot play itself by showing its page (extra "video_url") in a
 * web view.
 */
public class VideoWebActivity extends Activity {

    protected WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Without a WebViewClient, links the page follows would be handed to another app instead
        // of loading here.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        setContentView(mWebView);

        String videoUrl = getIntent().getStringExtra("video_url");
        if (videoUrl == null) {
            finish();
            return;
        }
        mWebView.loadUrl(getPageUrl(videoUrl));
        MetricHelper.trackPageView("SCREEN: Video: " + videoUrl);
    }

    /** @return the page that plays the video */
    protected String getPageUrl(String videoUrl) {
        return videoUrl;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
