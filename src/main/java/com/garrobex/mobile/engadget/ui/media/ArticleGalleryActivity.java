/*
 * Shows an article's images full screen in a swipeable pager, with an optional strip of thumbnails
 * below it. Image URLs, the article title and the guid come from the launching intent in onCreate
 * and feed both adapters, which read the same imageList by position. Tapping a thumbnail moves the
 * pager to that index, and tapping a full image toggles the strip and action bar together.
 * Lifecycle callbacks forward start, resume, pause and stop to the metrics layer. Sharing
 * downloads the image at the pager's current index.
 */
package com.garrobex.mobile.engadget.ui.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.metrics.MetricsCloudApplication;
import com.garrobex.mobile.engadget.network.NetworkCache;
import com.garrobex.mobile.engadget.ui.EngadgetBaseActivity;
import com.garrobex.mobile.engadget.widget.AspectImageGestureControl;
import com.garrobex.mobile.engadget.widget.TwoWayView;

import java.util.HashMap;
import java.util.List;

public class ArticleGalleryActivity extends EngadgetBaseActivity implements ViewPager.OnPageChangeListener, TwoWayView.OnScrollListener
{
    /**
     * Shared source for both adapters, indexed by position; stays null if the intent carried no
     * list under the gallery key.
     */
    private List<String> imageList;
    private ViewPager mGalleryViewPager;
    private TwoWayView mGallery;
    private HorizontalListImageAdapter listAdapter;
    GalleryAdapter<Fragment> mGalleryPageAdapter;
    
