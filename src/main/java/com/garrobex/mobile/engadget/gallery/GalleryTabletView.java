/*
 * Adapts the gallery screen to tablets that use an action bar. It applies the application's
 * current theme, shows an "Engadget" title with an up arrow and hides the phone header strip. Its
 * menu adds a search box and a thumbnail grid made for tablets, then passes control back to
 * GalleryView, whose isHoneycomb flag decides what the base menu code does.
 */
package com.garrobex.mobile.engadget.gallery;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.info.Info;
import com.garrobex.mobile.engadget.searchengine.SearchArticleTablet;
import com.garrobex.mobile.engadget.settings.Settings;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

public class GalleryTabletView extends GalleryView{
    private ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate because GalleryView.onCreate inflates the layout,
	    // and views take the theme that is active when they are inflated.
	    setTheme(((Engadget) getApplication()).getCurrentTheme());
		super.onCreate(savedInstanceState);
		mActionBar=getActionBar();
		mActionBar.setTitle("Engadget");
	    mActionBar.setDisplayHomeAsUpEnabled(true);
		RelativeLayout l=(RelativeLayout)findViewById(R.id.gViewHeaderRL);
		l.setVisibility(View.GONE);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.gallery_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent i = new Intent().setClass(GalleryTabletView.this, SearchArticleTablet.class);
                Bundle extras = new Bundle();
                extras.putString("searchTerm", query);
                i.putExtras(extras);
        		// The gallery finishes before the search screen starts, so Back from the results
        		// does not return here. Returning false keeps the SearchView's default submit
        		// handling.
        		finish();
        		startActivity(i);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
		// GalleryView's version adds its items only when isHoneycomb is false, and it returns true
		// so the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean _boolean = true;
		 switch(item.getItemId()){
		 case android.R.id.home:
			 finish();
			 return _boolean;
		 case R.id.settings:
			 Intent settingsIntent=new Intent(this,Settings.class);
			 startActivity(settingsIntent);
			 break;
		 case R.id.info:
			 Intent infoIntent=new Intent(this,Info.class);
			 startActivity(infoIntent);
			 break;
		case R.id.tipUs:
			Intent sendIntent=new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Name:");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter Subject...");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"tips@news.example"});
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent, "Tip Us"));
			break;
		case R.id.thumb_btn:
			startThumbnailActivity();
			break;
		 default: break;
		 }
		 // Every item except Up, whether handled above or not, takes its result from
		 // GalleryView.onOptionsItemSelected. That method returns false when isHoneycomb is set;
		 // otherwise it finishes this activity and passes the item to MenuItems.
		 _boolean = super.onOptionsItemSelected(item);
		 return _boolean;
	 }
	 
	 /**
	  * This method is private here and in GalleryView, so this copy runs only from the thumb_btn
	  * menu item. The on-screen thumbnail button set up in GalleryView.updateContent runs the base
	  * copy, which opens ThumbNailView. Thumbnail URLs go through dataStoreObj.imageList, and the
	  * chosen index comes back through GalleryView.onActivityResult.
	  */
	 private void startThumbnailActivity() {
			MetricsAgent.pageview(Consts.FLURRY_GALLERY_THUMBNAIL_VIEW);
			Intent viewArticle = new Intent(this, ThumbNailTabletView.class);
			viewArticle.putExtra("galleryTitle", titleTxtValue);
			dataStoreObj.imageList = getThumbImages();

			startActivityForResult(viewArticle, 5);
		}
}
