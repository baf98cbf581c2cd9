/*
 * Loads the gallery hub feed for the channel at DataStore.currentFeedIndex on a background task
 * and shows its galleries in a grid. It reloads when that index has changed on return to the
 * screen or after the header's animation. The task passes the parsed map back through
 * updateContent. That method stores the list on the activity and in DataStore before building the
 * adapter, and taps read that same list. feedIndex holds the channel of the last load request.
 */
package com.garrobex.mobile.engadget.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.header.HeaderBar;
import com.garrobex.mobile.engadget.interfaces.ActivityInterface;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.parser.FeedParser;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.FeedData;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.List;

/**
 * The phone "Galleries" tab of Tabs3: the gallery hub of the current channel as a grid of
 * thumbnails with titles. A tap opens that gallery in GalleryView.
 */
public class GalleryGrid extends EngadgetActivity implements ActivityInterface {

	private Engadget appObj;
	private DataStore dataStoreObj;
	private HeaderBar headerHoldr;
	private GridView gridView;
	private TextView errorText;
	private int feedIndex;
	private List<HashMap<String, String>> galleryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_grid);
		MetricsAgent.pageview(Consts.FLURRY_GALLERY_GRID_VIEW);

		appObj = (Engadget) getApplication();
		dataStoreObj = appObj.dataStoreObj;
		feedIndex = dataStoreObj.currentFeedIndex;

		headerHoldr = (HeaderBar) findViewById(R.id.header_bar);
		headerHoldr.externalInit(this, this, appObj, dataStoreObj, false, true);
		headerHoldr.updateHeaders();
		headerHoldr.initHeaderView();

		errorText = (TextView) findViewById(R.id.gGridErrorText);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openGallery(position);
			}
		});
		loadGalleryFeed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the channel may have been switched on another tab
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			// Headers are refreshed here. updateFeed then records the new index and starts the
			// reload.
			headerHoldr.updateHeaders();
			updateFeed();
		}
	}

	public void callFromHeader(String option) {
		// The header signals the end of its animation with this string, and any other option is
		// ignored. option must not be null.
		if (option.equals("ANIMFINISHED")) {
			updateFeed();
		}
	}

	private void updateFeed() {
		// Matching indexes start no task. feedIndex is set before loading, so a repeat call for
		// the same channel does nothing.
		if (feedIndex != dataStoreObj.currentFeedIndex) {
			feedIndex = dataStoreObj.currentFeedIndex;
			loadGalleryFeed();
		}
	}

	private void loadGalleryFeed() {
		// Network availability becomes the parser's refresh flag. The URL is picked from
		// FeedData.galleryFeed by channel index, which must be in range.
		new LoadGalleryGridTask(this, appObj.isNetworkAvailable())
				.execute(FeedData.galleryFeed[dataStoreObj.currentFeedIndex]);
	}

	@SuppressWarnings("unchecked")
	void updateContent(HashMap<String, Object> result, int errCode) {
		// Either an error code above 0 or a null map counts as failure. The toast text depends on
		// whether the network is up, and the grid keeps what it showed before.
		if (errCode > 0 || result == null) {
			String msg = appObj.isNetworkAvailable() ? "Galleries are temporarily unavailable."
					: Engadget.NETWORK_UNAVAILABLE;
			Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The cast is unchecked. "images" must be a non-null list of string maps with the thumb,
		// title and galleryid keys read below.
		galleryList = (List<HashMap<String, String>>) result.get("images");
		dataStoreObj.galleryList = galleryList;
		// An empty list shows the error text over an empty grid; otherwise the text is hidden.
		errorText.setVisibility(galleryList.isEmpty() ? View.VISIBLE : View.GONE);
		gridView.setAdapter(new GalleryGridAdapter());
	}

	private void openGallery(int position) {
		MetricsAgent.pageview(Consts.FLURRY_GALLERY_VIEW);
		Intent viewGallery = new Intent(this, GalleryView.class);
		// The extra carries the gallery's "galleryid" string, not the grid position. The position
		// only indexes the list the adapter shows.
		viewGallery.putExtra("galleryIndex", galleryList.get(position).get("galleryid"));
		viewGallery.putExtra("firstTimer", true);
		startActivity(viewGallery);
	}

	private class GalleryGridAdapter extends BaseAdapter {
		public int getCount() {
			return galleryList.size();
		}

		public Object getItem(int position) {
			return galleryList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			final GViewHolder holder;
			if (cell == null) {
				cell = LayoutInflater.from(GalleryGrid.this).inflate(R.layout.gallery_tablet_grid_element,
						parent, false);
				holder = new GViewHolder();
				holder.logo = (ImageView) cell.findViewById(R.id.gallery_thumb);
				holder.title = (TextView) cell.findViewById(R.id.gallery_title_text);
				cell.setTag(holder);
			} else {
				holder = (GViewHolder) cell.getTag();
			}
			HashMap<String, String> item = galleryList.get(position);
			final String thumb = item.get("thumb");
			holder.title.setText(item.get("title"));
			// A recycled cell still shows its old picture, so the picture is cleared and the view
			// is tagged with the URL it now waits for. A late result for an earlier URL then fails
			// the tag check in the listener.
			holder.logo.setImageBitmap(null);
			holder.logo.setTag(thumb);
			ImageLoader.load(thumb, new ImageLoader.Listener() {
				public void onResult(String requestUrl, Bitmap image) {
					if (requestUrl.equals(holder.logo.getTag())) {
						holder.logo.setImageBitmap(image);
					}
				}
			});
			return cell;
		}
	}

	private static class LoadGalleryGridTask extends AsyncTask<String, Void, HashMap<String, Object>> {
		/**
		 * The task holds the activity until it ends. errCode is written in doInBackground and read
		 * in onPostExecute, which AsyncTask runs afterwards on the UI thread.
		 */
		private final GalleryGrid activity;
		private final boolean refresh;
		private int errCode;

		LoadGalleryGridTask(GalleryGrid activity, boolean refresh) {
			this.activity = activity;
			this.refresh = refresh;
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... url) {
			FeedParser parser = new EngadgetFeedParser(url[0], activity.appObj, activity, refresh);
			HashMap<String, Object> result = parser.parseGalleryGrid();
			// The parser's code is read only on failure; on success errCode stays 0.
			if (result == null)
				errCode = parser.getErrorCode();
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// A finishing activity gets no update, so no toast is shown and no adapter is set on a
			// closing screen.
			if (!activity.isFinishing())
				activity.updateContent(result, errCode);
		}
	}
}
