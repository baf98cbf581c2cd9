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

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;

/** Adapter class to handle data for the video grid view on tablet. 
	*/
public class GridAdapterTablet extends BaseAdapter {
	private Context 						mContext;
	private LayoutInflater 				mInflater;
	private List<HashMap<String,String>>	mVideoList;

	/** Constructor of the Adapter
		*/
	public GridAdapterTablet(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
	}

	/** Get the total no. of videos
		*/
	public int getCount() {
		 // A null list counts as empty.
		 return mVideoList != null ? mVideoList.size() : 0;	
	}

	/** Get the particular item at the given position
		*/
	public Object getItem(int position) {
		 return mVideoList != null ?  mVideoList.get(position): null;
	}

	/** Get the id of the item.
		*/
	public long getItemId(int position) {
		// The id is the position, not a stable id.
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
		HashMap<String,String>	video = null;
		
		if(mVideoList != null && mVideoList.size() > position) {
			video = mVideoList.get(position);
			if (video != null) {
				Object thumb = video.get("thumbURL");
				
				String thumbURL = null;
				// "x_75x75.jpg" becomes "x.jpg". Other extensions, such as ".png", are left at
				// 75x75.
				if (thumb != null)
					thumbURL = thumb.toString();
				// Request the full size image instead of the 75x75 thumbnail
				if (thumbURL != null)
					thumbURL = thumbURL.replace("_75x75.jpg", ".jpg");
				
				if (convertView == null) {
					retval = (LinearLayout) mInflater.inflate(R.layout.generic_grid_element, null);
					vh = new ViewHolder();
					vh.thumbImageView = (ImageView) retval.findViewById(R.id.video_thumb);
					vh.dateTextView = (TextView)retval.findViewById(R.id.video_date);
					vh.titleTextView = (TextView) retval.findViewById(R.id.video_title);
					// The URL is stored so the listener can tell whether a result still belongs to
					// this row.
					vh.thumbImageUrl = thumbURL;
				} else {
					retval = (LinearLayout) convertView;
					vh = (ViewHolder)retval.getTag();
					if (vh != null) vh.thumbImageUrl = thumbURL;
				}
				
				if (vh.titleTextView != null)
					vh.titleTextView.setText(video.get("title"));
				if (vh.dateTextView != null)
					vh.dateTextView.setText(video.get("date"));
				
				if (vh.thumbImageView != null) {
					// The placeholder is reset first, so a recycled view never shows the previous
					// video's image.
					vh.thumbImageView.setBackgroundResource(R.drawable.article_thumb);
					if(vh.thumbImageUrl != null) {
						ImageLoader.load(vh.thumbImageUrl, vh.imageLoaderListener);
					}
				}
				// The tag is reset each time so the holder stays attached for recycling.
				retval.setTag(vh);
			}
		}
		// This is null for a position past the end or a null item.
		return retval;
	}
	
	/**
	 * The grid is not refreshed here.
	 */
	public void setVideoList(List<HashMap<String,String>>vl) {
		mVideoList = vl;
	}
		
	/** ViewHolder class for holding the views of each list item.
		*/
	private class ViewHolder {
	 TextView titleTextView;
	 TextView dateTextView;
	 ImageView thumbImageView;
	 String	thumbImageUrl;
	 
	 ImageLoader.Listener imageLoaderListener = new ImageLoader.Listener() {

		 // The result is applied only if this holder still wants that URL; a recycled view's stale
		 // result is ignored.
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
