/*
 * Lists up to five related articles as large article cards, from a cursor loaded from the article
 * content provider. The constructor starts a background task that calls
 * SyncHelper.updateCommentsCounts with the same selection, arguments and sort as the loader.
 * Loader 0 is started, with this adapter as its callbacks, only when that task finishes.
 * onCreateLoader builds the query from getWhere, getWhereArgs and getSortOrder. onLoadFinished
 * swaps in the cursor and reports the row count to the listener, and when the related view is
 * disabled no row views are built.
 */
package com.garrobex.mobile.engadget.ui.articleview;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.ui.cards.Card;
import com.garrobex.mobile.engadget.ui.cards.CardType;
import com.garrobex.mobile.engadget.ui.cards.CardUtil;

public class RelatedArticlesAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * This field is static, so all instances share it and each constructor replaces the previous
	 * value. newView, the loader and the background task all read it.
	 */
	private static Context mContext = null;
	private static final String TAG = "Engadget - RelatedArticlesAdapter";
	private LoaderManager mLoaderManager;
	/**
	 * Gates all row building: when false, newView returns null and bindView does nothing.
	 */
	private boolean isRelatedViewEnabled = false;
	private String relatedArticleIds = null;
	private String mGuid = null;

	private static final String[] PROJECTION_ARTICLES = { "_id", "title",
															"byline",
															"featured",
															"category",
															"published_unix",
															"url",
															"postid",
															"blogid",
															"guid",
															"tags",
															"body",
															"favouritearticle",
															"related",
															"comment_count",
															"readarticle",
															"heat",
															"main_image_url" };

	private boolean isLoadRelatedArticles = true;
	private OnRelatedArticlesListener relatedListener;
	private static final int RELATED_COUNT = 5;

	/**
	 * relartIds is matched as a substring of the tags column, and a non-empty guid excludes
	 * articles whose guid contains it.
	 */
	public RelatedArticlesAdapter(LoaderManager loader, Context context, String relartIds, boolean isViewEnabled, String guid)
	{
		super(context, null, 0);
		mContext = context;
		mLoaderManager = loader;
		isRelatedViewEnabled = isViewEnabled;
		relatedArticleIds = relartIds;
		
		mGuid = guid;
		new UpdateCommentCountsAsyncTask().execute();
	}

	public boolean isLandscape()
	{
		return isRelatedViewEnabled;
	}

	public void setRelatedArticlesListener(OnRelatedArticlesListener relatedlistener)
	{
		relatedListener = relatedlistener;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor)
	{
		if (isRelatedViewEnabled)
		{
			// The card was stored as the view's tag in newView. card.newView runs again with this
			// context before the cursor row is bound.
			Card card = (Card) view.getTag();
			if (card != null)
			{
				card.newView(ctx);
				card.bindView(view, ctx, cursor);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = null;
		if (isRelatedViewEnabled)
		{
			if (cursor != null)
			{
				// Every row uses the ARTICLE_LARGE card marked as related, and the card is kept as
				// the view's tag so bindView can find it.
				Card card = CardUtil.createCardFromType(CardType.ARTICLE_LARGE);
				card.setIsRelatedArticle(true);
				view = card.newView(mContext);
				view.setTag(card);
			}
		}
		return view;
	}

	@Override
	public int getCount()
	{
		// Gives 0 while there is no cursor, both before the first load and after onLoaderReset.
		return getCursor() == null ? 0 : getCursor().getCount();
	}

	@Override
	public Cursor swapCursor(Cursor newCursor)
	{
		return super.swapCursor(newCursor);
	}

	@Override
	public Cursor getCursor()
	{
		return super.getCursor();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Uri baseUri = ArticleTableColumns.CONTENT_URI;

		return new CursorLoader(mContext, baseUri, PROJECTION_ARTICLES, getWhere(), getWhereArgs(), getSortOrder());

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		swapCursor(cursor);

		// relatedListener is used without a null check, so setRelatedArticlesListener must be
		// called before a load returns rows; an empty result sends no update.
		if (getCursor() != null && getCursor().getCount() > 0)
		{
			relatedListener.updateListener(getCursor().getCount());
		}
	}

	/**
	 * The order must match the placeholders in getWhere: the id filter as given, then lowercased,
	 * then the guid to exclude when there is one. For example, "Apple" gives "%Apple%" and "%apple%".
	 */
	public String[] getWhereArgs()
	{
		String filterValue = relatedArticleIds;
		if (!TextUtils.isEmpty(filterValue))
		{
			if (TextUtils.isEmpty(mGuid))
			{
				return new String[] { "%"+filterValue+"%",
					"%"+filterValue.toLowerCase()+"%" };
			}
			return new String[] { "%"+filterValue+"%",
				"%"+filterValue.toLowerCase()+"%",
				"%"+mGuid+"%" };
		}
		return new String[] {};
	}

	public String getWhere()
	{
		StringBuilder sb = new StringBuilder();

		// The tag pair is always appended, so the length check below always passes. With a guid
		// the result is (tags LIKE ? OR tags LIKE ?) AND guid NOT LIKE ?.
		sb.append("(")
			.append("tags").append(" LIKE ? OR ")
			.append("tags").append(" LIKE ?)");
				
		if(mGuid!=null && !mGuid.isEmpty())
		{
		    if (sb.length() > 0)
		    {
		        sb.append(" AND ");
		    }
		    sb.append("guid").append(" NOT LIKE ?");
		}
		return sb.toString();
	}

	public String getSortOrder()
	{
		// The LIMIT is carried inside the sort string, which becomes published_unix DESC  LIMIT 5,
		// newest first.
		return "published_unix DESC " + " LIMIT " + RELATED_COUNT;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0)
	{
		swapCursor(null);
	}

	interface OnRelatedArticlesListener
	{
		void updateListener(int count);
	}

	
    private class UpdateCommentCountsAsyncTask extends AsyncTask<Void, Void, Void> 
    {
        @Override
        protected Void doInBackground(Void... params) 
        {
        	// Runs off the main thread with the same where, arguments and sort as onCreateLoader,
        	// passing 0 and RELATED_COUNT.
        	SyncHelper.updateCommentsCounts(mContext, getWhere(), getWhereArgs(), getSortOrder(),0,RELATED_COUNT);         
            return null;
        }

        @Override
        protected void onPostExecute(Void result) 
        {
            super.onPostExecute(result);
            
            // Runs on the main thread once the update is done. initLoader reuses loader 0 if this
            // LoaderManager already has one and otherwise calls onCreateLoader.
            mLoaderManager.initLoader(0, null,RelatedArticlesAdapter.this);
        }
    };	
}
