/*
 * Runs a screensaver that shows a cross-fading slide show of items, each a cropped network image
 * with a title band along the bottom, plus an optional corner icon and a message for when there is
 * nothing to show. The view tree is built lazily by getContentRoot, which both onAttachedToWindow
 * and onLoadDayDreamObjectsComplete call, so whichever runs first creates the flipper and message
 * view the other one needs. Each completed load replaces all slides, and auto-flipping runs only
 * with two or more slides. Flipping is also started and stopped with the dream's own start and
 * stop.
 */
package com.garrobex.mobile.core.daydream;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.service.dreams.DreamService;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garrobex.mobile.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Base daydream: an interactive, full-screen slide show of {@link DaydreamObject}s. Subclasses start
 * loading their items in {@link #onDreamingStarted()} and hand them to
 * {@link #onLoadDayDreamObjectsComplete(List, Exception)}; each item view carries its object as tag
 * and reacts with {@link #getClickListener()}.
 */
public abstract class AolDaydream extends DreamService {

    /**
     * Time each story stays on screen.
     */
    protected static final int FLIP_INTERVAL_MS = 8000;

    /**
     * Null until the first getContentRoot call, which also sets mFlipper and mMessage in the same
     * pass, so those two are non-null whenever this is.
     */
    private FrameLayout mRoot;
    private ViewFlipper mFlipper;
    private TextView mMessage;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Interactive so that taps reach the item click listeners instead of waking the device out
        // of the dream.
        setInteractive(true);
        setFullscreen(true);
        // Reuses the tree if items finished loading before the window was attached.
        setContentView(getContentRoot());
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        // With zero or one slide there is nothing to flip to; the null check covers a start before
        // the tree exists.
        if (mFlipper != null && mFlipper.getChildCount() > 1) {
            mFlipper.startFlipping();
        }
    }

    @Override
    public void onDreamingStopped() {
        // Stops the flip timer before the dream goes away.
        if (mFlipper != null) {
            mFlipper.stopFlipping();
        }
        super.onDreamingStopped();
    }

    /**
     * Listener set on every item view; the view's tag is its {@link DaydreamObject}.
     */
    public View.OnClickListener getClickListener() {
        return null;
    }

    /**
     * Drawable shown in the corner of the dream, 0 for none.
     */
    public int getDaydreamIcon() {
        return 0;
    }

    /**
     * Shows the loaded items, or a message when there are none.
     */
    public void onLoadDayDreamObjectsComplete(List<DaydreamObject> objects, Exception e) {
        // Called only for its side effect: it makes sure mFlipper and mMessage exist even when
        // loading completes before the window is attached.
        getContentRoot();
        // Stopping and clearing first makes a repeated call replace the slides instead of
        // appending to them; the exception is not read, only the list decides what is shown.
        mFlipper.stopFlipping();
        mFlipper.removeAllViews();
        if (objects == null || objects.isEmpty()) {
            mMessage.setVisibility(View.VISIBLE);
            return;
        }
        mMessage.setVisibility(View.GONE);
        // Fetched once and shared by every slide; the base returns null.
        View.OnClickListener listener = getClickListener();
        for (DaydreamObject object : objects) {
            View item = newItemView(object);
            item.setTag(object);
            item.setOnClickListener(listener);
            mFlipper.addView(item);
        }
        // For example, three objects flip every 8000 ms, while a single object stays on screen
        // without flipping.
        if (objects.size() > 1) {
            mFlipper.startFlipping();
        }
    }

    /**
     * The dream's view tree, built on first use.
     */
    protected ViewGroup getContentRoot() {
        if (mRoot == null) {
            mRoot = new FrameLayout(this);
            mRoot.setBackgroundColor(Color.BLACK);

            mFlipper = new ViewFlipper(this);
            mFlipper.setFlipInterval(FLIP_INTERVAL_MS);
            mFlipper.setInAnimation(this, android.R.anim.fade_in);
            mFlipper.setOutAnimation(this, android.R.anim.fade_out);
            mRoot.addView(mFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            mMessage = new TextView(this);
            mMessage.setTextColor(Color.WHITE);
            mMessage.setGravity(Gravity.CENTER);
            mMessage.setVisibility(View.GONE);
            // Looked up by name at run time, so the base still works in an app without that
            // string; an id of 0 means it is absent and the message stays blank.
            int messageId = getResources().getIdentifier("daydream_error_message", "string", getPackageName());
            if (messageId != 0) {
                mMessage.setText(messageId);
            }
            mRoot.addView(mMessage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // A subclass that returns 0 gets no corner logo.
            int icon = getDaydreamIcon();
            if (icon != 0) {
                ImageView logo = new ImageView(this);
                logo.setImageResource(icon);
                int margin = dp(16);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                lp.setMargins(margin, margin, margin, margin);
                mRoot.addView(logo, lp);
            }
        }
        return mRoot;
    }

    /**
     * Builds one slide: the image fills it, the title sits at the bottom, and the image arrives
     * later through the loader's main-thread callback.
     */
    private View newItemView(DaydreamObject object) {
        FrameLayout item = new FrameLayout(this);

        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(this);
        title.setText(object.getDaydreamTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(28);
        // ARGB translucent black behind the title so the text stays readable over any image.
        title.setBackgroundColor(0x99000000);
        title.setMaxLines(3);
        title.setEllipsize(TextUtils.TruncateAt.END);
        int padding = dp(24);
        title.setPadding(padding, padding, padding, padding);
        item.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Height is passed before width to match getDaydreamImageUrl(height, width); a failed load
        // leaves the image view empty.
        ImageLoader.load(object.getDaydreamImageUrl(metrics.heightPixels, metrics.widthPixels), new ImageLoader.Listener() {
            @Override
            public void onResult(String url, Bitmap bitmap) {
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        });
        return item;
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 24 dp at density 1.33 is
        // 31.92 + 0.5 = 32.42, giving 32 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
