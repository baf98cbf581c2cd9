/*
 * Lists the articles the user marked as favourite, newest first, from a CursorLoader over the
 * article provider, with swipe-to-dismiss to unfavourite. The loader feeds FavoritesAdapter
 * through onLoadFinished. A swipe calls the adapter's remove, which clears the favourite flag in
 * the provider and swaps in a CursorWithDelete built from the old cursor and the removed position.
 * Taps open ArticleViewActivity at the tapped position with the favourites flag and log the
 * article guid.
 */
package com.garrobex.mobile.engadget.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentprovider.CursorWithDelete;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.network.NetworkCache;
import com.garrobex.mobile.engadget.utils.DateTimeUtil;
import com.garrobex.mobile.engadget.widget.SwipeDismissListViewTouchListener;

public class FavoritesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "Engadget - FavoritesListFragment";
    private FavoritesAdapter adapter;
    private ListView mListView;

    /**
     * Columns bound by FavoritesAdapter; readarticle drives the text colours, and guid is the
     * value logged on click and on removal.
     */
    private static final String[] projection = { "_id", "title",
            "byline", "featured", "category",
            "published_unix", "guid", "tags",
            "body", "savedarticle", "readarticle",
            "main_image_url" };

    public static FavoritesListFragment newInstance() {
        FavoritesListFragment frag = new FavoritesListFragment();

        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites_list, null);

        ListView listView = (ListView) v.findViewById(android.R.id.list);

        // The empty view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(v.findViewById(R.id.emptyFavoritesView));

        // ADD FOOTER
        View footer = inflater.inflate(R.layout.footer_swipe_to_remove, null);
        // The footer adds one row after the last article, so its position equals the adapter
        // count; onListItemClick and remove both skip that position.
        listView.addFooterView(footer);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, "Entering onAttach - " + getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "Entering onActivityCreated - " + getClass().getSimpleName());
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        mListView = getListView();
        // A fully transparent cache colour hint.
        mListView.setCacheColorHint(0x00000000);
        // The adapter starts without a cursor and must exist before the loader is started below,
        // because onLoadFinished swaps cursors into it.
        adapter = new FavoritesAdapter(FavoritesListFragment.this.getActivity(), null, 0);
        mListView.setAdapter(adapter);

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView,
                new SwipeDismissListViewTouchListener.OnDismissCallback() {
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive highest first, so removing one row does not shift the
                        // positions of rows still waiting to be removed.
                        for (int position : reverseSortedPositions) {
                            adapter.remove(position);
                        }

                    }
                });
        mListView.setOnTouchListener(touchListener);
        mListView.setOnScrollListener(touchListener.makeScrollListener());

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A tap on the footer gives a position equal to the count and is ignored.
        if (position < adapter.getCount()) {

            Intent intent = new Intent(getActivity(), ArticleViewActivity.class);
            intent.putExtra("EXTRA_SELECTED_INDEX", position);
            intent.putExtra("EXTRA_FAVORITES", true);

            FavoritesListFragment.this.getActivity().startActivity(intent);

            Cursor c = (Cursor) adapter.getItem(position);
            String url = c.getString(c.getColumnIndexOrThrow("guid"));
            MetricHelper.trackEvent("EVENT: FavoriteArticleClicked", url);
        }
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "Enter onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "Enter onDestroy");
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri baseUri = ArticleTableColumns.CONTENT_URI;
        // Matches rows whose favouritearticle equals "1"; remove clears that flag, which takes a
        // row out of this query.
        String[] selectionArgs = { "1" };

        return new CursorLoader(FavoritesListFragment.this.getActivity(), baseUri, projection, "favouritearticle = ?",
                selectionArgs, "published_unix DESC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    /**
     * Holds the child views looked up once in newView and stored as the row's tag, so bindView can
     * reuse them without searching the layout again.
     */
    static class ViewHolder {
        public ImageLoader.ImageContainer imageContainer;
        public NetworkImageView thumb;
        public TextView title;
        public TextView author;
        public TextView time;

    }

    class FavoritesAdapter extends CursorAdapter {

        private static final String TAG = "Engadget - FavoritesAdapter";

        public FavoritesAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context ctx, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // A row without a holder, or a null cursor, is only logged and left unbound.
            if (holder != null && cursor != null) {
                // readarticle equal to 1 marks the article read: the title, byline and time then
                // all use the read colour, otherwise the title gets the title colour and byline
                // and time the light colour.
                final boolean isRead = (cursor.getInt(cursor.getColumnIndexOrThrow("readarticle")) == 1) ? true
                        : false;
                int textTitleColor = FavoritesListFragment.this.getResources().getColor(
                        isRead ? R.color.card_text_read : R.color.card_title_text);
                int textBylineColor = FavoritesListFragment.this.getResources().getColor(
                        !isRead ? R.color.card_light_text : R.color.card_text_read);

                String imageurl = cursor.getString(cursor.getColumnIndexOrThrow("main_image_url"));
                if (holder.thumb != null) {
                    NetworkCache.loadVolleyImage(ctx, holder.thumb, imageurl);
                }
                if (holder.title != null) {
                    String titleText = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    // A null title shows empty text; otherwise HTML in the title is rendered as
                    // styled text.
                    holder.title.setText((titleText == null) ? "" : Html.fromHtml(titleText));
                    holder.title.setTextColor(textTitleColor);
                }
                if (holder.author != null) {
                    holder.author.setText(cursor.getString(cursor.getColumnIndexOrThrow("byline")));
                    holder.author.setTextColor(textBylineColor);
                }

                if (holder.time != null) {
                    // published_unix is formatted relative to the current time.
                    holder.time.setText(DateTimeUtil.getRelativeTimeShortFormatString(
                            ctx,
                            cursor.getLong(cursor.getColumnIndexOrThrow("published_unix")),
                            System.currentTimeMillis()));
                    holder.time.setTextColor(textBylineColor);
                }
            }
            else {
                Logger.e(TAG, "LIST is NULL");
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // mContext is the context CursorAdapter keeps from its constructor.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View convertView = inflater.inflate(R.layout.article_list_item, null);

            // INITIALIZE VIEW HOLDER
            ViewHolder holder = new ViewHolder();

            holder.thumb = (NetworkImageView) convertView.findViewById(R.id.item_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.author = (TextView) convertView.findViewById(R.id.item_author);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            convertView.setTag(holder);

            return convertView;

        }

        @Override
        public int getCount() {
            // Zero before the first load and after a reset, when no cursor is set.
            return (getCursor() == null) ? 0 : getCursor().getCount();
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            return super.swapCursor(newCursor);
        }

        @Override
        public Cursor getCursor() {
            return super.getCursor();
        }

        /**
         * Unfavourites the row at position: the provider row with its _id gets favouritearticle
         * false and its guid is logged, then the current cursor and the position are wrapped in a
         * CursorWithDelete that becomes the adapter's cursor. Positions at or past the count, such
         * as the footer, do nothing.
         */
        public void remove(int position) {
            if (position < adapter.getCount()) {
                Cursor c = getCursor();
                if (c != null && c.moveToPosition(position)) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    String url = c.getString(c.getColumnIndexOrThrow("guid"));

                    // The _id is passed as a string selection argument.
                    String[] whereArgs = { id + "" };

                    ContentValues values = new ContentValues();
                    values.put("favouritearticle", false);

                    FavoritesListFragment.this.getActivity().getContentResolver()
                            .update(ArticleTableColumns.CONTENT_URI, values, "_id = ?", whereArgs);

                    MetricHelper.trackEvent("EVENT: FavoriteArticleUnfavorited", url);
                }

                // This step runs for any in-range position, after the provider update when the row
                // could be read.
                CursorWithDelete newCursor = new CursorWithDelete(c, position);
                swapCursor(newCursor);
            }
        }
    }
}
