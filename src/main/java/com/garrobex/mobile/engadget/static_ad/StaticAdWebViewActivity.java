/*
 * Displays the URL passed in EXTRA_URL in a WebView with JavaScript enabled, hiding the progress
 * bar and giving the page focus once it finishes loading. A missing or empty URL finishes the
 * activity at once.
 */
package com.garrobex.mobile.engadget.static_ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.R;

public class StaticAdWebViewActivity extends Activity {
	public static final String EXTRA_URL = "extra_url";
	WebView mWebview;
	String mUrl;
	ProgressBar mProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.static_ad_webview);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// No extras means an empty URL, which loadPage treats as a reason to finish.
		mUrl = (extras != null) ? extras.getString(EXTRA_URL) : "";
		mWebview = (WebView) findViewById(R.id.static_ad_web_view);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mProgressBar = (ProgressBar) findViewById(R.id.static_ad_progressbar);
		mWebview.setWebViewClient(new WebViewClient(){
			
			  @Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

			@Override
			  public void onPageFinished(WebView view, String url) {
				
				  mProgressBar.setVisibility(View.GONE); 
				    view.requestFocus();
				    view.requestFocusFromTouch();
			  }
		});
		loadPage();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void loadPage() {
		// Ends the activity before any load when no URL was supplied.
		if (StringUtil.isNullOrEmpty(mUrl)) {
			finish();
			return;
		}
		StringBuffer url = new StringBuffer();
		url.append(mUrl);
		String strUrl = url.toString();
		mWebview.loadUrl(strUrl);
	}
}
