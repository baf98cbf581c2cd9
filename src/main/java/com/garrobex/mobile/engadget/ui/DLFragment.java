/*
 * Shows featured articles for an edition in a horizontal TwoWayView gallery fed by a CursorLoader
 * over the article provider. onActivityCreated builds the adapter and starts the loader with the
 * home edition; startDLLoader later restarts it for another edition, and onLoadFinished and
 * onLoaderReset swap cursors into the adapter. Item clicks open ArticleViewActivity at the clicked
 * position and log the article guid, and scrolling logs a metrics event each time the gallery
 * moves past more than a screenful of items.
 */
package com.garrobex.mobile.engadget.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapter.DLAdapter;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.ui.navigation.EditionsUtil;
import com.garrobex.mobile.engadget.widget.TwoWayView;

public class DLFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        TwoWayView.OnScrollListener {

    private static final String TAG = "Engadget - GalleryFragment";
    private DLAdapter mAdapter;
    private TwoWayView mFeaturedGallery;
    /**
     * Milliseconds; the 6 second default is replaced in setUpFeaturedGallery by a resource given
     * in seconds.
     */
    private int mFeaturedGalleryScrollInterval = 6 * 1000;

    /**
     * Columns handed to the adapter; the query also filters on sids, which a selection can use
     * without it being projected.
     */
    private static String[] PROJECTION_ARTICLES = new String[] { "_id", "title",
            "byline", "featured", "category",
            "published_unix", "url", "postid",
            "blogid", "guid", "tags",
            "body", "favouritearticle", "related",
            "comment_count", "main_image_url" };

    private static int LOADER_ID_DL = 1;

    public static DLFragment newInstance() {
        return new DLFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mFeaturedGallery is assigned here, so setUpFeaturedGallery has to run after this method,
        // which onActivityCreated ensures.
        View v = inflater.inflate(R.layout.fragment_gallery, null);

        // FEATURED GALLERY
        mFeaturedGallery = (TwoWayView) v.findViewById(R.id.featured_gallery);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpFeaturedGallery();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, "Enter onDestroyView");
        super.onDestroyView();
    }

    public void startDLLoader(int editionType) {
        Bundle dlBundle = new Bundle();
        dlBundle.putInt("editionType", editionType);
        // restartLoader discards the current query and runs a new one with the new edition,
        // whereas initLoader would keep an existing loader and its old arguments.
        getLoaderManager().restartLoader(LOADER_ID_DL, dlBundle, this);
    }

    /**
     * First visible position at the last reported scroll event, compared against in onScroll.
     */
    private int currScroll = 0;

    @SuppressLint("NewApi")
    private void setUpFeaturedGallery() {

        // The adapter starts with no cursor; rows arrive through onLoadFinished.
        mAdapter = new DLAdapter(getActivity(), null, 0);
        mFeaturedGallery.setAdapter(mAdapter);
        mFeaturedGallery.setOnItemClickListener(this);
        mFeaturedGallery.setOnScrollListener(this);
        // A resource value of 5, for example, gives 5000 ms.
        mFeaturedGalleryScrollInterval = getActivity().getResources().getInteger(R.integer.gallery_scroll_seconds_interval) * 1000;

        Bundle dlBundle = new Bundle();
        dlBundle.putInt("editionType", EditionsUtil.getHomeEditionId());
        // initLoader reconnects to an existing loader with this id and ignores the new bundle, so
        // a recreated view keeps whatever edition startDLLoader last chose.
        getLoaderManager().initLoader(LOADER_ID_DL, dlBundle, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ArticleViewActivity.class);
        // The viewer gets only this gallery position and the EXTRA_DL flag, not an article id.
        intent.putExtra("EXTRA_SELECTED_INDEX", position);
        intent.putExtra("EXTRA_DL", true);
        getActivity().startActivity(intent);

        // The cursor returned by getItem is read for the row's guid, which is the value logged
        // with the click.
        Cursor c = (Cursor) mAdapter.getItem(position);
        String url = c.getString(c.getColumnIndexOrThrow("guid"));
        MetricHelper.trackEvent("EVENT: ClickTopStory", url);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader result = null;
        if (id == LOADER_ID_DL) {

            Uri baseUri = ArticleTableColumns.CONTENT_URI;
            // Defaults to -1 when the bundle has no edition.
            int editionType = args.getInt("editionType", -1);
            String[] selectionArgs = null;
            // Edition 1 selects the UK feed sid; 0 and any other value, including -1, use the US
            // sid. The sid is wrapped in % so LIKE finds it anywhere inside the sids column.
            if (editionType == 1) {
                selectionArgs = new String[] { "0", "%" + getResources().getString(R.string.feed_uk_sid) + "%" };

            } else if (editionType == 0) {
                selectionArgs = new String[] { "0", "%" + getResources().getString(R.string.feed_us_sid) + "%" };

            } else {
                selectionArgs = new String[] { "0", "%" + getResources().getString(R.string.feed_us_sid) + "%" };

            }
            // Keeps rows whose featured value is not "0" and whose sids contain the edition sid,
            // ordered by featured ascending.
            result = new CursorLoader(getActivity(), baseUri, PROJECTION_ARTICLES, "featured <> ? AND sids LIKE ?",
                    selectionArgs, "featured");
        }

        // Null for any loader id other than LOADER_ID_DL.
        return result;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_DL) {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_ID_DL) {
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void onScrollStateChanged(TwoWayView view, int scrollState) {

    }

    @Override
    public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reports only when the first visible item has moved further than one screenful from the
        // last reported position: with currScroll 0 and 3 items visible, first visible 3 does
        // nothing, while 4 logs the event and sets currScroll to 4.
        if (Math.abs(currScroll - firstVisibleItem) > visibleItemCount) {
            currScroll = firstVisibleItem;
            MetricHelper.trackEvent("EVENT: ScrollTopStories");
        }

    }
}
