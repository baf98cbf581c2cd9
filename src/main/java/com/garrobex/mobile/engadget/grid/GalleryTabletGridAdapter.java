package com.garrobex.mobile.engadget.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

/** Adapter class to handle data for the gallery grid view on tablet. 
	*/
public class GalleryTabletGridAdapter extends BaseAdapter {
	private Context 						mContext;
	private LayoutInflater 				mInflater;
	private List<HashMap<String,String>>	mGalleryList;
	
	private static String				PHOTOS = "Photos";
	private static String				PHOTO = "Photo";
	private int							 thumbWidth;
	private int							 thumbHeight;


	/** Constructor of the Adapter
		*/
	public GalleryTabletGridAdapter(Context c, List<HashMap<String,String>>galleryList) {
		mContext = c;
		mGalleryList = galleryList;
		mInflater = LayoutInflater.from(mContext);
		// Pixel sizes of the tablet thumbnail; they are written into the thumbnail URL in getView.
		thumbWidth = mContext.getResources().getDimensionPixelSize(R.dimen.galThumTabletWidth_pic);
		thumbHeight = mContext.getResources().getDimensionPixelSize(R.dimen.galThumTabletHeight_pic);
	}

	/** Get the total no. of galleries
		*/
	public int getCount() {
		 // A null list counts as empty, so the grid shows nothing instead of failing.
		 return mGalleryList != null ? mGalleryList.size() : 0;	
	}

	/** Get the particular item at the given position
		*/
	public Object getItem(int position) {
		 return mGalleryList != null ?  mGalleryList.get(position): null;
	}


	/** Get the id of the item.
		*/
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across list changes.
		return position;
	}

	/** Draw the view on the screen.
		* @param	position	Position of the item to be drawn
		* @param	convertView	Recycled view
		* @param parent Parent view 
		*/
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout	retval = null;
		ViewHolder		vh = null;
		HashMap<String,String>	galleryItem = null;
		
		if(mGalleryList != null && mGalleryList.size() > position) {
			galleryItem = mGalleryList.get(position);
			if (galleryItem != null) {
				Object thumb = galleryItem.get("thumb");
				
				String thumbURL = null;
				// For example, with a 150x100 px dimension, "a_75x75.jpg" becomes "a_150x100.jpg".
				// URLs without "_75x75." pass through unchanged.
				if (thumb != null)
					thumbURL = thumb.toString();
				// Request the thumbnail in the tablet thumb size instead of 75x75
				if (thumbURL != null)
					thumbURL = thumbURL.replace("_75x75.", "_"+thumbWidth+"x"+thumbHeight+".");
				
				if (convertView == null) {
					retval = (LinearLayout) mInflater.inflate(R.layout.gallery_tablet_grid_element, null);
					vh = new ViewHolder();
					vh.thumbImageView = (ImageView) retval.findViewById(R.id.gallery_thumb);
					vh.mPhotoNumTextView = (TextView)retval.findViewById(R.id.gallery_photo_text);
					vh.titleTextView = (TextView) retval.findViewById(R.id.gallery_title_text);
					// The holder keeps the URL it requested so its listener can drop results meant
					// for an earlier row.
					vh.thumbImageUrl = thumbURL;
				} else {
					retval = (LinearLayout) convertView;
					vh = (ViewHolder)retval.getTag();
					if (vh != null) vh.thumbImageUrl = thumbURL;
				}
				
				if (vh.titleTextView != null)
					vh.titleTextView.setText(galleryItem.get("title"));
				if (vh.mPhotoNumTextView != null) {
					String noOfPhotos = galleryItem.get("length");
					if(!StringUtil.isNullOrEmpty(noOfPhotos)) {
						// Only the exact string "1" is singular. When "length" is null or empty,
						// the text is cleared, so a recycled view does not keep its previous count.
						if(noOfPhotos.equals("1")) {
							vh.mPhotoNumTextView.setText(noOfPhotos + " "+PHOTO);
						}else{
							vh.mPhotoNumTextView.setText(noOfPhotos + " "+PHOTOS);
						}
					} else {
						vh.mPhotoNumTextView.setText("");
					}					
				}
				
				if (vh.thumbImageView != null) {
					// The placeholder is set before loading, so a recycled view does not show the
					// previous row's bitmap while the new one loads.
					vh.thumbImageView.setBackgroundResource(R.drawable.article_thumb);
					if(vh.thumbImageUrl != null) {
						ImageLoader.load(vh.thumbImageUrl, vh.imageLoaderListener);
					}
				}
				// The tag is set on every call so the holder travels with the view when it is
				// recycled.
				retval.setTag(vh);
			}
		}
		// This is null when the position is past the end or the item is null.
		return retval;
	}
	
	/**
	 * This only swaps the list; the grid is not refreshed here.
	 */
	public void setGalleryList(List<HashMap<String,String>>gl) {
		mGalleryList = gl;
	}
		
	/** ViewHolder class for holding the views of each list item.
		*/
	private class ViewHolder {
	 TextView titleTextView;
	 TextView mPhotoNumTextView;
	 ImageView thumbImageView;
	 String	thumbImageUrl;
	 
	 ImageLoader.Listener imageLoaderListener = new ImageLoader.Listener() {

		 // A recycled holder has a new thumbImageUrl, so late results for the URL it held before
		 // fail this check and are dropped. Case is ignored.
		 public void onResult(String requestUrl, Bitmap image) {
			 // If the holder that posted the request still holds the same URL 
			 if(requestUrl != null  
						 && requestUrl.equalsIgnoreCase(thumbImageUrl)) {
				 if(thumbImageView != null) {
					 thumbImageView.setBackgroundDrawable(new BitmapDrawable(image));
				 }
				 
			 }
		 }
	 };
	 
	}
}
