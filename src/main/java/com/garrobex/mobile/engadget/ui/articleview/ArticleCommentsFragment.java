package com.garrobex.mobile.engadget.ui.articleview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleCommentsFragment extends Fragment{

	/**
	 * Loads the comments page for an article in a WebView. Livefyre cookies are dropped on stop
	 * once a logout has been seen.
	 */
	private static final String TAG = "Engadget - ArticleCommentsFragment";
	private WebView mWebView;
	private View mLoadingView;

	public static final String BUNDLE_ID_ARTICLE_URL = "article_url";

	/** Pattern used to recognize the Livefyre logout URL */
	public static final Pattern LIVEFYRE_LOGOUT_URL_PATTERN = Pattern.compile("/api/v[0-9A-Za-z]+?\\.[0-9A-Za-z]+?/public/profile/logout/$");

	/**
	 * A flag set in the WebViewClient to tell the fragment whether or not
	 * Livefyre cookies should be dropped on fragment stop.
	 */
	private boolean dropCookiesOnExit;

	/**
	 * Create a new instance of an ArticleCommentsFragment
	 *
	 * @param articleUrl URL of the article whose comments are shown
	 * @return new fragment instance
	 */
	public static ArticleCommentsFragment newInstance(String articleUrl) {
		ArticleCommentsFragment f = new ArticleCommentsFragment();

		Bundle b = new Bundle();
		b.putString(BUNDLE_ID_ARTICLE_URL, articleUrl);
		f.setArguments(b);

		return f;
	}

	/**
	 * Returns null when there are no arguments or no URL. Callers then skip both tracking and
	 * loading.
	 */
	public String getArticleUrl(){
		if(getArguments()!=null)
			return getArguments().getString(BUNDLE_ID_ARTICLE_URL);

		return null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "Entering onCreateView - " + this.getClass().getSimpleName());
		View view = inflater.inflate(R.layout.article_comments, null,false);
		mWebView = (WebView)view.findViewById(R.id.article_comments);
		
		// Setup WebView
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setNeedInitialFocus(true);
		// The comments page is loaded with JavaScript and DOM storage enabled.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setScrollContainer(true);
		mWebView.setFocusable(true);
		// This client hides the loading view when a page finishes and watches every resource load
		// for a Livefyre logout.
		mWebView.setWebViewClient(new CommentsWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		mLoadingView = view.findViewById(R.id.loading_view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Report page view
		String url = getArticleUrl();

		if (url != null) {
			MetricHelper.trackPageView("SCREEN: Comments: " + url);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG, "Entering onActivityCreated - " + this.getClass().getSimpleName());

		String url = getArticleUrl();

		if (url != null) {
			Logger.v(TAG, "Loading Comments URL: " + url);
			// The URL is rewritten by replaceCommentsURL before loading. The tracked page view in
			// onResume uses the unrewritten article URL.
			mWebView.loadUrl(UtilityMethods.replaceCommentsURL(url));
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// If the dropCookiesOnExit flag has been set, drop the LiveFyre cookies.
		
		if(dropCookiesOnExit) {
			dropMyCookies();
		}
	}
	
	/**
	 * Drops all the cookies from the CookieManager (e.g. the LiveFyre cookies).
	 */
	private void dropMyCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// This clears every cookie held by the app's shared CookieManager, not only Livefyre ones.
		cookieManager.removeAllCookie();
	}
	
	/**
	 * Checks whether or not a given URL was a LiveFyre Logout
	 * @param url the url that was loaded.
	 * @return true if the passed URL had a matching LiveFyre logout pattern
	 */
	private boolean checkForLiveFyreLogout(String url) {
		// find() may match anywhere, but the pattern ends with $. A path ending in
		// "/api/v3.0/public/profile/logout/" matches, while the same path followed by a query
		// string does not.
		Matcher matcher = LIVEFYRE_LOGOUT_URL_PATTERN.matcher(url);
		return matcher.find();
	}

	private class CommentsWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// This runs after every page load, including later navigations inside the WebView.
			mLoadingView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			if(checkForLiveFyreLogout(url)) {
				// The flag is never reset in this class. After one logout, cookies are dropped on
				// every later stop of this instance.
				dropCookiesOnExit = true;
			}
		}
	}
}
