/*
 * Loads one bitmap through ImageLoader off the UI thread and, on the UI thread, puts it into the
 * given ImageView when both are non-null. loadThisImage on the owning FeaturedFragmentView is
 * called after every load, successful or not.
 */
package com.garrobex.mobile.engadget.featured;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrobex.mobile.engadget.utils.ImageLoader;

class DownloadFeaturedFragmentImg extends AsyncTask<String, Void, Bitmap>
{
	private ImageView iv;
	FeaturedFragmentView mainContext;
	
		
	DownloadFeaturedFragmentImg( FeaturedFragmentView context, ImageView imgView)
	{
		iv = imgView;
		mainContext = context;
	}
	
	@Override
    protected Bitmap doInBackground(String... imgUrl)
    {
	    // Only the first argument is used; executing with no arguments throws
	    // ArrayIndexOutOfBoundsException.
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
			else if (mainContext!=null)
			{

				  try {
					  mainContext.cancelTask();
			      } catch (Exception e) {
				      e.printStackTrace();
			      }
			}

		}
		mainContext.loadThisImage();
    }
    
   
}
