/*
 * Binds cursor rows to gallery tiles through a view holder. newView inflates a tile and caches its
 * image and title views in the view's tag. bindView runs for every new or reused tile, reads the
 * "title" and "main_image_url" columns of the current row, and fills the cached views, parsing the
 * title as HTML and loading the image through NetworkCache into the Volley NetworkImageView.
 */
package com.garrobex.mobile.engadget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.network.NetworkCache;

/**
 * Top stories of the DL gallery: each row shows the article's main image with its title over it.
 */
public class DLAdapter extends CursorAdapter {

    public DLAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.dl_gallery_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.image = (NetworkImageView) view.findViewById(R.id.dl_item_image);
        holder.title = (TextView) view.findViewById(R.id.dl_item_title);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // getColumnIndexOrThrow throws when the cursor lacks the column, so the query must project
        // both "title" and "main_image_url". A null title shows as empty text.
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        holder.title.setText(title == null ? "" : Html.fromHtml(title));
        // The loading drawable is set on every bind and serves both while the image downloads and
        // when it fails.
        holder.image.setDefaultImageResId(R.drawable.egdt_loading_img);
        holder.image.setErrorImageResId(R.drawable.egdt_loading_img);
        NetworkCache.loadVolleyImage(context, holder.image,
                cursor.getString(cursor.getColumnIndexOrThrow("main_image_url")));
    }

    static class ViewHolder {
        NetworkImageView image;
        TextView title;
    }
}
