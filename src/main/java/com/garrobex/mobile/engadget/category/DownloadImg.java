/*
 * Fetches a bitmap for an ArticleListView row on a background thread and shows it in the given
 * ImageView. doInBackground loads the first URL and then calls the view's loadThisImage.
 * onPostExecute, on the UI thread, sets the bitmap and clears the placeholder background. A null
 * bitmap leaves the view untouched.
 */
package com.garrobex.mobile.engadget.category;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrobex.mobile.engadget.utils.ImageLoader;

class DownloadImg extends AsyncTask<String, Void, Bitmap>{
    
    private ImageView iv;
    ArticleListView mainContext;
    
    DownloadImg(ArticleListView context, ImageView imgView){
        
        iv = imgView;
        this.mainContext = context;
    }

    @Override
    protected Bitmap doInBackground(String... imgUrl) {
        
        Bitmap bm = new ImageLoader().loadThis(imgUrl[0]);
        mainContext.loadThisImage();
        return bm; 

    }

    
    @Override
    protected void onPostExecute(Bitmap bm){
        
        if (bm != null && iv != null){
            
            
            if(iv != null)
            {
                iv.setImageBitmap(bm);
                // Hide the imageview background after image is loaded
                iv.setBackgroundResource(0);
            }
            else
            {
                mainContext.cancelTask();
            }
        }
    }
}
