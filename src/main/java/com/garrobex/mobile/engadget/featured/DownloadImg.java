/*
 * Loads one bitmap through ImageLoader off the UI thread and, on the UI thread, shows it in the
 * given ImageView when both are non-null. loadThisImage on the owning FeaturedView is called after
 * every load.
 */
package com.garrobex.mobile.engadget.featured;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrobex.mobile.engadget.utils.ImageLoader;

class DownloadImg extends AsyncTask<String, Void, Bitmap>
{
	private ImageView iv;
	FeaturedView mainContext;
	
		
	DownloadImg( FeaturedView context, ImageView imgView)
	{
		iv = imgView;
		mainContext = context;
	}
	
	@Override
    protected Bitmap doInBackground(String... imgUrl)
    {
	    Bitmap bm = new ImageLoader( ).loadThis( imgUrl[0] );

	    return bm;
    }

	@Override
    protected void onPostExecute(Bitmap bm)
    {
		if( bm!= null && iv != null )
		{
			if( iv != null )
			{
				iv.setBackgroundResource(0);
				iv.setImageBitmap(bm);
			}
			else
			{
				mainContext.cancelTask();
			}

		}
		// Runs whether or not a bitmap arrived.
		mainContext.loadThisImage();
    }
    
   
}
