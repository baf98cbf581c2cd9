/*
 * Shows one photo gallery as a swipeable strip, with a title and a per-image caption underneath.
 * On first entry, onCreate starts a background MyThread to fetch the gallery feed. MyHandler then
 * passes the parsed map to updateContent, which caches it in the application-wide DataStore,
 * builds the image URLs, fills the text views and wires the listeners. On later entries onCreate
 * rebuilds from that cache without fetching. The caption panel swaps between a truncated view and
 * a full view with a slide animation driven by the textExpanded flag. Trackball steps are
 * throttled, and sharing goes through the Share helper, which calls back into showShareWait and
 * closeShareWait.
 */
package com.garrobex.mobile.engadget.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.interfaces.ShareInterface;
import com.garrobex.mobile.engadget.menu.MenuItems;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.Share;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.adapter.WebGalleryAdapter;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class GalleryView extends EngadgetActivity implements
		ShareInterface {

	/**
	 * Set from the feed's "title" entry in updateContent. The tablet subclass passes it to the
	 * thumbnail screen.
	 */
	protected String titleTxtValue;
	private String descTxtValue;
	/**
	 * The parsed feed result. The code reads its "images", "title" and "gallery_page_url" entries.
	 */
	private HashMap<String, Object> galleryList;
	// re-enables trackball navigation after a short delay
	private Runnable trackNavWait = new Runnable() {
		@Override
		public void run() {
			boolTrackNav = true;
		}
	};
	private Handler handler;
	private ImageView gMailer;
	/**
	 * The application-wide store from Engadget. It holds the cached galleryImageList and the
	 * imageList of URLs handed to the thumbnail screens.
	 */
	protected DataStore dataStoreObj;
	ProgressDialog mDialog5;
	private Gallery gView;
	 private TextView titleTxtView;
	    private TextView titleTxtTruncView;
	    private TextView descTxtView;
	    private TextView descTxtTruncView;
	    private RelativeLayout textPanelView;
	    private RelativeLayout textPanelTruncView;
	    /**
	     * One map per image, with "imageurl", "thumbnailurl" and "caption" read by this class. It
	     * stays null until a successful result is applied.
	     */
	    protected ArrayList<HashMap<String, String>> imageList;
	    private int widthCheck;
	private int imageIndex;
	private boolean isHoneycomb;
	// gallery id
	private int galleryID = 0;

	// description maximum number of default lines to display
	private static final int DESC_MAX_LINES = 2;
	// title maximum number of default lines to display
	private static final int TITLE_MAX_LINES = 1;
	/**
	 * The collapsed line count for the title. It is 1 normally and 2 when the first image has no
	 * caption, and it is also the threshold for allowing an expand.
	 */
	private int currentTitleMaxLines;

	DialogInterface.OnClickListener networkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finish();
		}
	};

	/**
	 * Used as the Back button of the load-error dialog. It closes the dialog and the whole gallery
	 * screen.
	 */
	DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finish();
		}
	};

	/**
	 * Cleared after each trackball step and set back to true by trackNavWait, so only one step is
	 * taken per delay.
	 */
	private boolean boolTrackNav = true;
	/**
	 * Comes from the "firstTimer" intent extra and chooses between fetching the feed and using the
	 * cache.
	 */
	private Boolean firstimer;
	protected Engadget appObj;
	private Share sharethis;
	/**
	 * Shared by the loading wait and the share wait. Each call to show replaces the reference held
	 * here.
	 */
	ProgressDialog dialog;
	// mythread instance
	private static MyThread mParserThread = null;

	// dialog constants
	private static final int DIALOG5_KEY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appObj = (Engadget) getApplication();
		sharethis = new Share(this);
		dataStoreObj = appObj.dataStoreObj;
		// This flag decides whether the MenuItems-based menu is built and handled.
		isHoneycomb=UtilityMethods.isHoneycombTablet(appObj);
		// set the layout for the gallery_view page
		setContentView(R.layout.galleryview);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.gViewContainer);
		// The container stays hidden until updateContent applies a successful result. After an
		// error it never becomes visible.
		l.setVisibility(RelativeLayout.INVISIBLE);

		ImageView iv = (ImageView) findViewById(R.id.gViewHeader);
		gMailer = (ImageView) findViewById(R.id.galleryMailer);
		appObj.updateHeader(iv);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			firstimer = extras.getBoolean("firstTimer");
		}

		// get references to controls
		titleTxtView = (TextView) findViewById(R.id.gViewTitle);
		titleTxtTruncView = (TextView) findViewById(R.id.gViewTitleTrunc);
		descTxtView = (TextView) findViewById(R.id.gViewDesc);
		descTxtTruncView = (TextView) findViewById(R.id.gViewDescTrunc);

		textPanelView = (RelativeLayout) findViewById(R.id.gTextPanel);
		textPanelTruncView = (RelativeLayout) findViewById(R.id.gTextPanelTrunc);

		// updateContent writes false back into "firstTimer" after a success, so a recreated
		// activity skips the fetch.
		if (firstimer) {

			widthCheck = getWindowManager().getDefaultDisplay().getWidth() - 40;

			// load the gallery from feed
			loadGalleryFeed();
		} else {

			// An errCode of 0 takes the success branch, which stores the same map back into the
			// cache.
			updateContent(dataStoreObj.galleryImageList, 0);
		}
	}
	
	/**
	 * Android calls this only when the activity handles the change itself instead of being
	 * recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// Calling the toggle while expanded collapses the panel, because line counts change
			// with the new width.
			if(textExpanded){
				setExpandAnimation();
			 }
			if(imageList!=null){
				// The URLs include the current screen width and height, so the adapter is rebuilt
				// with new sizes while the same position stays selected.
				LinkedList<String> iList=getImages();
				gView=(Gallery)findViewById(R.id.gView);
				int index = gView.getSelectedItemPosition();
				gView.setAdapter(new WebGalleryAdapter(this, iList));
				gView.setSelection(index);
			}
		} 
	}

	/**
	 * Dismiss the loading dialog when the user exits.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// dismiss can throw IllegalArgumentException once the dialog's window is gone. That
		// exception is ignored here.
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Generate dialog boxes for long fetch operations.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// This local variable hides the field of the same name. Only DIALOG5_KEY produces a
		// dialog; any other id returns null.
		ProgressDialog dialog;

		switch (id) {
		case DIALOG5_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading Gallery...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private void loadGalleryFeed() {
		boolean boolTest = appObj.isNetworkAvailable();
		// When offline, only a toast is shown. No fetch starts and the container stays hidden.
		if (!boolTest) {
			Toast
					.makeText(getBaseContext(), "Internet not available.",
							Toast.LENGTH_LONG).show();
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String tmpstr = extras.getString("galleryIndex");
				// The extra is a numeric string; a non-numeric value makes parseInt throw
				// NumberFormatException.
				galleryID = Integer.parseInt(tmpstr);
			}

			// Start lengthy operation in a background thread

			int currIndex = dataStoreObj.currentFeedIndex;
			// The URL is the feed base for the current feed index with the gallery id appended.
			// For example, galleryIndex "42" requests galleryviewFeed[currIndex] followed by "42".
			String feedURL = FeedData.galleryviewFeed[currIndex];
			// mParserThread is static, so a fetch started by an earlier instance of this activity
			// may still be running. Rather than starting a second one, this instance shows its own
			// dialog and points the thread at a new handler, so the result arrives here.
			if (mParserThread != null && mParserThread.isAlive()) {

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				dialog = ProgressDialog.show(GalleryView.this, "",
						"Loading. Please wait...");
				dialog.setCancelable(false);
				mParserThread.setHandler(new MyHandler());

			} else {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (IllegalArgumentException e) {
				}

				dialog = ProgressDialog.show(GalleryView.this, "",
						"Loading. Please wait...");
				dialog.setCancelable(false);
				// A new fetch gets its handler before start() is called, so it has a handler from
				// the moment it begins running.
				mParserThread = new MyThread(feedURL + galleryID, this);
				mParserThread.setHandler(new MyHandler());
				mParserThread.start();
			}
		}
	}

	/**
	 * Created on the UI thread in loadGalleryFeed, so handleMessage runs there and can update
	 * views. It ignores the message itself and reads the result and error code from the static
	 * thread.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			updateContent(mParserThread.getResult(), mParserThread.getErrCode());
			// The dialog is dismissed only after the content is applied, so the wait covers
			// building the gallery.
			dialog.dismiss();
		}
	}

	@SuppressWarnings("unchecked")
	protected void updateContent(HashMap<String, Object> result, int errCode) {
		// The full text panel starts hidden. BottomAnimationListener shows it again when the panel
		// expands.
		textPanelView.setVisibility(View.INVISIBLE);
		galleryList = result;
		// Only a successful result is cached.
		// Writing false back into the intent means a recreated activity takes the else branch in
		// onCreate. It then rebuilds from dataStoreObj.galleryImageList and does not fetch again.
		if (errCode <= 0) {
			dataStoreObj.galleryImageList = result;
			getIntent().putExtra("firstTimer", false);
		}
		
		Log.i("errCode",errCode+"-");
		if (errCode > 0) {

			// A positive code other than the ones listed still shows a dialog, just without a
			// message and with only the Back button.
			AlertDialog.Builder ab = new AlertDialog.Builder(GalleryView.this);
			if (errCode == Engadget.CONNECTION_ERR) {
				ab.setMessage("Internet not available.");
			} else if (errCode == Engadget.TIMEOUT_ERR || errCode == Engadget.PARSER_ERR) {
				ab.setMessage("Gallery temporarily unavailable. Try after a few minutes.");
			} else if (errCode == Engadget.URL_NOT_FOUND_ERR) {
				ab.setMessage("Gallery not available");
			}
			ab.setNegativeButton("Back", quitListener);
			ab.show();
		} else {
			try {
				// Any exception from the unchecked cast or the lookup is swallowed, and imageList
				// keeps its earlier value.
				imageList = (ArrayList<HashMap<String, String>>) galleryList
						.get("images");
			} catch (Exception e) {
			}
			// populate gallery
			LinkedList<String> iList = getImages();

			gView = (Gallery) findViewById(R.id.gView);
			// The adapter gets full-size URLs built by getImages from imageList.
			gView.setAdapter(new WebGalleryAdapter(this, iList));
			gView.setFocusable(true);

			// update title and description for the selected gallery item
			 gView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Each new selection loads that image's caption and collapses an expanded panel,
			// because the new caption can have a different line count.
			public void onItemSelected(AdapterView<?> arg0, View v, int x,
					long arg3) {
				// update the description and title
				int index;
				index = gView.getSelectedItemPosition();
				updateDescription(index);
				if (textExpanded) {
					setExpandAnimation();
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
			 
			  // get title and potentially display it on 1 line
	        titleTxtValue = (String) galleryList.get("title");
	        currentTitleMaxLines = TITLE_MAX_LINES;


	        titleTxtView.setText(titleTxtValue);
	        titleTxtTruncView.setText(titleTxtValue);
	        // This call sets descTxtValue to the first image's caption, and the empty-caption
	        // check just below depends on it.
	        updateDescription(0);

	        // if the description is empty
	        if (descTxtValue.length() == 0)
	        {
	            // With no caption, the title may use the 2 lines the description would otherwise
	            // fill.
	            currentTitleMaxLines = DESC_MAX_LINES;
	        }

	        if (currentTitleMaxLines != TITLE_MAX_LINES)
	        {
	            titleTxtTruncView.setSingleLine(false);
	        }
	        else
	        {
	            titleTxtTruncView.setSingleLine(true);
	        }

	        // Both title views are capped at 2 lines whatever currentTitleMaxLines is.
	        titleTxtTruncView.setMaxLines(DESC_MAX_LINES);
	        titleTxtView.setMaxLines(DESC_MAX_LINES);

			// set up event handlers
			RelativeLayout l = (RelativeLayout) findViewById(R.id.gViewContainer);
			l.setVisibility(RelativeLayout.VISIBLE);
			ImageView mailer = (ImageView) findViewById(R.id.galleryMailer);
			mailer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showShareOptions();
				}
			});
			

			// A tap expands the panel only when there is hidden text: the description runs past 2
			// lines, or the title runs past currentTitleMaxLines.
			textPanelTruncView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// if the textviews have multiple lines
					if (descTxtView.getLineCount() > DESC_MAX_LINES
							|| titleTxtView.getLineCount() > currentTitleMaxLines) {
						setExpandAnimation();
					}
				}
			});
			
			// A tap on the full panel only collapses it. A collapsed state is never toggled from
			// here.
			textPanelView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (textExpanded) {
						setExpandAnimation();
					}
				}
			});

			ImageView gViewThumbnailBtn = (ImageView)findViewById(R.id.gViewThumbnailBtn);
			gViewThumbnailBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					startThumbnailActivity();
				}
			});
		}
	}

	private void startThumbnailActivity() {
		MetricsAgent.pageview(Consts.FLURRY_GALLERY_THUMBNAIL_VIEW);
		// URLs go through the shared data store rather than the intent. Request code 5 brings the
		// chosen index back to onActivityResult.
		Intent viewArticle = new Intent(this, ThumbNailView.class);
		viewArticle.putExtra("galleryTitle", titleTxtValue);
		dataStoreObj.imageList = getThumbImages();
		startActivityForResult(viewArticle, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any result that carries data selects its "imageIndex",
		// which defaults to 0.
		if (data != null) {
			int sVal1 = data.getIntExtra("imageIndex", 0);
			View view = findViewById(R.id.gView);
			if (view instanceof CustGallery) {
				CustGallery cust = (CustGallery) findViewById(R.id.gView);
				cust.setSelection(sVal1);
			} else if (view instanceof Gallery) {
				Gallery cust = (Gallery) findViewById(R.id.gView);
				cust.setSelection(sVal1);
			}
		}

	}

	 protected LinkedList<String> getThumbImages()
	    {
	        LinkedList<String> list = new LinkedList<String>();

	        widthCheck = getWindowManager().getDefaultDisplay().getWidth()
	                - 40;
	        getWindowManager().getDefaultDisplay().getHeight();
	        // The thumbnail side is 75 dp converted by UtilityMethods.dipsToPixels and used for
	        // both dimensions, so every thumbnail is requested square.
	        int thumbWidth = UtilityMethods.dipsToPixels(titleTxtView
	                .getContext(), 75);
	        String dims = "http://images.news.example/dims-global/dims3/GLOB/resize/"
	                + thumbWidth + "x" + thumbWidth + "/90/";

	        for (int i = 0; i < imageList.size(); ++i)
	        {
	            // Each image map needs a "thumbnailurl" entry; a missing entry makes toString
	            // throw NullPointerException.
	            String thumburl = imageList.get(i).get("thumbnailurl").toString();

	            list.add(dims + thumburl);
	        }

	        return list;
	    }


	 
	 private Boolean textExpanded = false;
	    private float prevH = 0;
	    private float prevTitleH = 0;
	 
	/**
	 * Toggles the bottom panel between collapsed and expanded. The text views get their new line
	 * counts first, and then the panel slides from an offset back to 0 over 200 ms.
	 */
	public void setExpandAnimation() {
		LinearLayout l = (LinearLayout)findViewById(R.id.gViewBottomPanel);
        AnimationSet set = new AnimationSet( true );

        float lh = descTxtView.getLineHeight();
        // calculate the amount of pixels that will increase
        float totalHIncrease = ((descTxtView.getLineCount() - DESC_MAX_LINES) * lh) - 5;

        if (totalHIncrease < 0) {
            totalHIncrease *= -1;
        }
        
        float titleLineHeight = titleTxtView.getLineHeight();
        // calculate the amount of pixels that will increase
        float totalTitleHIncrease = ((titleTxtView.getLineCount() - currentTitleMaxLines) * titleLineHeight) - 5;
        if (totalTitleHIncrease < 0) {
            totalTitleHIncrease *= -1;
        }
        // if text not expanded already
        if (!textExpanded) {
            // The description is resized and animated only when the current image has a caption.
            if(descTxtValue.length() > 0 ) {
                     prevH = l.getHeight();
                    descTxtView.setLines(descTxtView.getLineCount());
                    Animation animation = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, totalHIncrease, Animation.ABSOLUTE, 0.0f );
                    animation.setDuration( 200 );
                    set.addAnimation( animation );
                
            } 
            
                    prevTitleH = l.getHeight();
                    titleTxtView.setLines(titleTxtView.getLineCount());
                    Animation titleAnimation = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, totalTitleHIncrease, Animation.ABSOLUTE, 0.0f );
                    // The listener is attached only to the title animation, which runs in both
                    // directions, so the panels are swapped exactly once per toggle.
                    titleAnimation.setAnimationListener(animationListener);
                    titleAnimation.setDuration( 200 );
                    set.addAnimation( titleAnimation );
           


            // The flag must be set before startAnimation, because onAnimationStart reads it to
            // show the full panel.
            textExpanded = true;
        } else {
            // The flag is cleared first, so onAnimationEnd restores the truncated panel after the
            // slide.
            textExpanded = false;

                    if(descTxtValue.length() > 0 ) {
                    prevH = l.getHeight();
                    // The description goes back to 2 lines and the title to currentTitleMaxLines.
                    // The panel then starts above its place, at the negated offset.
                    descTxtView.setLines( DESC_MAX_LINES );
                    Animation animation = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, ( 0 - totalHIncrease ), Animation.ABSOLUTE, 0.0f );
                    animation.setDuration( 200 );
                    set.addAnimation( animation );
                }
                    prevTitleH = l.getHeight();
                    titleTxtView.setLines(currentTitleMaxLines);
                    Animation titleAnimation = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, ( 0 - totalTitleHIncrease ), Animation.ABSOLUTE, 0.0f );
                    titleAnimation.setAnimationListener( animationListener );
                    titleAnimation.setDuration( 200 );
                    set.addAnimation( titleAnimation );
            
        }

        l.setAnimation( set );
        l.startAnimation( set );

    }

	BottomAnimationListener animationListener = new BottomAnimationListener();
	/**
	 * Expanding shows the full panel as soon as the slide starts. Collapsing hides it only when
	 * the slide ends, so the full text stays visible while it moves.
	 */
	private class BottomAnimationListener implements Animation.AnimationListener
	{
	    public void onAnimationEnd(Animation animation)
	    {
	        if (textExpanded == false)
	        {
	            textPanelView.setVisibility( View.INVISIBLE);
	            textPanelTruncView.setVisibility(View.VISIBLE);
	      
	        }
	    }

	    public void onAnimationRepeat(Animation animation)
	    {
	    }

	    public void onAnimationStart(Animation animation)
	    {
	        if (textExpanded == true)
	        {
	            textPanelView.setVisibility( View.VISIBLE );
	            textPanelTruncView.setVisibility(View.INVISIBLE);
	            
	        }
	    }
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		 if(event.getAction() == MotionEvent.ACTION_MOVE)
	        {
	            float x = event.getX() * event.getXPrecision();
	            float y = event.getY() * event.getYPrecision();
	
	            int index;
	
	            // Only moves that are more horizontal than vertical change the image, and the sign
	            // of x gives the direction.
	            if (Math.abs(x) > Math.abs(y))
	            {
	            	gView=(Gallery)findViewById(R.id.gView);
	                if (boolTrackNav && imageList != null)
	                {
	                    index = gView.getSelectedItemPosition();
	
	                    if (x > 0)
	                    {
	                        // The index moves by one and is clamped to 0 through size - 1. For
	                        // example, with 10 images at index 9, a right move gives 10, which is
	                        // clamped back to 9.
	                        ++index;
	
	                        if (index >= imageList.size())
	                        {
	                            index = imageList.size() - 1;
	                        }
	                    }
	                    else
	                    {
	                        --index;
	
	                        if (index < 0)
	                        {
	                            index = 0;
	                        }
	                    }
	
	                    gView.setSelection(index, true);
	                    // Further steps are blocked until trackNavWait runs 200 ms later.
	                    boolTrackNav = false;
	                    handler = new Handler();
	                    handler.postDelayed(trackNavWait, 200);
	                }
	            }
	        }
		// The event still goes to the superclass whether or not it moved the gallery.
		return super.onTrackballEvent(event);
	}
	
	@Override
	public void showShareWait() {
		// Called through ShareInterface. It replaces the dialog field, so closeShareWait dismisses
		// this dialog.
		dialog = ProgressDialog.show(GalleryView.this, "", "Please wait...");
		dialog.setCancelable(false);

	}

	@Override
	public void closeShareWait() {
		// Expects showShareWait to have set dialog first.
		dialog.dismiss();
	}

	AlertDialog alert;

	 DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				};

	private void showShareOptions()
	{
		boolean boolTest=appObj.isNetworkAvailable();
		// When offline, only an alert with a Back button is shown and nothing is shared.
		if (!boolTest) {
			AlertDialog.Builder ab = new AlertDialog.Builder(GalleryView.this);
			ab.setMessage("Please check your internet connection and try again.");
			ab.setNegativeButton("Back", shareListener);
			ab.show();
		} else {
			MetricsAgent.pageview(Consts.FLURRY_GALLERY_SHARED);
			String subject, summary;
			subject = "Your friend is sharing the '" + galleryList.get("title")
					+ "' photo with you.";
			summary = "Check out :\"" + galleryList.get("title")
					+ "\" - www.news.example\n\n";
			// Share.startSharing gets the subject, the summary and the page URL. galleryList must
			// contain "gallery_page_url", or toString fails.
			sharethis.startSharing(subject, summary, galleryList.get(
					"gallery_page_url").toString());
		}

	}

	private void getFacebookURL() {
		String url = "http://m.facebook.com/sharer.php?u="
				+ galleryList.get("gallery_page_url") + "&t="
				+ galleryList.get("title");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}

	private void getTwitterURL() {
		String url = "http://m.twitter.com/home?status="
				+ galleryList.get("gallery_page_url") + " "
				+ galleryList.get("title");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);

	}

	private void closeDialog()	{
		alert.cancel();
	}

	private void sendEmail() {
		String summary, subject;
		// The variable named summary becomes the email subject, and the one named subject becomes
		// the body.
		summary = "Your friend is sharing the '" + galleryList.get("title")
				+ "' photo with you.";
		subject = "Check out :\"" + galleryList.get("title")
				+ "\" - www.news.example\n\n"
				+ galleryList.get("gallery_page_url") + "\n\n\n";

		subject += "----------------------------------\n\n";

		subject += "This photo gallery came from the Engadget Android App, which features \neverything from the latest smartphone news, to reviews and hands-on \nlooks at laptops, HDTVs, gaming, and more.";

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, summary);
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent, "Title:"));

	}

	 private void updateDescription(int position) {
		HashMap<String, String> map = imageList.get(position);
		// The position must be a valid index into imageList. A missing caption becomes an empty
		// string, so the length checks in updateContent and setExpandAnimation can run.
		descTxtValue = map.get("caption");
		if (descTxtValue == null)
			descTxtValue = "";

		descTxtView.setText(descTxtValue);
		descTxtTruncView.setText(descTxtValue);

	}

	private LinkedList<String> getImages() {
		LinkedList<String> list = new LinkedList<String>();

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The width is the screen width minus 40 dp, and the height is the full screen height. For
		// example, a 720 x 1280 screen where 40 dp converts to 80 px requests "640x1280".
		screenWidth -=  UtilityMethods.dipsToPixels(titleTxtView.getContext(), 40);
		widthCheck = screenWidth;
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		String dims = "http://images.news.example/dims-global/dims3/GLOB/resize/"
				+ screenWidth + "x" + screenHeight + "/90/";

		for (int i = 0; i < imageList.size(); ++i) {
			String thumburl =  imageList.get(i).get("imageurl").toString();

			list.add(dims + thumburl);
		}

		return list;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On Honeycomb tablets nothing is added here, and the subclass inflates its own menu
		// before calling this. Returning true lets the menu show.
		if(!isHoneycomb)
			MenuItems.createMenuItems(menu,true, false, true,true,true);
		return true;
	}
	
	 public boolean onOptionsItemSelected(MenuItem item) { 
		 if(!isHoneycomb)  {
       // On other devices, any selected item closes the gallery before MenuItems handles it. On
       // Honeycomb tablets false is returned and the item is left unhandled here.
       this.finish();
       return MenuItems.onSelectMenuItem(item, this);
		 }
		return false;
	}
}
