/*
 * Rows are read from the article provider in onDataSetChanged into a local list and then swapped
 * into mItems under its lock. getCount, getViewAt and getItemId all read that same snapshot under
 * the same lock, and onDestroy empties it. Each page is built from one snapshot item: text is set
 * directly, the image is loaded synchronously and narrowed to at most 240 px, and a fill-in intent
 * carries the guid. An empty query result sends WidgetProvider a WIDGET_ERROR broadcast with this
 * widget's id.
 */
package com.garrobex.mobile.engadget.appwidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.garrobex.mobile.core.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest articles of the provider, one flipper page each: image, title and time. A tap sends
 * the article's guid to {@link WidgetProvider} under {@link #EXTRA_ARTICLE_LINK}. When there is
 * nothing to show, the widget is told to show its error.
 */
@TargetApi(11)
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public static final String EXTRA_ARTICLE_LINK = "com.garrobex.mobile.engadget.appwidget.EXTRA_ARTICLE_LINK";

    /**
     * Appended to the sort order as " LIMIT 20", so the query returns at most 20 rows.
     */
    private static final int MAX_ARTICLES = 20;
    private static final int IMAGE_WIDTH_PX = 240;
    /**
     * The column order fixes the indices 0 to 4 read in onDataSetChanged, so reordering it means
     * changing those getters too.
     */
    private static final String[] PROJECTION = new String[] { ArticleTableColumns._ID, ArticleTableColumns.TITLE,
            ArticleTableColumns.GUID, ArticleTableColumns.PUBLISHED_UNIX, ArticleTableColumns.MAIN_IMAGE_URL };

    private final Context mContext;
    private final int mAppWidgetId;
    /**
     * Used from several binder calls; every access synchronizes on the list itself.
     */
    private final List<Item> mItems = new ArrayList<Item>();

    private static class Item {
        long id;
        String title;
        String guid;
        long published;
        String imageUrl;
    }

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // INVALID_APPWIDGET_ID is used when the intent has no id, and that value then goes out
        // with any error broadcast.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Rows are gathered here first so the lock is held only for the swap, not during the
        // query.
        List<Item> items = new ArrayList<Item>();
        // The caller is the launcher; the provider is not exported, so query as this app.
        final long token = Binder.clearCallingIdentity();
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(ArticleTableColumns.CONTENT_URI, PROJECTION, null, null,
                    ArticleTableColumns.DEFAULT_ORDER + " LIMIT " + MAX_ARTICLES);
            // A null cursor adds no rows, which leads to the error broadcast below.
            while (c != null && c.moveToNext()) {
                Item item = new Item();
                item.id = c.getLong(0);
                item.title = c.getString(1);
                item.guid = c.getString(2);
                item.published = c.getLong(3);
                item.imageUrl = c.getString(4);
                items.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // Done in finally so the caller's identity comes back even when the query throws.
            Binder.restoreCallingIdentity(token);
        }
        synchronized (mItems) {
            mItems.clear();
            mItems.addAll(items);
        }
        // An empty list means no pages, so the provider is asked to show its error view for this
        // widget instead.
        if (items.isEmpty()) {
            Intent error = new Intent(mContext, WidgetProvider.class);
            error.setAction(WidgetProvider.WIDGET_ERROR);
            error.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            mContext.sendBroadcast(error);
        }
    }

    @Override
    public void onDestroy() {
        synchronized (mItems) {
            mItems.clear();
        }
    }

    @Override
    public int getCount() {
        synchronized (mItems) {
            return mItems.size();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Item item;
        synchronized (mItems) {
            // Guards against a position past the current snapshot, for example after onDestroy
            // cleared it or a refresh shrank it.
            if (position < 0 || position >= mItems.size()) {
                return null;
            }
            // Only the lookup is locked, so the slow image load below does not block getCount or a
            // refresh.
            item = mItems.get(position);
        }
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
        rv.setTextViewText(R.id.widget_item_title, item.title);
        rv.setTextViewText(R.id.widget_item_time,
                DateTimeUtil.getRelativeTimeShortFormatString(mContext, item.published, System.currentTimeMillis()));

        // Runs on the widget's binder thread, so the image can be fetched here.
        Bitmap image = ImageLoader.loadNow(item.imageUrl);
        // When no bitmap loads, the image view keeps whatever the layout defines.
        if (image != null) {
            if (image.getWidth() > IMAGE_WIDTH_PX) {
                // Example: 480x270 gives 270*240/480 = 135, so 240x135; a 1000x3 image gives 0,
                // raised to 1 so createScaledBitmap gets a valid height.
                int height = Math.max(1, image.getHeight() * IMAGE_WIDTH_PX / image.getWidth());
                image = Bitmap.createScaledBitmap(image, IMAGE_WIDTH_PX, height, true);
            }
            rv.setImageViewBitmap(R.id.widget_item_image, image);
        }

        Intent fillIn = new Intent();
        // Merged by the platform into the click template set on the collection view, adding this
        // article's guid.
        fillIn.putExtra(EXTRA_ARTICLE_LINK, item.guid);
        rv.setOnClickFillInIntent(R.id.widget_item, fillIn);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        synchronized (mItems) {
            // Past the end, the position itself serves as the id.
            return position < mItems.size() ? mItems.get(position).id : position;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the provider's _ID values, so they stay with an article across refreshes.
        return true;
    }
}
