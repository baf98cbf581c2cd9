package com.garrobex.mobile.engadget.ui.articleview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.ui.ArticleViewActivity;
import com.garrobex.mobile.engadget.ui.cards.Card;
import com.garrobex.mobile.engadget.ui.cards.CardType;
import com.garrobex.mobile.engadget.ui.cards.CardUtil;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.widget.ObservableWebView;

/**
 * Shows an article either as a liveblog in the WebView or as a list with an optional
 * related-articles footer.
 */
public class ArticleViewFragment extends ListFragment implements
		ArticleViewActivity.OnTextSizeChanged, RelatedArticlesAdapter.OnRelatedArticlesListener {

	/**
	 * Starts empty so the liveblog check still works when there is no tags argument.
	 */
	private String[] mTags = new String[]{};

	private ObservableWebView webview;

	private View rootView;

	private static final String TAG = "Engadget - ArticleViewFragment";

	private boolean isRead;
	private long articleId;

	private LinearLayout mFooterLayout;

	private int containerWidth;

	private RelatedArticlesAdapter mRelatedArticlesAdapter;

	private static final int MAX_RELATED_ARTICLES = 5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The "_id" argument must be a numeric string. parseLong throws NumberFormatException
		// otherwise, including on null.
		articleId = Long
				.parseLong(getArguments().getString("_id"));
		
		String tags = getArguments().getString("tags");
		
		// Splits on a comma plus at most one whitespace: "liveblog, phones" gives ["liveblog",
		// "phones"]. Two spaces would leave one leading space.
		if(tags!=null&&!tags.isEmpty())
			mTags = tags.split(",\\s?");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Remove Divider of the List.
		final ListView listView = getListView();
		listView.setDivider(null);

		boolean isLiveblog = false;
		
		for (String tag:mTags){
			// A case-insensitive match on any single tag switches to liveblog mode.
			if("liveblog".equalsIgnoreCase(tag)){
				isLiveblog = true;
				break;
			}
		}
		
		if (isLiveblog) {
			// setup webview for liveblogs
			webview.setWebChromeClient(new WebChromeClient() {
			});

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			String liveblogJS = UtilityMethods
					.getLiveBlogJS(getArguments().getString("postid"));
			webview.loadData(liveblogJS, "text/html", "UTF-8");
			webview.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}

		else {
			boolean hideRelatedArticlesInFooter = false;
			
			try {
				// A missing resource leaves the footer shown.
				hideRelatedArticlesInFooter = getResources().getBoolean(R.bool.articleview_hide_footer_related_articles);
			} catch (Resources.NotFoundException e) {
				
			}
			
			//Inflate Footer View and get reference to it
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.related_article_footer, null, false);
			
			if(footerView!=null&&!hideRelatedArticlesInFooter) {
				mFooterLayout = (LinearLayout)footerView.findViewById(R.id.article_footer);
				// The footer is added before setListAdapter. Older ListView versions reject
				// addFooterView after an adapter is set.
				listView.addFooterView(footerView);
				//initiate async call for the related articles
				initRelatedArticles();
			}

			setListAdapter(new ArticleViewFragmentAdapter(getLoaderManager(), getActivity(),
					getArguments()));
			webview.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			//Setup Listener to detect whenever last view is visible.
			//This is to refresh the footer to visible
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
			            if (mFooterLayout!= null) {
			            	//idle scroll state is reached; invalidate the list views
			            	if (listView.getLastVisiblePosition() >= listView.getCount() - 1) {   
			                	listView.invalidateViews();
			                }  
			            }
			        }
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		
		}
	}

	public int getScreenOrientation() {
		Display getOrient = getActivity().getWindowManager()
				.getDefaultDisplay();
		int orientation;
		// This compares pixel dimensions. Equal width and height count as square.
		if (getOrient.getWidth() == getOrient.getHeight())
			orientation = Configuration.ORIENTATION_SQUARE;
		else if (getOrient.getWidth() < getOrient.getHeight())
			orientation = Configuration.ORIENTATION_PORTRAIT;
		else
			orientation = Configuration.ORIENTATION_LANDSCAPE;

		return orientation;
	}

	void initRelatedArticles() {

		Bundle data = getArguments();

		// The tags argument must be present here; indexOf is called on it directly.
		String tags = data.getString("tags");
		String mGuid = data.getString("guid");
		String relatedTag;
		
		int commaIndex = tags.indexOf(",");
		// Only the first tag is used: "phones, apple" gives "phones". No comma, or a comma at
		// index 0, uses the whole string.
		if (commaIndex>0){
			relatedTag = tags.substring(0, commaIndex);
		}else{
			 relatedTag = tags;
		}	
		
		//Initiate call for related articles
		mRelatedArticlesAdapter = new RelatedArticlesAdapter(getLoaderManager(), getActivity(), relatedTag, true, mGuid);
		mRelatedArticlesAdapter.setRelatedArticlesListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_article_view, container,
				false);

		webview = (ObservableWebView) rootView
				.findViewById(R.id.article_webview);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void notifyTextSizeChanged(int newTextSize) {
		if (getListAdapter() != null)
			((ArticleViewFragmentAdapter) getListAdapter())
					.notifyTextSizeChanged(newTextSize);

	}

	/**
	 * Methods called when related article items data is available.
	 */

	@Override
	public void updateListener(int size) {
		Logger.v( "Related articles : " + size);
		// Results that arrive while the fragment is not visible are not added to the footer.
		if (isVisible()) {
			updateRelatedArticles(size);
		}
	}

	/**
	 * Update Footer with related articles
	 */

	void updateRelatedArticles(int resultCount) {
		// Caps the cards at MAX_RELATED_ARTICLES: 8 results give 5 cards, 3 results give 3.
		int maxRelated = (resultCount<MAX_RELATED_ARTICLES ? resultCount : MAX_RELATED_ARTICLES);
		
		//Inflate header view with "RELATED articles text"
		View relatedCardHeaderView = null;
		
		if (resultCount > 0) {
			relatedCardHeaderView = ArticleViewUtil.createAdapterViewFromHTML(getActivity(), ArticleViewUtil.ArticleViewTypes.RELATED_ARTICLES_HEADER);	

			if (relatedCardHeaderView!=null && mFooterLayout!=null) {
				
				//Header View has not been added yet, check if a view header has been initialized and add header
				if(mFooterLayout.getChildAt(0) == null)
					mFooterLayout.addView(relatedCardHeaderView,0);
			}
		}

		//Inflate Cards
		for (int i = 0; i < maxRelated; i++) {

			//Create and get a related view
			View relatedView = getRelatedCardView(i);

			//validate related view
			if (relatedView != null && mFooterLayout!=null && mFooterLayout.getChildCount()<=maxRelated) {
				// Index i+1 keeps cards after the header at index 0. The child-count check stops a
				// second update from adding more once the header and maxRelated cards are in
				// place.
				mFooterLayout.addView(relatedView, i+1);
			}
		}

	}

	/**
	 *  Creates a related article card view and binds the data from the
	 *  related articles cursor at the given index to it
	 * @param index position in the related articles cursor
	 * @return the card view, or null if the cursor has no data at that index
	 */
	
	View getRelatedCardView(int index) {
		
		Cursor cursor = mRelatedArticlesAdapter.getCursor();
		View view = null;

		//Check if cursor contains data at specified index
		if (cursor != null && cursor.moveToPosition(index)) {

			Card card = CardUtil.createCardFromType(CardType.ARTICLE_GUMSTICK);
			card.setIsRelatedArticle(true);
			View childview = card.newView(getActivity());

			view = new RelativeLayout(getActivity());

			((RelativeLayout) view).setBackgroundResource(R.color.egdt_theme_background_hlite);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not density-scaled.
			lp.setMargins(30, 10, 30, 10);
			((RelativeLayout) view).addView(childview, lp);

			//Set tag for view and cursor arguments
			view.setTag(card);

			//Apply data to the view from the cursor
			if (card != null)
				card.bindView(view, getActivity(), cursor);

		}

		return view;

	}

}
