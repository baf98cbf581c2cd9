/*
 * Base for every list card: it inflates a common frame, places subclass content and an optional
 * collapsible drawer into it, and stores the query and metric context the adapter hands it.
 * newView must run before setOnClickListener or bindView, because those use mCardView, mCardDrawer
 * and mCheckActionInfo, which newView sets up. Subclasses supply content, drawer and type through
 * the abstract methods and extend newView and bindView.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.anim.ExpandCollapseAnimation;

public abstract class Card {

	protected View mCardView;
	protected Object data;
	private ViewGroup mCardDrawer;
	private CheckBox mCheckActionInfo;
	private View.OnClickListener mListener;
	private boolean isRelatedArticle;
	private String mWhere = null;
	private String[] mWhereArgs;
	private String mSortOrder = null;
	private CardsFragment.MetricInfo mMetricInfo;

	public View getCardView() {
		return mCardView;
	}

	public abstract View getCardContent(Context context);

	public abstract View getCardDrawer(Context context);

	public abstract CardType getCardType();

	/**
	 * If attaching the content throws a NullPointerException, for example when the card_content
	 * container is missing, the trace is printed and the frame is still returned without content.
	 */
	public View newView(Context context) {
		mCardView = LayoutInflater.from(context).inflate(R.layout.card_layout,null);
		try {
			View cardContent = getCardContent(context);
			ViewGroup container = (ViewGroup) mCardView
					.findViewById(R.id.card_content);
			container.addView(cardContent);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		setupDrawer(context);
		return mCardView;
	}

	public View.OnClickListener getClickListener() {
		return mListener;
	}

	/**
	 * The listener is kept and also set directly on the frame view, so newView must have been
	 * called first.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
		mCardView.setOnClickListener(mListener);
	}

	/**
	 * When a subclass returns no drawer, the info toggle is hidden. Otherwise the drawer is
	 * pre-measured so its full height is known before any animation. Checking the toggle starts an
	 * ExpandCollapseAnimation on the drawer with mode 0, and unchecking it starts one with mode 1.
	 */
	private void setupDrawer(Context context) {
		mCardDrawer = (ViewGroup) mCardView
				.findViewById(R.id.card_drawer_content);
		View drawerContent = getCardDrawer(context);
		mCheckActionInfo = (CheckBox) mCardView.findViewById(R.id.btn_card_info);
		if (drawerContent != null) {
			mCheckActionInfo.setVisibility(View.VISIBLE);
			mCardDrawer.addView(drawerContent);
			setHeightForWrapContent(mCardDrawer);
			final int animDuration = context.getResources().getInteger(R.integer.card_drawer_animation_duration);
			if (mCheckActionInfo != null) {
				mCheckActionInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ExpandCollapseAnimation anim = null;
						if (isChecked) {
							anim = new ExpandCollapseAnimation(mCardDrawer,animDuration, 0);
						} else {
							anim = new ExpandCollapseAnimation(mCardDrawer,animDuration, 1);
						}
						mCardView.startAnimation(anim);
					}
				});
			}
		} else {
			mCheckActionInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Recycled views may still show an open drawer from an earlier row, so each bind hides it and
	 * clears the toggle.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
		mCardDrawer.setVisibility(View.GONE);
		mCheckActionInfo.setChecked(false);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Measures the view at the exact width from its layout params with unbounded height, then
	 * fixes that natural height in the params. For example, content that measures 180 px tall gets
	 * a layout height of 180.
	 */
	public static void setHeightForWrapContent(View v) {
		int height = 0;
		int widthMeasureSpec = 0;
		int heightMeasureSpec = 0;
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(widthMeasureSpec, heightMeasureSpec);
		height = v.getMeasuredHeight();
		v.getLayoutParams().height = height;
	}

	public void setIsRelatedArticle(boolean b) {
		isRelatedArticle = b;
	}

	public boolean isRelatedArticle() {
		return isRelatedArticle;
	}

	public void setWhereFilter(String where, String[] whereArgs,
			String sortOrder, CardsFragment.MetricInfo metricInfo) {
		mWhere = where;
		mWhereArgs = whereArgs;
		mSortOrder = sortOrder;
		mMetricInfo = metricInfo;
	}

	public String getWhere() {
		return mWhere;
	}

	public String[] getWhereArgs() {
		return mWhereArgs;
	}

	public String getSortOrder() {
		return mSortOrder;
	}
	
	public CardsFragment.MetricInfo getMetricInfo() {
		return mMetricInfo;
	}
}
