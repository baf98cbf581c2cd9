package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * Base activity for screens whose layout includes the shared header views. Every accessor looks
 * its view up by id and returns null when the layout lacks it. Every show, hide and set helper
 * then does nothing, so subclasses may omit any header view.
 */
public class BaseSharedActivity extends Activity {

    private static final String TAG = "BaseSharedActivity";

    /**
     * Header root. It is looked up in onStart, so layout requests made before the first onStart
     * are skipped.
     */
    protected View _root = null;

    private Typeface defaultHeaderTypeface;
    private Typeface initialHeaderTypeface;

    @Override
    protected void onResume() {
        super.onResume();
        // isVisible() reports this resumed state, not any view's visibility.
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Store the _root object for easy access elsewhere
        _root = findViewById(R.id.HeaderRoot);
        invalidateLayout();

        // Apply the back button listener
        // Note:  the back button is also the default up button
        Button backButton = getBackButton();
        if (backButton != null) {
            // Listeners are reattached on every onStart. setOnClickListener replaces the previous
            // one, so repeated starts do not stack handlers.
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onUpPressed();
                }
            });
        }

        // Apply the left cancel button listener
        Button leftCancelButton = getLeftCancelButton();
        if (leftCancelButton != null) {
            // The left and right cancel buttons both route to onCancelPressed, which by default
            // finishes the activity.
            leftCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }

        // Apply the edit button listener
        Button editButton = getEditButton();
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onEditPressed();
                }
            });
        }

        // Apply the cancel button listener
        Button cancelButton = getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }

    }

    ////////////////////////////////////////////////////////////////
    // Item selection listeners
    ////////////////////////////////////////////////////////////////

    /**
     * Make the right title imageview clickable
     */
    protected void makeHeaderRightImageClickable() {
        ImageView headerRightImageView = getTitleImageView();
        if (headerRightImageView != null) {
            headerRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderRightImageClicked();
                }
            });
        }
    }


    /**
     * Make the left title imageview clickable
     */
    protected void makeHeaderLeftImageClickable() {
        ImageView headerLeftImageView = getLeftTitleImageView();
        if (headerLeftImageView != null) {
            headerLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderLeftImageClicked();
                }
            });
        }
    }

    /**
     * Make the main header title textview clickable.
     * Handles both a click event and a highlight effect on the title
     */
    protected void makeHeaderClickable() {
        TextView headerTitle = getTitleTextView();
        if (headerTitle != null) {
            headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClicked();
                }
            });
            // set up highlighting on press and release
            headerTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    // Only press and release change the style. Other actions leave the current
                    // style in place.
                    if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_UP) {
                        // highlight
                        int styleId = event.getAction() == MotionEvent.ACTION_DOWN ?
                                R.style.NavHeaderTitleHighlightedStyle : R.style.NavHeaderTitleStyle;

                        TypedArray styleArray = obtainStyledAttributes(styleId,
                                new int[]{
                                        android.R.attr.textColor, // index 0
                                        android.R.attr.shadowColor, // index 1
                                        android.R.attr.shadowDx, // index 2
                                        android.R.attr.shadowDy, // index 3
                                        android.R.attr.shadowRadius // index 4
                                });
                        // Indices match positions in the attribute array above: 0 is textColor and
                        // 1 is shadowColor. 2, 3 and 4 are shadowDx, shadowDy and shadowRadius.
                        headerTitle.setTextColor(styleArray.getColor(0,
                                android.R.color.primary_text_dark));
                        // setShadowLayer takes radius first, then dx and dy, then color, hence the
                        // index order 4, 2, 3, 1.
                        headerTitle.setShadowLayer(styleArray.getFloat(4, 0f),
                                styleArray.getFloat(2, 0f), styleArray.getFloat(3, 0f),
                                styleArray.getColor(1, android.R.color.black));
                        // TypedArrays are pooled and must be recycled after use.
                        styleArray.recycle();
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires onHeaderClicked.
                    return false;
                }
            });
        }
    }

    /**
     * Override this to get click events on the title
     */
    protected void onHeaderClicked() {
    }

    /**
     * Override this to get click events on the left title imageview
     */
    protected void onHeaderLeftImageClicked() {
    }

    /**
     * Override this to get click events on the right title imageview
     */
    protected void onHeaderRightImageClicked() {

    }

    ////////////////////////////////////////////////////////////////
    // Back button
    ////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the back button
     */
    public Button getBackButton() {
        return (Button) findViewById(R.id.leftNavButton);
    }

    /**
     * Show the back button
     */
    public void showBackButton() {
        Button b = getBackButton();
        if (b != null) {
            // The image is reapplied on every show, so an override of setupBackButtonImage takes
            // effect the next time the button is shown.
            setupBackButtonImage(b);
            b.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Left cancel button handling
    ////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the Left Cancel Button
     * @return Button
     */
    public Button getLeftCancelButton() {
        return (Button) findViewById(R.id.leftCancelButton);
    }

    /**
     * Show the Left Cancel Button
     */
    public void showLeftCancelButton() {
        Button b = getLeftCancelButton();
        if (b != null) {
            b.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * If the back button is showing/visible, this method is called by default
     * when the up button is pressed in the action bar
     */
    protected void onUpPressed() {
        // The back button doubles as the up button; by default up behaves exactly like the system
        // back key.
        onBackPressed();
    }

    /**
     * Sets the back arrow image on the back button.
     * Can be overridden by subclasses if needed.
     */
    public void setupBackButtonImage(Button backButton) {
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0, 0, 0);
    }

    /**
     * Hide the back button
     */
    public void hideBackButton() {
        Button b = getBackButton();
        if (b != null) {
            b.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Edit button
    ////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the edit button
     */
    public Button getEditButton() {
        return (Button) findViewById(R.id.rightNavButton);
    }

    public void setEditButtonText(CharSequence text) {
        Button b = getEditButton();
        if (b != null) {
            b.setText(text);
            invalidateLayout();
        }
    }

    public void setEditButtonText(int resourceId) {
        Button b = getEditButton();
        if (b != null) {
            b.setText(resourceId);
            invalidateLayout();
        }
    }

    /**
     * Show the edit button
     */
    public void showEditButton() {
        Button b = getEditButton();
        if (b != null) {
            // Resets the text to the default label, replacing anything set with setEditButtonText.
            // Set custom text after showing.
            b.setText(R.string.yapps_edit);
            b.setVisibility(View.VISIBLE);
            b.setFocusable(true);
            b.setEnabled(true);
            invalidateLayout();
        }
    }

    /**
     * Show the edit button
     */
    public void showEditButton(int buttonTextResourceId) {
        Button b = getEditButton();
        if (b != null) {
            // 0 is never a valid resource id, so it is treated as "no label" instead of being
            // passed to setText(int).
            if (buttonTextResourceId != 0) {
                b.setText(buttonTextResourceId);
            } else {
                b.setText("");
            }
            b.setVisibility(View.VISIBLE);
            b.setFocusable(true);
            b.setEnabled(true);
            invalidateLayout();
        }
    }

    /**
     * Hide the edit button.
     */
    public void hideEditButton() {
        hideEditButton(View.GONE);
    }

    /**
     * Hide the edit button.
     * @param visibility can be View.INVISIBLE or View.GONE
     */
    public void hideEditButton(int visibility) {
        // The visibility is applied as given; passing View.VISIBLE would show the button.
        Button b = getEditButton();
        if (b != null) {
            b.setVisibility(visibility);
            invalidateLayout();
        }
    }

    public void disableEditButton() {
        Button b = getEditButton();
        if (b != null) {
            // keep the button visible, but disable it
            b.setVisibility(View.VISIBLE);
            b.setFocusable(false);
            b.setEnabled(false);
            invalidateLayout();
        }
    }

    /**
     * If the edit button is showing/visible, this method is called
     * when the button is pressed
     */
    protected void onEditPressed() {

        // default behavior, override this to handle the edit event
    }

    ////////////////////////////////////////////////////////////////
    // Cancel button
    ////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the cancel button
     */
    public Button getCancelButton() {
        return (Button) findViewById(R.id.rightCancelButton);
    }

    public void setCancelButtonText(String text) {
        Button b = getCancelButton();
        if (b != null) {
            b.setText(text);
            invalidateLayout();
        }
    }

    public void setCancelButtonText(int resourceId) {
        Button b = getCancelButton();
        if (b != null) {
            b.setText(resourceId);
            invalidateLayout();
        }
    }

    /**
     * Show the cancel button
     */
    public void showCancelButton() {
        Button b = getCancelButton();
        if (b != null) {
            // Resets the text to the default label, replacing anything set with
            // setCancelButtonText.
            b.setText(R.string.yapps_cancel);
            b.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * Hide the cancel button
     */
    public void hideCancelButton() {
        Button b = getCancelButton();
        if (b != null) {
            b.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * If the cancel button is showing/visible, this method is called
     * when the button is pressed
     */
    protected void onCancelPressed() {
        
        // default behavior, override this to handle the event
        finish();
    }

    ////////////////////////////////////////////////////////////////
    // Title handling
    ////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the main title TextView
     */
    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.headerTitle);
    }

    /**
     * Get a reference to the main title ImageView
     */
    public ImageView getTitleImageView() {
        return (ImageView) findViewById(R.id.headerImage);
    }

    /**
     * Get a reference to the main left title ImageView
     */
    public ImageView getLeftTitleImageView() {
        return (ImageView) findViewById(R.id.headerImageLeft);
    }

    /**
     * Set the header text
     */
    public void setTitleText(CharSequence text) {

        TextView tv = getTitleTextView();
        if (tv != null) {
            // Must run before either typeface field is read; both stay null until the first title
            // update.
            initHeaderTypefaces(tv);

            // spannable text uses the normal-style typeface, plain text the initial one
            if (text instanceof SpannableString) {
                
                tv.setTypeface(defaultHeaderTypeface);
            } else {
                
                // Plain text always gets the typeface the view had at its first title update,
                // undoing any earlier switch to the normal-style one.
                tv.setTypeface(initialHeaderTypeface);
            }
            tv.setText(text);
        }
    }

    /**
     * Set the header text
     */
    public void setTitleText(int resourceId) {
        TextView tv = getTitleTextView();
        if (tv != null) {
            initHeaderTypefaces(tv);
            
            tv.setTypeface(initialHeaderTypeface);
            tv.setText(resourceId);
        }
    }

    private void initHeaderTypefaces(TextView tv) {
        // Captures the view's typeface only once. The baseline therefore stays the layout's
        // original style even after setTypeface calls here change it.
        if (initialHeaderTypeface == null) {
            initialHeaderTypeface = tv.getTypeface();
            // Same family as the captured typeface, with the style forced to Typeface.NORMAL.
            defaultHeaderTypeface = Typeface.create(initialHeaderTypeface, Typeface.NORMAL);
        }
    }

    /**
     * Set images at the left, top, right, and bottom of the title textview
     */
    public void setTitleImages(int left, int top, int right, int bottom) {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Set an image at the left of the title
     */
    public void setLeftTitleImage(int resourceId) {
        ImageView iv = getLeftTitleImageView();
        if(iv != null) {
            iv.setImageResource(resourceId);
        }
    }

    /**
     * Show the left title imageview
     */
    public void showLeftTitleImage() {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * Hide the left title imageview
     */
    public void hideLeftTitleImage() {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * Set an image at the right of the title
     */
    public void setTitleImage(int resourceId) {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setImageResource(resourceId);
        }
    }

    /**
     * Show the right title imageview
     */
    public void showTitleImage() {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * Hide the right title imageview
     */
    public void hideTitleImage() {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * Shows the title text
     */
    public void showTitle() {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * Hides the title text
     */
    public void hideTitle() {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Subtitle handling
    ////////////////////////////////////////////////////////////////

    /**
     * Get a reference to subtitle TextView
     */
    public TextView getSubtitleTextView() {
        return (TextView) findViewById(R.id.headerSubTitle);
    }

    /**
     * Updates the subtitle with the given string
     */
    public void setSubtitleText(String text) {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * Updates the subtitle with the given string
     */
    public void setSubtitleText(int resourceId) {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setText(resourceId);
        }
    }

    /**
     * Show the subtitle
     */
    public void showSubtitle() {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * Hide the subtitle
     */
    public void hideSubtitle() {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Helpers
    ////////////////////////////////////////////////////////////////

    private void invalidateLayout() {

        if (_root != null) {
            // Header views change size when shown, hidden or retitled, so the root is asked to
            // measure again.
            _root.requestLayout();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Key event handling
    ////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the search key on both down and up keeps the default search handling from
        // starting.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            
            // intercept the search button
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            
            // intercept the search button
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    ////////////////////////////////////////////////////////////////
    // Toast
    ////////////////////////////////////////////////////////////////
    static Toast sDialog = null;

    /**
     * Convenience method for showing a Toast message
     * @param context Context to display the Toast message in
     * @param displayText String to display in the Toast message
     * @param shortDuration Decided if the toast shall be short or long
     */
    protected final static void showToast(Context context, String displayText,
                                          boolean shortDuration) {

        try {
            // One Toast is shared by every instance and call. It is built from the context of the
            // first call and then reused, so later context arguments are ignored. Reuse replaces
            // the visible message instead of queueing another toast.
            if (sDialog == null) {

                sDialog = Toast.makeText(context, displayText, Toast.LENGTH_SHORT);
            } else {

                sDialog.setText(displayText);
            }
            sDialog.setDuration((shortDuration) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);

            // the duration is always forced to long
            sDialog.setDuration(Toast.LENGTH_LONG);
            sDialog.show();

        } catch (InflateException e) {
            if (Log.sLogLevel >= Log.ERROR) {
                Log.e(TAG, "Error showing toast", e);
            }
        }
    }

    /**
     * Convenience method for showing a Toast message
     * @param context           Context to display the Toast message in
     * @param displayTextResID  Resource string ID to display in the Toast message
     * @param shortDuration     Decided if the toast shall be short or long
     */
    protected final static void showToast(Context context, int displayTextResID,
                                          boolean shortDuration) {

        // -1 stands for the default loading string; any other value must be a valid string
        // resource id.
        showToast(context,
                context.getString((displayTextResID == -1) ?
                        com.yahoo.mobile.client.android.libs.yapps.R.string.yapps_loading : displayTextResID),
                shortDuration);
    }

    /**
     * Convenience method for canceling sDialog
     */
    protected final static void cancelToast() {
        // The shared Toast is kept after cancel, so the next showToast reuses it.
        if (sDialog != null)
            sDialog.cancel();
    }

    private boolean mIsVisible = false;

    public boolean isVisible() {
        return mIsVisible;
    }

    public ProgressBar getSpinner() {
        return (ProgressBar) findViewById(R.id.spinner);
    }

    public void showSpinner() {
        ProgressBar spinner = getSpinner();
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpinner() {
        ProgressBar spinner = getSpinner();
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
