/*
 * Supplies the tiles for a horizontal gallery of featured images. Each tile shows an image loaded
 * asynchronously by URL, with the matching article's title laid over its bottom edge. imageUrls
 * and featuredArticles are parallel lists: getCount follows imageUrls, while getView reads
 * featuredArticles at the same position. The article list must therefore be at least as long as
 * the URL list. Tile sizes are converted from dips to pixels once when the adapter is built, and
 * getView builds a fresh tile on every call before calling the onGetView hook.
 */
package com.garrobex.mobile.engadget.utils.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.util.List;

/**
 * A generic Gallery Adapter that uses an ImageLoader to work with drawables
 */
public class WebGalleryTabletAdapter extends BaseAdapter {
    /**
     * The tile size is given in dips and converted to pixels once in initialize. The caption width reuses
     * the converted width.
     */
    public static final int FEATURED_IMAGE_GALLERY_WIDTH = 317;
    public static final int FEATURED_IMAGE_GALLERY_HEIGHT = 181;

    private List<String> imageUrls;
    private Drawable progressDrawable;
    private Context context;
    /**
     * Despite their names, mWidthInDips and mHeightInDips hold the pixel values returned by
     * dipsToPixels.
     */
    private int mWidthInDips;
    private int mHeightInDips;
    private List<Article> featuredArticles;

    /**
     * This constructor leaves both lists null, so setImageUrls must be called before getCount or
     * getView is used.
     */
    public WebGalleryTabletAdapter(Context context) {
        initialize(context, null, null, null);
    }

    public WebGalleryTabletAdapter(Context context, List<String> imageUrls, List<Article> featuredArticles) {
        initialize(context, imageUrls, featuredArticles, null);
    }

    public WebGalleryTabletAdapter(Context context, List<String> imageUrls, List<Article> featuredArticles, int progressDrawableResId) {
        initialize(context, imageUrls, featuredArticles, context.getResources().getDrawable(progressDrawableResId));
    }


    /**
     * Every constructor ends here. The lists are stored as given, and null is accepted at this
     * point.
     */
    private void initialize(Context context, List<String> imageUrls, List<Article> featuredArticles, Drawable progressDrawable) {
        this.imageUrls = imageUrls;
        this.context = context;
        this.progressDrawable = progressDrawable;
        this.featuredArticles = featuredArticles;

        mWidthInDips = UtilityMethods.dipsToPixels(context, FEATURED_IMAGE_GALLERY_WIDTH);
        mHeightInDips = UtilityMethods.dipsToPixels(context, FEATURED_IMAGE_GALLERY_HEIGHT);
    }

    public int getCount() {
        return imageUrls.size();
    }

    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    /**
     * The position doubles as the id, so ids change if the lists are reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * This replaces only the URL list. The caller must keep the article list matching in length
     * and order, and must call notifyDataSetChanged for a gallery already on screen.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public List<String> getImageUrls() {
        return this.imageUrls;
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
    }

    public Drawable getProgressDrawable() {
        return this.progressDrawable;
    }

    /**
     * convertView is never reused; a new frame is built on each call, so nothing from a recycled
     * tile carries over.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final String imageUrl = (String) getItem(position);
        FrameLayout parentLayout = new FrameLayout(context);
        parentLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));

        final ImageView item = new ImageView(context);
        item.setBackgroundResource(R.drawable.article_thumb);
        item.setMinimumHeight(mHeightInDips);
        item.setMaxHeight(mHeightInDips);
        item.setMinimumWidth(mWidthInDips);
        item.setMaxWidth(mWidthInDips);
        // The listener captures this call's URL and sets the bitmap only if the result is for that
        // URL, compared case-insensitively. A null or empty result URL is ignored.
        ImageLoader.Listener listener = new ImageLoader.Listener() {
            public void onResult(String url, Bitmap bitmap) {
                if (!StringUtil.isNullOrEmpty(url) && url.equalsIgnoreCase(imageUrl))
                    item.setImageBitmap(bitmap);
            }
        };

        // The load starts before the image view joins the frame. The listener keeps a reference to
        // the view, so a late result still lands in it.
        ImageLoader.load(imageUrl, listener);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        item.setLayoutParams(imageParams);
        parentLayout.addView(item);

        //featured desc view
        FrameLayout.LayoutParams featureDescParam = new FrameLayout.LayoutParams(mWidthInDips, UtilityMethods.dipsToPixels(context, 60));
        featureDescParam.gravity = Gravity.BOTTOM;
        TextView featuredDesc = new TextView(context);
        // 0xAA000000 is black with alpha 0xAA, which is 170 of 255 and about two-thirds opaque.
        featuredDesc.setBackgroundColor(0xAA000000);
        // This throws if featuredArticles has no entry at this position.
        String featuredArticleTitle = featuredArticles.get(position).getTruncTitle();
        // A null or empty truncated title becomes empty text, so the strip still shows as a dark
        // band.
        if (!StringUtil.isNullOrEmpty(featuredArticleTitle)) {
            featuredDesc.setText(featuredArticleTitle);
        } else {
            featuredDesc.setText("");
        }
        // The text size 16 is in sp, but the padding values are raw pixels, so the padding's
        // on-screen size varies with screen density.
        featuredDesc.setTextSize(16);
        featuredDesc.setMaxLines(2);
        featuredDesc.setEllipsize(TextUtils.TruncateAt.END);
        featuredDesc.setTextColor(Color.WHITE);
        featuredDesc.setPadding(22, 10, 22, 0);
        featuredDesc.setVisibility(View.VISIBLE);

        parentLayout.addView(featuredDesc, featureDescParam);

        // The hook receives the original convertView rather than the built frame, so an override
        // cannot reach the returned tile through its arguments.
        onGetView(position, convertView, parent);
        return (parentLayout);
    }

    /**
     * Hook called at the end of getView; subclasses may override it.
     */
    protected void onGetView(int position, View convertView, ViewGroup parent) {
    }
}
