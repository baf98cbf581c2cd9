/*
 * Loads a thumbnail into an ImageView for a CategoryFragmentView. doInBackground calls the
 * fragment's loadThisImage and records the requested URL. onPostExecute, on the UI thread, clears
 * the view's background and asks ImageLoader for the image. The listener applies the bitmap only
 * when the reply's URL equals thumbImageUrl, ignoring case, so a reply for another URL is dropped.
 */
package com.garrobex.mobile.engadget.category;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.imageloader.ImageLoader;

class DownloadFragmentImg extends AsyncTask<String, Void, String>
{
	String thumbImageUrl;
    private ImageView iv;
    CategoryFragmentView mainContext;
    
    DownloadFragmentImg(CategoryFragmentView context, ImageView imgView)
    {
        iv = imgView;
        this.mainContext = context;
    }

    @Override
    protected String doInBackground(String... imgUrl)
    {   
    	mainContext.loadThisImage();
        thumbImageUrl = imgUrl[0];
        return thumbImageUrl; 

    }
    
    //Load image
    ImageLoader.Listener imageLoaderListener = new ImageLoader.Listener()
	{
		public void onResult(String requestUrl, Bitmap image)
		{
		
			if (requestUrl != null && requestUrl.equalsIgnoreCase(thumbImageUrl))
			{
				if (iv != null)
				{
					iv.setBackgroundDrawable(new BitmapDrawable(image));
				}
			}
		}
	};

    

    @Override
    protected void onPostExecute(String result)
    {
    	if(!StringUtil.isNullOrEmpty(thumbImageUrl) && iv != null)
    	{
    		if (iv != null)
    		{
    			iv.setBackgroundResource(0);
    			ImageLoader.load(thumbImageUrl, imageLoaderListener);
    		}
    		else
    		{
    			mainContext.cancelTask();
    		}
    	}
    }
}
