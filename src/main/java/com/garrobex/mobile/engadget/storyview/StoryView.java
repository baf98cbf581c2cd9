/*
 * Shows one article at a time from a shared article list inside a two-WebView flipper, moving
 * between articles with the Prev and Next buttons or with swipes. storyIndex is the shared
 * position that the counter, buttons, share and comment actions all read. A move changes
 * storyIndex first, loads that article into the hidden WebView, and only then flips to it. An
 * article is loaded straight from its cached HTML, or else rebuilt by a background task that
 * rewrites tables, gallery markers and embedded media into page elements. Those elements call back
 * through a JavaScript bridge to open a gallery or play a video; one video type first needs its
 * redirect resolved in the background behind a progress dialog.
 */
package com.garrobex.mobile.engadget.storyview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.gallery.GalleryView;
import com.garrobex.mobile.engadget.interfaces.ShareInterface;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.Share;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryView extends EngadgetActivity implements ShareInterface,
		SimpleGestureFilter.SimpleGestureListener {

	/**
	 * Application object set in initData; it supplies the data store, the header logo update and
	 * the network check.
	 */
	private Engadget appObj;
	/**
	 * The two flipper children: the displayed one holds the current article, and the other is
	 * loaded with the target article before each flip.
	 */
	private WebView leftView;
	private WebView rightView;
	TextView articleCounter;
	ImageButton nextBtn, prevBtn;
	Button storyComments;

	/**
	 * List picked by initData from one of three sources; when it is null, init shows the
	 * unavailable dialog instead of building the views.
	 */
	List<Article> storyFeed;
	/**
	 * storyIndex is the zero-based position in storyFeed. onSaveInstanceState saves it, and
	 * onCreate restores it over the launch extra.
	 */
	Integer storyIndex, selectedIndex, galleryIndex;
	FixedViewFlipper storiesHoldr;

	private DataStore dataStoreObj;
	private Share sharethis;
	private SimpleGestureFilter detector;
	/**
	 * Progress dialog created by showShareWait and dismissed by closeShareWait, including on
	 * pause.
	 */
	private ProgressDialog dialog;

	/**
	 * Refreshed from the current article on every call to updateStoryElements.
	 */
	URL commentsUrl;
	Animation push_left_in, push_left_out, push_right_in, push_right_out;
	/**
	 * Task handles are kept so that a running task can be cancelled before a replacement starts.
	 */
	private AsyncTask<CommentsParam, Void, CommentsParam> commentsTask;
	private AsyncTask<DescParam, Void, DescParam> storyTask;
	private AsyncTask<String, Void, String> viddlerTask;
	WebView wv;
	public static final String ARTICLE_NOT_AVAILABLE = "Article is temporarily unavailable.";
	/**
	 * Parsed once in onCreate; CleanTheStory offers a play link for the "viddler" type only when
	 * this is at least 5.
	 */
	private int SDKVersion;
	/**
	 * Page-view count read from the launch extras and carried across recreation through the saved
	 * state.
	 */
	private int mPageViews;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKVersion = Integer.parseInt(Build.VERSION.SDK);
		sharethis = new Share(this);
		this.setContentView(R.layout.storyview);

		detector = new SimpleGestureFilter(this, this);

		Boolean isFeatured = false;
		Boolean isFromWidget = false;

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String tmpstr = extras.getString("selectedIndex");
			// The index arrives as a String extra, so a value that is not numeric makes parseInt
			// throw NumberFormatException.
			this.storyIndex = Integer.parseInt(tmpstr);
			isFeatured = extras.getBoolean("isFeatured");
			isFromWidget = extras.getBoolean("isFromWidget");
			mPageViews = extras.getInt("pageViews");
		}
	 
		if (savedInstanceState != null) {
			storyIndex = savedInstanceState.getInt("storyIndex");
			mPageViews = savedInstanceState.getInt("mPageViews");
		}
		 
		
		// initData fills storyFeed; init then builds the views and loads storyIndex into them.
		this.initData(isFeatured, isFromWidget);
		this.init();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // storyIndex is an Integer and is unboxed here. onCreate reads both values back when the
	    // activity is recreated.
	    outState.putInt("storyIndex", this.storyIndex);
	    outState.putInt("mPageViews", this.mPageViews);
	 }

	protected void onPause() {
		super.onPause();
		// Dismisses the progress dialog so that it is not left showing after the activity leaves
		// the foreground.
		closeShareWait();
	}

	/**
	 * Wires the header, buttons and animations. It then either prepares both WebViews and loads
	 * the current article, or, when there is no list, shows a dialog that can only close the
	 * activity.
	 */
	private void init() {
		ImageView iv = (ImageView) findViewById(R.id.HeaderLogo);
		appObj.updateHeader(iv);
		nextBtn = (ImageButton) findViewById(R.id.NextBtn);
		nextBtn.setOnClickListener(nextStory);
		prevBtn = (ImageButton) findViewById(R.id.PrevBtn);
		prevBtn.setOnClickListener(prevStory);

		ImageButton shareBtn = (ImageButton) findViewById(R.id.ShareBtn);
		shareBtn.setOnClickListener(shareDialog);

		push_left_in = AnimationUtils.loadAnimation(iv.getContext(),
				R.anim.push_left_in);
		push_left_out = AnimationUtils.loadAnimation(iv.getContext(),
				R.anim.push_left_out);
		push_right_in = AnimationUtils.loadAnimation(iv.getContext(),
				R.anim.push_right_in);
		push_right_out = AnimationUtils.loadAnimation(iv.getContext(),
				R.anim.push_right_out);

		// The listener is attached only to the out animations, which are the ones that end a flip
		// in either direction.
		push_left_out.setAnimationListener(new storiesAnimListener(this));
		push_right_out.setAnimationListener(new storiesAnimListener(this));

		storyComments = (Button) findViewById(R.id.CommentBtn);
		storyComments.setTextSize(16);
		storyComments.setOnClickListener(viewComments);
		// Starts empty; only the comment-count task's onPostExecute writes a number here.
		storyComments.setText(""); 

		if (storyFeed != null) {
			articleCounter = (TextView) findViewById(R.id.Counter);
			storiesHoldr = (FixedViewFlipper) findViewById(R.id.WebHoldr);
			// The WebViews are created only when the flipper is empty; otherwise its existing two
			// children are reused as left and right.
			if (storiesHoldr.getChildCount() == 0) {
				leftView = new WebView(this);
				rightView = new WebView(this);
				MyJavaScriptInterface mMyJavaScriptInterface = new MyJavaScriptInterface();
				
				LinearLayout.LayoutParams storyParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				leftView.setVerticalScrollBarEnabled(true);
				leftView.setLayoutParams(storyParams);
				leftView.scrollTo(0, 0);
				leftView.getSettings().setJavaScriptEnabled(true);
				// Both views share one bridge object under the name "interface". The onclick
				// handlers that CleanTheStory writes into the page call interface.callGallery and
				// interface.callVideo through it.
				leftView.addJavascriptInterface(mMyJavaScriptInterface, "interface");
				leftView.getSettings().setNeedInitialFocus(true);
				leftView.setFocusable(true);
				storiesHoldr.addView(leftView);

				rightView.setVerticalScrollBarEnabled(true);
				rightView.setLayoutParams(storyParams);
				rightView.scrollTo(0, 0);
				rightView.getSettings().setJavaScriptEnabled(true);
				rightView.addJavascriptInterface(mMyJavaScriptInterface, "interface");
				rightView.getSettings().setNeedInitialFocus(true);
				rightView.setFocusable(true);
				storiesHoldr.addView(rightView);
			}
			else {
				leftView = (WebView) storiesHoldr.getChildAt(0);
				rightView = (WebView) storiesHoldr.getChildAt(1);		
			}
			// Both views show a placeholder until real content arrives, so the hidden view never
			// shows a stale article.
			leftView.loadData("Loading...", "text/html", "utf-8");
			rightView.loadData("Loading...", "text/html", "utf-8");
			// After init the displayed child is always index 0, holding the current article.
			this.setContent(leftView, this.storyIndex);
			storiesHoldr.setDisplayedChild(0);
			this.updateStoryElements();
		} else {
			
			// The dialog is not cancelable and its only button finishes the activity, so the user
			// cannot stay on an empty screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ARTICLE_NOT_AVAILABLE);
			builder.setCancelable(false);
			builder.setNeutralButton("Back",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							
							finishThisActivity();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {

		// Every touch goes to the gesture filter first. Normal dispatch still continues, so
		// scrolling and taps inside the WebView keep working.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);

	}

	@Override
	public void onSwipe(int direction) {
		// A left swipe means next and a right swipe means previous. Each is gated on the matching
		// button being enabled, so swipes obey the same bounds and are ignored while a move has
		// both buttons disabled.
		if (direction == SimpleGestureFilter.SWIPE_LEFT) {
			if (nextBtn.isEnabled()) {
				this.gotoNext();
			}
		}
		if (direction == SimpleGestureFilter.SWIPE_RIGHT) {
			if (prevBtn.isEnabled()) {
				this.gotoPrevious();
			}
		}
	}

	/**
	 * Enables Prev when storyIndex > 0 and Next when storyIndex < size - 1, and dims a disabled
	 * button to alpha 100. For example, with 10 articles at index 9, Prev is enabled, Next is
	 * disabled and the counter reads "10 of 10".
	 */
	private void updateStoryElements() {
		if (storyIndex > 0) {
			prevBtn.setEnabled(true);
			prevBtn.setAlpha(255);
		} else {
			prevBtn.setEnabled(false);
			prevBtn.setAlpha(100);
		}
		if (storyIndex < (storyFeed.size() - 1)) {
			nextBtn.setEnabled(true);
			nextBtn.setAlpha(255);
		} else {
			nextBtn.setEnabled(false);
			nextBtn.setAlpha(100);
		}

		// Keeps commentsUrl in step with the article now shown.
		commentsUrl = storyFeed.get(storyIndex).getCommentsUrl();
		articleCounter.setText((storyIndex + 1) + " of " + storyFeed.size());
	}

	/**
	 * Loads storyIndex into the child that is not displayed: child 0 when child 1 is shown,
	 * otherwise child 1. With only two children, the following flip always lands on that view.
	 */
	public void setStories(String direction) {
		
		 WebView tmp;
        if (storiesHoldr.getDisplayedChild() == 1) {
            tmp = (WebView) storiesHoldr.getChildAt(0); 
        } else { 
            tmp = (WebView) storiesHoldr.getChildAt(1); 
        }
        // Stops any earlier load so that it cannot overwrite the new article, and resets the
        // scroll so the article opens at its top.
        tmp.stopLoading();
        tmp.scrollTo(0, 0);
        this.setContent(tmp, this.storyIndex);
	}

	private void setTotalComments() {
	}

	/**
	 * Uses the article's cached HTML when it has some, wrapping it in the generated style.
	 * Otherwise it cancels running tasks and has getCleanStory rebuild the HTML in the background,
	 * which also fills the cache.
	 */
	private void setContent(WebView wView, int stIndx) {
		String desc = this.storyFeed.get(stIndx).getDescriptionHTML();

		if (desc == "") {
			if (commentsTask != null
					&& commentsTask.getStatus() == AsyncTask.Status.RUNNING) {
				try {
					commentsTask.cancel(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (storyTask != null
					&& storyTask.getStatus() == AsyncTask.Status.RUNNING) {
				storyTask.cancel(true);
			}
			getCleanStory(wView, storyIndex);
		} else {
			desc = "<html><head>" + this.getStyle() + "</head><body>" + desc
					+ "</body></html>";
			// Loads with no base URL and the history URL "article_story", the same string
			// onKeyDown compares the current view's URL against.
			wView.loadDataWithBaseURL(null, desc, "text/html", "utf-8",
					"article_story");
			this.setTotalComments();
		}
	}

	/**
	 * Builds the page CSS from the display width minus 20 pixels, converted to dips. For example,
	 * a display 480 pixels wide gives 460 pixels before conversion. That one width caps the body,
	 * iframes, tables, images, title and date, so content does not scroll sideways.
	 */
	private String getStyle() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - 20;

		screenWidth = UtilityMethods.pixelsToDips(storiesHoldr.getContext(),screenWidth);
		String style = "<style type=\"text/css\">" + "body {width:"
				+ screenWidth + "px; max-width:" + screenWidth
				+ "px; overflow-x:hidden;}" + "iframe {width:" + screenWidth
				+ "px; max-width:" + screenWidth
				+ "px; overflow-x:hidden;}" + "table{ width:" + screenWidth
				+ "px !important; max-width:" + screenWidth
				+ "px !important; margin-top:40px;}"
				+ "body img {max-width:" + screenWidth
				+ "px;min-height:50px;border:none;text-align:center;"
				+ "display:block; margin:0px !important;float:none !important;"
				+ "background:url('file:///android_asset/images/ajax_preloader.gif') no-repeat top left;}"
				+ ".story-title{"
				+ "font-size:20px; font-weight:bold;"
				+ "\tcolor:#000000;"
				+ "\tpadding:0;"
				+ "\twidth:"
				+ screenWidth
				+ "px;"
				+ "}"
				+ ".storyViewDate{"
				+ "font-size:12px;color:#999999;padding:5px 0; width:"
				+ screenWidth
				+ "px;"
				+ "}"
				+ ".photo-gallery-link{"
				+ "clear:both;"
				+ "float:left;"
				+ "text-align:left;"
				+ "text-indent:50px;"
				+ "background:url('file:///android_asset/images/engadget_gallery_button.png') no-repeat top left; color:#FFffff; padding:20px 0 0 55px; font-size:18px;" +
				  " font-family:verdana; font-weight:bold; height:33px; width:238px; overflow:hidden;margin-top:15px;text-decoration:none;font-style:normal;"
				+ "}"
				+ ".video-onlink{"
				+ "clear:both;"
				+ "float:left;"
				+ "text-align:left;"
				+ "text-indent:50px;"
				+ "background:url('file:///android_asset/images/video_on.png') no-repeat top left; height:38px; width:239px; color:#ffffff; padding:15px 0 0 55px; font-size:18px;"
				+ " font-family:verdana; font-weight:bold; overflow:hidden;text-decoration:none;font-style:normal;"
				+ "}.video-onlink a{text-decoration:none;}"
				+ ".video-offlink{"
				+ "clear:both;"
				+ "float:left;"
				+ "text-align:left;"
				+ "text-indent:2px;"
				+ "background:url('file:///android_asset/images/video_off.png') no-repeat top left; height:38px; width:244px; color:#52cefc; padding:15px 0 0px 50px; font-size:18px;"
				+ " font-family:verdana; font-weight:bold; text-decoration:none;overflow:hidden;font-style:normal;}"
				+ "object {display:none;}"
				+ ".cleardiv {clear:both;}</style>";
		return style;
	}

	/**
	 * Builds the raw article HTML from the title, author, date and description. It cancels any
	 * running clean-up, shows a placeholder, and starts a new CleanTheStory. Because a cancelled
	 * AsyncTask never reaches onPostExecute, only the newest result is loaded.
	 */
	private void getCleanStory(WebView wView, int stIndx) {
		String desc = "<div class = \"story-title\">"
				+ this.storyFeed.get(stIndx).getTitle() + "</div>";
		desc += "<div class = \"storyViewDate\">By "
				+ this.storyFeed.get(stIndx).getAuthor() + " posted "
				+ this.storyFeed.get(stIndx).getDate() + "</div>";
		desc += "<div class = \"palm-body-text\">"
				+ this.storyFeed.get(stIndx).getDescription() + "</div>";

		DescParam storyParam = new DescParam();
		storyParam.wView = wView;
		storyParam.stIndx = stIndx;
		storyParam.desc = desc;
		if (storyTask != null
				&& storyTask.getStatus() == AsyncTask.Status.RUNNING) {
			try {
				storyTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		wView.loadData("Loading...", "text/html", "utf-8");
		// Keeping the handle lets setContent and later calls cancel this task if the user moves
		// on.
		storyTask = new CleanTheStory().execute(storyParam);
	}

	private void finishThisActivity() {
		this.finish();
	}

	/**
	 * Records a gallery metric, then opens GalleryView with the gallery id as a String extra and
	 * the flag firstTimer set to true.
	 */
	private void linkToGallery(String id) {

		MetricsAgent.pageview(Consts.FLURRY_GALLERY_DEEPLINK);
		
		Intent viewArticle = new Intent(this, GalleryView.class);
		viewArticle.putExtra("galleryIndex", id);
		viewArticle.putExtra("firstTimer", true);

		startActivity(viewArticle);

	}

	private void openVideo(String url, String videoType) {

		Intent viewVideo = new Intent();
		viewVideo.setAction(android.content.Intent.ACTION_VIEW);

		if (videoType.equalsIgnoreCase("viddler")) {
			if (viddlerTask != null
					&& viddlerTask.getStatus() == AsyncTask.Status.RUNNING) {
				viddlerTask.cancel(true);
			}
			viddlerTask = new ViddlerGetDirectUrl().execute(url);

		} else if (videoType.equalsIgnoreCase("mp3")) {
			viewVideo.setDataAndType(Uri.parse(url), "audio/*");
			startActivity(viewVideo);
		} else {
			viewVideo.setData(Uri.parse(url));
			startActivity(viewVideo);
		}
	}

	private void openViddlerVideo(String url) {
		Intent viewVideo;
		if (url == "") {
			String mAlertMsg = new String(
					"This video is currently not available. Try after sometime.");

			new AlertDialog.Builder(this).setTitle("Alert")
					.setMessage(mAlertMsg)
					.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} else {
			viewVideo = new Intent();
			viewVideo.setAction(android.content.Intent.ACTION_VIEW);

			viewVideo.setDataAndType(Uri.parse(url), "video/*");
			startActivity(viewVideo);
		}
	}

	/**
	 * Records a comments metric and opens StoryComments with the URL as the "commentUrl" extra.
	 */
	private void openCommentsView(String url) {
		
		MetricsAgent.pageview(Consts.FLURRY_COMMENTS_VIEW);
		
		Intent viewArticleComment = new Intent(this, StoryComments.class);
		viewArticleComment.putExtra("commentUrl", url);
		startActivity(viewArticleComment);
	}

	/**
	 * Order matters here. The index is decremented first so setStories loads the right article
	 * into the hidden view, and both buttons are disabled so no second move starts mid-flip. The
	 * animations are set before showPrevious so this flip slides to the right.
	 */
	public void gotoPrevious() {
		this.storyIndex--;
		prevBtn.setEnabled(false);
		nextBtn.setEnabled(false);
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "STORY NAV - PREV");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		
		storiesHoldr.setInAnimation(push_right_in);
		storiesHoldr.setOutAnimation(push_right_out);
		this.setStories("prev");
		storiesHoldr.showPrevious();
	}

	/**
	 * Mirror of gotoPrevious: the index moves up, and the left-push animations make this flip
	 * slide the other way.
	 */
	public void gotoNext() {
		this.storyIndex++;
		prevBtn.setEnabled(false);
		nextBtn.setEnabled(false);
		
		Map<String, String> fArgs = new HashMap<String, String>();
		fArgs.put("SOURCE:", "STORY NAV - NEXT");
		MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW, fArgs);
		
		storiesHoldr.setInAnimation(push_left_in);
		storiesHoldr.setOutAnimation(push_left_out);
		this.setStories("next");
		storiesHoldr.showNext();
	}

	/**
	 * String.valueOf turns a null comments URL into the text "null" rather than throwing.
	 */
	View.OnClickListener viewComments = new View.OnClickListener() {
		public void onClick(View v) {
			openCommentsView(String.valueOf(storyFeed.get(storyIndex)
					.getCommentsUrl()));
		}
	};
	View.OnClickListener shareDialog = new View.OnClickListener() {
		public void onClick(View v) {
			showShareOptions();
		}
	};

	View.OnClickListener nextStory = new View.OnClickListener() {
		public void onClick(View v) {
			gotoNext();
		}
	};

	View.OnClickListener prevStory = new View.OnClickListener() {
		public void onClick(View v) {
			gotoPrevious();
		}
	};

	
	/**
	 * The source is chosen in this order: the featured list, then the static widget list on
	 * DataStore, then the main article list.
	 */
	private void initData(Boolean isFeatured, Boolean isFromWidget) {
		appObj = (Engadget) getApplication();
		dataStoreObj = appObj.dataStoreObj;

		if (isFeatured) {
			this.storyFeed = dataStoreObj.featuredList;
			isFeatured = false;

		} else if(isFromWidget) {
			
			this.storyFeed = DataStore.articleListFromWidget;
			isFromWidget = false;
			
		} else {
			this.storyFeed = dataStoreObj.articleList;
		}
	}

	/**
	 * Shows a progress dialog that the user can cancel. Cancelling it cancels a running redirect
	 * lookup, and since a cancelled task skips onPostExecute, no video opens afterward.
	 */
	public void showShareWait() {
		dialog = ProgressDialog.show(this, "", "Please wait...");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (viddlerTask != null
						&& viddlerTask.getStatus() == AsyncTask.Status.RUNNING) {
					viddlerTask.cancel(true);
				}
			}
		});
	}

	/**
	 * An IllegalArgumentException from dismiss is ignored, so closing the dialog while the
	 * activity's window is going away does not crash.
	 */
	public void closeShareWait() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		}

	}

	/**
	 * With no network, only a toast is shown. Otherwise a metric is recorded and Share receives
	 * the subject, summary and link. For a title X, the subject reads "Your friend is sharing the
	 * 'X' article with you."
	 */
	private void showShareOptions() {
		if (!appObj.isNetworkAvailable()) {
			Toast.makeText(getBaseContext(), "Your device is not connected",
					Toast.LENGTH_SHORT).show();
		} else {
			MetricsAgent.pageview(Consts.FLURRY_STORY_VIEW_ARTICLE_SHARED);
			String subject = "Your friend is sharing the '"
					+ this.storyFeed.get(storyIndex).getTitle()
					+ "' article with you.";

			String summary = "Check out :\"" + this.storyFeed.get(storyIndex).getTitle()
					+ "\"" + "\n\n";
			sharethis.startSharing(subject, summary, this.storyFeed
					.get(storyIndex).getLink().toString());
		}
	}

	/**
	 * Picks the child that is not displayed, the opposite of setStories' choice once a flip has
	 * finished. It stops that view and resets it to the placeholder, then runs
	 * updateStoryElements, which re-enables whichever buttons the new index allows.
	 */
	public void clearStories() {
		
		WebView  tmp;
        if (storiesHoldr.getDisplayedChild() == 0) {
            tmp = (WebView) storiesHoldr.getChildAt(1); 
        } else { 
            tmp = (WebView) storiesHoldr.getChildAt(0); 
        }
        
        tmp.stopLoading();
        tmp.loadData("Loading...", "text/html", "utf-8");
        updateStoryElements();
	}

	/**
	 * Rewrites article HTML off the UI thread. onPostExecute caches the result in the article and
	 * shows it in the WebView the task was given.
	 */
	private class CleanTheStory extends
			AsyncTask<DescParam, Void, DescParam> {

		@Override
		protected DescParam doInBackground(DescParam... params) {
			/*
			 * Splits table cells into rows, turns %Gallery-id% markers into
			 * gallery links, removes iframes and embeds and replaces object
			 * tags with play links.
			 */
			String desc = params[0].desc;

			// Inside each table, whatever lies between a </td> and the next <td is replaced by a
			// row break, so every cell gets its own row. For example,
			// <tr><td>a</td><td>b</td></tr> becomes <tr><td>a</td></tr><tr><td>b</td></tr>.
			if (desc.indexOf("<table") != -1) {

				int startTable = desc.indexOf("<table");
				int endTable = desc.indexOf("</table", startTable + 1);
				String rest = new String(desc);
				String cleanString = "";

				// A do-while is enough because the first table is already known to exist. Each
				// pass moves the text before the table into cleanString and rewrites the table
				// body, which runs up to but not including its closing tag.
				do {
					cleanString += rest.substring(0, startTable);
					String tableString = rest.substring(startTable, endTable);
					rest = rest.substring(endTable, rest.length());
					tableString = Pattern
							.compile("</td>(.*?)<td", Pattern.DOTALL | Pattern.CASE_INSENSITIVE)
							.matcher(tableString)
							.replaceAll("</td></tr><tr><td");
					cleanString += tableString;

					// rest now starts at the old "</table", so this search only finds later
					// tables, and the loop ends when none remain.
					startTable = rest.indexOf("<table");
					endTable = rest.indexOf("</table", startTable + 1);
				} while (startTable != -1);

				cleanString += rest;
				desc = cleanString;
			}

			// replaces gallery markers like %Gallery-878% with a gallery link
			while (desc.indexOf("%Gallery-") > 0) {
				String gId = desc.substring(
						desc.indexOf("%Gallery-") + 9,
						desc.indexOf("%",desc.indexOf("%Gallery-") + 1));
				desc = desc.substring(0, desc.indexOf("%Gallery-"))
						+ "<div class='cleardiv'><div class = \"photo-gallery-link\" onclick='interface.callGallery(\""
						+ gId
						+ "\");'>Photo Gallery</div><div class='cleardiv'></div>"
						+ desc.substring(desc.indexOf("%Gallery-") + 10 + gId.length());
			}
			
			// When the article has a caption span, a line break is appended at the end of the
			// HTML.
			Pattern patternSpan = Pattern.compile("<span\\s+class\\s?\\=\\s?(\\\"|\\')caption(\\\"|\\')\\s?>",Pattern.CASE_INSENSITIVE);
			if (patternSpan.matcher(desc).find()) {
				desc = desc + "<br/>";
			}

			// removing all the iframe
			Pattern frameDesc = Pattern.compile("<iframe.*?</iframe>",
					Pattern.CASE_INSENSITIVE);
			// Without DOTALL, the dot does not match line breaks, so this matches only iframes
			// written on a single line.
			desc = frameDesc.matcher(desc).replaceAll("");

			// replacing each object with a play link or an unsupported notice
			Pattern objDesc = Pattern.compile(
					"<object\\b[^>]*>(.*?)</object>",
					Pattern.CASE_INSENSITIVE);
			// appendReplacement swaps each matched object for a generated block, and appendTail
			// keeps the text after the last object.
			Matcher matcher = objDesc.matcher(desc);

			String objectUrl;
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				String rawObject = matcher.group();

				objectUrl = "";
				try {
					// The URL runs from the first "http" to the next double quote after it. If
					// either is missing, substring throws and objectUrl stays empty, which leads
					// to the unsupported notice.
					objectUrl = rawObject.substring(rawObject.indexOf("http"),
							rawObject
									.indexOf("\"", rawObject.indexOf("http") + 4));
				} catch (StringIndexOutOfBoundsException e) {

				}

				if (objectUrl.indexOf("www.youtube.com") > 0) {
					objectUrl = "<div class = \"video-onlink\" onclick='interface.callVideo(\""
							+ objectUrl
							+ "\",\"youtube\");'>Click to play</div>";
				} else if (objectUrl.indexOf("www.viddler.com") > 0
						&& SDKVersion >= 5) {
					String viddlerurl = objectUrl;
					// Replaces the first path segment after the host with "file/". For example, a
					// path player/abc/ becomes file/abc/, and with "html5/" appended it becomes
					// file/abc/html5/.
					viddlerurl = Pattern
							.compile("http://www.viddler.com/[a-z_A-Z0-9]*/",
									Pattern.CASE_INSENSITIVE)
							.matcher(viddlerurl)
							.replaceAll("http://www.viddler.com/file/");
					if (viddlerurl.lastIndexOf("/") != (viddlerurl.length() - 1)) {
						viddlerurl += "/";
					}
					viddlerurl += "html5/";
					objectUrl = "<div class = \"video-onlink\" onclick='interface.callVideo(\""
							+ viddlerurl
							+ "\",\"viddler\");'>Click to play</div>";
				} else if (rawObject.indexOf(".mp3") > -1) {

					int mp3index = rawObject.indexOf(".mp3");
					String mp3url = rawObject.substring(
							rawObject.lastIndexOf("http://", mp3index),
							mp3index + 4);
					objectUrl = "<BR><div class = \"video-onlink\" onclick='interface.callVideo(\""
							+ mp3url + "\",\"mp3\");\'>Click to play</div>";
				} else {
					objectUrl = "<div class = \"video-offlink\">Unsupported Video format</div>";
				}

				// Each replacement ends with a clearing div so that the floated link does not wrap
				// the text that follows it.
				objectUrl += "<div class='cleardiv'></div>";
				matcher.appendReplacement(sb, objectUrl);
			}
			matcher.appendTail(sb);
			desc = sb.toString();

			// removing all the embeds
			Pattern frameDescEmbed = Pattern.compile("<embed.*?</embed>",
					Pattern.CASE_INSENSITIVE);
			// Embeds are removed after the object pass; like the iframe pattern, this one matches
			// only single-line markup.
			desc = frameDescEmbed.matcher(desc).replaceAll("");

			// The same parameter object carries the rewritten HTML back, so onPostExecute still
			// has the view and index it was given.
			params[0].desc = desc;
			return params[0];
		}

		@Override
		protected void onPostExecute(DescParam result) {
			// Stores the rewritten HTML in the article, so the next visit takes setContent's fast
			// branch without another background pass.
			StoryView.this.storyFeed.get(result.stIndx).setDescriptionHTML(
					result.desc);
			String desc = "<html><head>" + StoryView.this.getStyle()
					+ "</head><body>" + result.desc + "</body></html>";
			result.wView.loadDataWithBaseURL(null, desc, "text/html", "utf-8",
					"article_story");

			StoryView.this.setTotalComments();
		}
	}

	/**
	 * Fetches a JSON thread record for the article link and copies message.num_comments into the
	 * result. Any failure leaves the default "0", which onPostExecute writes to the comment
	 * button.
	 */
	private class StoryCommentsCount extends
			AsyncTask<CommentsParam, Void, CommentsParam> {

		@Override
		protected CommentsParam doInBackground(CommentsParam... params) {

			String apiUrl = "http://disqus.com/api/get_thread_by_url?forum_api_key=YOUR_DISQUS_API_KEY&api_version=1.1&url="
					+ params[0].link.toString();
			StringBuffer response = new StringBuffer();
			InputStream inputStream = null;
			InputStreamReader inputStreamReader = null;
			try {
				URL url = new URL(apiUrl);
				URLConnection feedCon = url.openConnection();
				// Both the connect and the read timeouts are 1000 ms; a timeout is caught below
				// and keeps the default count.
				feedCon.setConnectTimeout(1000);
				feedCon.setReadTimeout(1000);

				inputStream = feedCon.getInputStream();
				inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader in = new BufferedReader(inputStreamReader);

				String line;
				while ((line = in.readLine()) != null) {
					response.append(line);
				}
				in.close();
				inputStreamReader.close();
				inputStream.close();

				JSONObject tmpObj = new JSONObject(response.toString());
				// A message that is not a JSON object makes the JSONObject constructor throw
				// JSONException, which is caught below and leaves the count at "0".
				if (tmpObj.get("message").toString() != "null") {
					JSONObject tmpObj1 = new JSONObject(tmpObj.get("message")
							.toString());

					params[0].numComments = tmpObj1.get("num_comments")
							.toString();
				}

			} catch (MalformedURLException e) {

			} catch (SocketTimeoutException e) {

			} catch (IOException e) {

			} catch (JSONException e) {

				// Logs the exception text and the raw response, when each is non-empty, to help
				// diagnose unexpected replies.
				if (e != null && !StringUtil.isNullOrEmpty(e.getMessage())) {
					Log.e("Json exception", e.getMessage());
				}
				if (response != null
						&& !StringUtil.isNullOrEmpty(response.toString())) {
					Log.e("Json exception", response.toString());
				}
				e.printStackTrace();
			} catch (Exception e) {

			}
			return params[0];
		}

		@Override
		protected void onPostExecute(CommentsParam result) {
			storyComments.setText(result.numComments);
		}
	}

	final class MyJavaScriptInterface {
 
		@JavascriptInterface
		public void callGallery(String id) {
			linkToGallery(id);
		}

		@JavascriptInterface
		public void callVideo(final String url, final String videoType) {
			Log.i("call video", url);
			// Bridge calls arrive on a WebView background thread, so openVideo is posted to the UI
			// thread, where it starts activities and tasks.
			runOnUiThread(new Runnable() {
				public void run() {
					openVideo(url, videoType);
				}
			});
		}
	}

	/**
	 * Carries the target WebView, the article index and the HTML from getCleanStory through
	 * CleanTheStory and back.
	 */
	private class DescParam {
		private WebView wView;
		private Integer stIndx;
		private String desc;
	}

	private class CommentsParam {
		private URL link;
		/**
		 * Defaults to "0" so that a failed lookup still shows a count.
		 */
		private String numComments = "0";
	}

	  private class mWebChromeClient extends WebChromeClient {
	    
	    @Override
	    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
	     // Writes each page console message to the debug log with its line number and source.
	     Log.d("MyApplication", message + " -- From line "
	                         + lineNumber + " of "
	                         + sourceID);
	   }

	} 
	
	 private class MyStoryWebViewClient  extends WebViewClient {
	 }

	// return the url to play
	private class ViddlerGetDirectUrl extends AsyncTask<String, Void, String> {

		/**
		 * Holds the Location header from the first response, or "" when the request fails or
		 * returns no Location.
		 */
		private String viddlerUrl;

		@Override
		protected void onPreExecute() {
			// The progress dialog appears before the network call; onPostExecute dismisses it.
			showShareWait();
		}

		@Override
		protected String doInBackground(String... params) {
			viddlerUrl = "";
			InputStream is = null;
			try {
				HttpURLConnection cn = (HttpURLConnection) new URL(params[0]).openConnection();
				// Redirects are not followed, so the first response's Location header, which is
				// the direct playable address, can be read.
				cn.setInstanceFollowRedirects(false);
				is = cn.getInputStream();
				viddlerUrl = cn.getHeaderField("Location");					
				is.close();

			} catch (Exception e) {
				viddlerUrl = "";
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (Exception e) {
					}

			}
			// no redirect means no playable url
			if (viddlerUrl == null) {
				viddlerUrl = "";
			}
			Log.i("viddlerUrl", viddlerUrl);
			return viddlerUrl;
		}

		/**
		 * Closes the dialog before opening the video, or before alerting when the result is empty.
		 */
		protected void onPostExecute(String result) {
			closeShareWait();
			openViddlerVideo(result);
		}
	}
	
    private class ConfigurationInfo {
        /**
         * Pairs a story index with a page-view count.
         */
        public ConfigurationInfo(int storyIndex,int pageViews) {
            this.mStoryIndex = storyIndex;
            this.mPageViews = pageViews;
        }
        int mStoryIndex;
        int mPageViews;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a page other than the story reloads the story instead of leaving
    	WebView mWebView = (WebView)storiesHoldr.getCurrentView();
        // When Back is pressed and the current view's URL is neither null nor "article_story", the
        // view stops loading, the article is reloaded into it, and false is returned. In every
        // other case, including any other key, default handling runs.
        Boolean retVal = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            	if( mWebView.getUrl() != null){
            		if(!mWebView.getUrl().equalsIgnoreCase("article_story")){
            			 mWebView.stopLoading();
            			 setContent(mWebView, storyIndex);
            			 retVal =  false;
            		} 
            		else {
            			retVal =  super.onKeyDown(keyCode, event);
            		}
            	}
            	else {
            		retVal =  super.onKeyDown(keyCode, event);
            	}
            }
        else {
        	retVal =  super.onKeyDown(keyCode, event);
        }
        return retVal;
    }
    
}
