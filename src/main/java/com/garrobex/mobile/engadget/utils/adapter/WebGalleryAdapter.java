/*
 * Supplies a Gallery with one ImageView per URL in the list. Each view fills its gallery cell,
 * fits its bitmap inside, and shows a thumbnail background until the loader's callback delivers
 * the bitmap.
 */
package com.garrobex.mobile.engadget.utils.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;

import java.util.LinkedList;

/**
 * Gallery adapter for the phone screens: one full-size image per URL, loaded through the
 * ImageLoader over a placeholder.
 */
public class WebGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final LinkedList<String> imageUrls;

    public WebGalleryAdapter(Context context, LinkedList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    public int getCount() {
        // A null list counts as empty, so the gallery shows no cells.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is not reused, so each view has its
        // own load and its own callback.
        final ImageView item = new ImageView(context);
        item.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setBackgroundResource(R.drawable.article_thumb);

        final String imageUrl = imageUrls.get(position);
        ImageLoader.load(imageUrl, new ImageLoader.Listener() {
            public void onResult(String url, Bitmap bitmap) {
                // Only a result for this view's own URL is applied; the placeholder background is
                // then cleared so it no longer shows behind the bitmap.
                if (imageUrl.equals(url)) {
                    item.setBackgroundResource(0);
                    item.setImageBitmap(bitmap);
                }
            }
        });
        return item;
    }
}
