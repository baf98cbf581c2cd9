package com.garrobex.mobile.engadget.searchengine;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrobex.mobile.engadget.utils.ImageLoader;

/**
 * Tablet counterpart of DownloadImg; it loads one image for the view from the first URL argument.
 */
class DownloadTabletImg extends AsyncTask<String, Void, Bitmap> {

	private ImageView iv = null;
	SearchArticleTablet mainContext;

	// O/P: Void ( Not used)
	// I/P: Imageview passed by the main activity

	DownloadTabletImg(SearchArticleTablet context, ImageView imgView) {
		iv = imgView;
		mainContext = context;
	}

	@Override
	protected Bitmap doInBackground(String... imgUrl) {
		// Starts downloading here
		Bitmap bm = new ImageLoader().loadThis(imgUrl[0]);
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// After downloading gets finished (Runs in UI thread)

		if (bm != null && iv != null) {
			// ( As no image will be set if NULL, so it will display the default
			// image

			if (iv != null) {
				iv.setImageBitmap(bm);
				// Resource 0 clears the background, so only the downloaded bitmap shows.
				iv.setBackgroundResource(0);
			} else {
				mainContext.cancelTask();
			}
		}
		// This runs on the UI thread after every result, including a null bitmap or a null view.
		mainContext.loadThisImage();
	}
}
