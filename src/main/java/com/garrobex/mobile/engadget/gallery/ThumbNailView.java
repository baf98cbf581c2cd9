/*
 * Shows the shared thumbnail list in a grid of square cells and finishes with RESULT_OK when one
 * is tapped. The list is not copied: thumbUrls refers to the DataStore list itself, and the
 * adapter reads its size and items from that list.
 */
package com.garrobex.mobile.engadget.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import java.util.LinkedList;

/**
 * Thumbnails of the open gallery. GalleryView puts the thumbnail URLs in DataStore.imageList and
 * starts this screen for result with extra "galleryTitle"; tapping a thumbnail returns its
 * position as int extra "imageIndex".
 */
public class ThumbNailView extends EngadgetActivity {

	protected LinkedList<String> thumbUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumbnail_view);

		thumbUrls = ((Engadget) getApplication()).dataStoreObj.imageList;
		// With no list in DataStore the grid is simply empty.
		if (thumbUrls == null) {
			thumbUrls = new LinkedList<String>();
		}

		TextView title = (TextView) findViewById(R.id.thumbTitle);
		Bundle extras = getIntent().getExtras();
		// Without extras the title keeps its layout text.
		if (extras != null) {
			title.setText(extras.getString("galleryTitle"));
		}

		GridView grid = (GridView) findViewById(R.id.thumbGrid);
		grid.setAdapter(new ThumbAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent data = new Intent();
				// The position indexes thumbUrls, the same list the caller filled, so it maps back
				// to that image order.
				data.putExtra("imageIndex", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private class ThumbAdapter extends BaseAdapter {
		/**
		 * Side length of every cell, converted from 75 dp once per adapter.
		 */
		private final int size = UtilityMethods.dipsToPixels(ThumbNailView.this, 75);

		public int getCount() {
			return thumbUrls.size();
		}

		public Object getItem(int position) {
			return thumbUrls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call, so each listener captures its own view and
			// URL. The equality check drops results for any other request.
			final ImageView thumb = new ImageView(ThumbNailView.this);
			thumb.setLayoutParams(new AbsListView.LayoutParams(size, size));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setBackgroundResource(R.drawable.article_thumb);
			final String url = thumbUrls.get(position);
			ImageLoader.load(url, new ImageLoader.Listener() {
				public void onResult(String requestUrl, Bitmap image) {
					if (url.equals(requestUrl)) {
						thumb.setImageBitmap(image);
					}
				}
			});
			return thumb;
		}
	}
}
