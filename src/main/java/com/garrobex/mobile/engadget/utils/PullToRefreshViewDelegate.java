package com.garrobex.mobile.engadget.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ListAdapter;

import com.garrobex.mobile.engadget.widget.HeaderGridView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * PullToRefreshView ViewDelegate class that adds support for HeaderGridView,
 * allowing a pull when the grid is empty or scrolled to the top
 */
public class PullToRefreshViewDelegate extends PullToRefreshAttacher.ViewDelegate
{
		/**
		 * A pull is allowed on an empty grid or when the grid cannot scroll further up. Any other
		 * view type never allows a pull.
		 */
		@Override
		public boolean isReadyForPull(View view, float x, float y)
		{
			
			if(view!=null && view instanceof HeaderGridView)
			{
					HeaderGridView listView=(HeaderGridView)view;
					ListAdapter adapter=listView.getAdapter();
					if(adapter!=null)
					{
							// An empty adapter allows a pull regardless of scroll position.
							if(adapter.getCount()==0)
							{
									return true;
							}
					}
					
					//can't scroll up
					if (!ViewCompat.canScrollVertically(view, -1))	return true; 
			}
	
			return false;
		}
}