    private String title;
    private String guid;
    /**
     * First visible thumbnail index at the last recorded scroll event, used by onScroll to
     * throttle metrics.
     */
    private int currScroll=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlegallery);
        setUpActionBar();
        
        // The extras must be read before initPageViewerAdapter runs, because that method checks
        // imageList.size() to decide whether to hide the thumbnails.
        imageList = getIntent().getStringArrayListExtra("EXTRA_GALLERY_LIST");
        title = getIntent().getStringExtra("EXTRA_ARTICLE_TITLE");
        guid = getIntent().getStringExtra("EXTRA_ARTICLE_GUID");
        
        initPageViewerAdapter();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MetricsCloudApplication.start(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MetricsCloudApplication.resume();

        // Runs on every resume, so returning to the screen counts as another page view for the
        // same guid.
        MetricHelper.trackPageView("SCREEN: Gallery: " + guid);        

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MetricsCloudApplication.pause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MetricsCloudApplication.stop(this);
    }
    
    /**
     * Enables the up affordance and applies the article-view background; the caller ignores the
     * returned bar.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected ActionBar setUpActionBar()
    {
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bkgd_articleview));         
        return actionBar;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	getMenuInflater().inflate(R.menu.menu_slideshow, menu);
        return true;
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, including share, still falls through to the superclass handler after the
        // switch.
        switch (item.getItemId())
        {
            case R.id.menu_share:
            {
            	// The pager index doubles as the imageList index, since both adapters map position
            	// to imageList.get(position).
            	int curPos = mGalleryViewPager.getCurrentItem();
				String downloadUrl = imageList.get(curPos);
				boolean flag = NetworkCache.getInstance().downloadAndShareImage(this,
						downloadUrl, title, guid);
				// A toast appears only when the cache reports success; a false result gives no
				// feedback.
				if (flag)
					Toast.makeText(this, "Image is saved!", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }    
    
    private void initPageViewerAdapter()
    {
        mGalleryViewPager = (ViewPager) findViewById(R.id.articleViewPager);

        listAdapter = new HorizontalListImageAdapter();
        mGallery = (TwoWayView) findViewById(R.id.gallery_thumblist);
        
        // The thumbnail strip is optional in the layout, so its listeners and adapter are wired
        // only when the view exists.
        if (null != mGallery)
        {
            mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                {
                    if (null != mGalleryViewPager)
                    {
                        // Thumbnail positions equal pager positions, so the tapped index is used
                        // directly, with a smooth scroll.
                        mGalleryViewPager.setCurrentItem(position, true);
                    }
                }
            });
            mGallery.setAdapter(listAdapter);
            mGallery.setOnScrollListener(this);
        }

        mGalleryPageAdapter = new GalleryAdapter<Fragment>(super.getSupportFragmentManager(), ImageGalleryFragment.class);        

        mGalleryViewPager.setAdapter(mGalleryPageAdapter);

        // With zero or one image the toggle runs once, flipping the strip and action bar from
        // their layout state.
        if( imageList.size() <= 1 )
        {
            toggleThumbnailsVisibility();        
        }
    }

	/**
	 * Pages are created lazily and may be destroyed as the user swipes, so only nearby pages hold
	 * live fragments.
	 */
	public class GalleryAdapter<F extends Fragment> extends FragmentStatePagerAdapter
    {
    	/**
    	 * Tracks fragments that are currently attached by position, letting getFragment reach a
    	 * live page; entries are added in getItem and dropped in destroyItem.
    	 */
    	private HashMap<Integer, Fragment> mPageReferenceMap;
    	private final Class<? extends F> fragmentClass;
    	
        public GalleryAdapter(FragmentManager fm, Class<? extends F> fragmentClass)
        {
            super(fm);
            this.fragmentClass = fragmentClass;
            mPageReferenceMap = new HashMap<Integer,Fragment>();
        }

        @Override
        public F getItem(int position)
        {
        	F frag = null;
            if (imageList != null)
            {
                try
                {
                	// Reflective creation needs the fragment class to have a public no-arg
                	// constructor, which is why ImageGalleryFragment is a public static nested
                	// class.
                	frag = fragmentClass.newInstance();
                }
                catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }        	
            	
            	Bundle args = new Bundle();
            	// The URL travels in the arguments bundle under "url", which the fragment reads in
            	// onCreateView.
            	args.putString("url", imageList.get(position));
            	mPageReferenceMap.put(position, frag);
            	frag.setArguments(args);
            }            
            
            // Returns null only when imageList is null, but getCount is then 0, so the pager never
            // asks for an item.
            return frag;
        }

        @Override
        public int getCount()
        {
            return (imageList == null) ? 0 : imageList.size();
        }
        
        public Fragment getFragment(int key)
        {
            return mPageReferenceMap.get(key);
        }
        		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
           super.destroyItem(container, position, object);
           // Removal keeps the map from holding fragments the pager has already released, so
           // getFragment returns null for pages out of range.
           mPageReferenceMap.remove(Integer.valueOf(position));
        }        
    }

	/**
	 * Static so the framework can recreate it from its class alone; all page state comes from the
	 * "url" argument.
	 */
	public static class ImageGalleryFragment extends Fragment
    {
		private String TAG = "Engadget - ImageGalleryFragment";
		private String imageUrl;
		
        @Override
        public void onAttach(Activity activity)
        {
        	super.onAttach(activity);
            Logger.d(TAG, "Entering onAttach - " + getClass().getSimpleName());           
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            Logger.d(TAG, "Entering onCreate - " + getClass().getSimpleName());
            super.onCreate(savedInstanceState);
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
        	super.onActivityCreated(savedInstanceState);
        }
        
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) 
		{
            Logger.d(TAG, "Entering onCreateView - " + getClass().getSimpleName());
			View view = inflater.inflate(R.layout.layout_slideshow_image, container, false);   

			AspectImageGestureControl iv = (AspectImageGestureControl) view.findViewById(R.id.slideshowImage);
			// The placeholder stays visible until the cache request delivers the bitmap into the
			// same view.
			iv.setImageResource(R.drawable.egdt_loading_img);
            iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	((ArticleGalleryActivity)getActivity()).toggleThumbnailsVisibility();
                }
            });
            
            ImageLoader.ImageContainer imageContainer = null;
            imageUrl = getArguments().getString("url");
            NetworkCache.getInstance().requestVolleyImage(imageUrl, imageContainer, iv);
            
			return view;
		}      
    }
    
    public void onPageScrollStateChanged(int arg0)
    {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    /**
     * Keeps the thumbnail strip aligned with the page when the activity receives page-change
     * callbacks.
     */
    public void onPageSelected(int position)
    {
        if (mGallery != null)
        {
            mGallery.setSelection(position);
        }
    }
    
    protected void toggleThumbnailsVisibility()
    {
        // Action bar and strip are switched together, so both are either shown or hidden.
        if(mGallery.getVisibility()== View.VISIBLE)
        {        	
            getSupportActionBar().hide();
            mGallery.setVisibility(View.GONE);
        }
        else
        {
        	getSupportActionBar().show();
            mGallery.setVisibility(View.VISIBLE);
        }        
    }    

    class HorizontalListImageAdapter extends BaseAdapter
    {
        public HorizontalListImageAdapter()
        {
        }

        public int getCount()
        {
            return (imageList == null) ? 0 : imageList.size();
        }

        public Object getItem(int position)
        {
            // Position stands in for the item and its id; the URL is read from imageList inside
            // getView.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int index, View cview, ViewGroup viewGroup)
        {
            View view = cview;
            ViewHolder holder;
            
            // A new row is inflated and given a holder only when there is no recycled view;
            // recycled rows reuse the tagged holder.
            if(view == null)
            {
                view = getLayoutInflater().inflate(R.layout.slideshow_image_item, null);
                holder = new ViewHolder();
                holder.slideshowThumb = (ImageView) view.findViewById(R.id.slideshow_thumbnail);            
                // The placeholder is set only at inflation, so a recycled row keeps its previous
                // bitmap until the new request fills it.
                holder.slideshowThumb.setImageResource(R.drawable.egdt_loading_img);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            
            String url = imageList.get(index);            
            NetworkCache.getInstance().requestVolleyImage(url , holder.imageContainer, holder.slideshowThumb);

            return view;
        }
    }

    /**
     * Caches the thumbnail view per row so recycling avoids repeated findViewById calls.
     */
    static class ViewHolder
    {
        ImageView slideshowThumb;
        ImageLoader.ImageContainer imageContainer;
    }

	@Override
	public void onScrollStateChanged(TwoWayView view, int scrollState)
	{
	}

	@Override
	public void onScroll(TwoWayView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// An event is recorded only after the first visible index moves by more than one
		// screenful. Example: currScroll 0, four items visible, first visible 5 gives 5 > 4, so an
		// event fires and currScroll becomes 5; a later first visible of 8 gives 3, so nothing is
		// recorded.
		if (Math.abs(currScroll - firstVisibleItem) > visibleItemCount)
		{
			currScroll = firstVisibleItem;
			MetricHelper.trackEvent("EVENT: ScrollsImagesInGallery");
		}
	}
}
