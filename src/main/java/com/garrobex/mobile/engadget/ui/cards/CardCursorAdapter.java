/*
 * Adapter that backs a list with card objects: newView builds a card for the row and stores it as
 * the view's tag, and bindView recovers that card and refills it from the current row. Before each
 * bind it passes the adapter's current filter, sort order and metric info to the card, so a
 * recycled card always carries the latest query context.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public class CardCursorAdapter extends CursorAdapter {
	private static String TAG = "Engadget - CardCursorAdapter";
	private String mWhere = "";
	private String[] mWhereArgs;
	private String mSortOrder;
	private CardsFragment.MetricInfo mMetricInfo;
	
	public CardCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	/**
	 * One view type for each CardType constant (six). The typeIds 0 to 5 stay inside the
	 * 0..count-1 range that the list requires.
	 */
	@Override
	public int getViewTypeCount() {
		return CardType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// getItem moves the shared cursor to this position before the card type is read.
		Cursor cursor = (Cursor) getItem(position);
		return getItemViewType(cursor);
	}

	private int getItemViewType(Cursor cursor) {
		return CardUtil.getCardItemTypeFromCursor(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Card card = CardUtil.createCardFromCursor(cursor);
		View view = card.newView(context);
		view.setTag(card);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Card card = (Card) view.getTag();
		// Views without a card tag are left unbound.
		if (card != null) {
			card.setWhereFilter(this.mWhere, mWhereArgs, this.mSortOrder, this.mMetricInfo);
			card.bindView(view, context, cursor);
		}

	}

	public void setWhereFilter(String where, String[] whereArgs, String sortOrder, CardsFragment.MetricInfo metricInfo) {
		mWhere = where;
		mWhereArgs = whereArgs;
		mSortOrder = sortOrder;
		mMetricInfo = metricInfo;
	}
}
