/*
 * Card that only shows a fixed rate-me layout with no drawer. Binding defers entirely to the base
 * card, since it reads nothing from the cursor.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mobile.engadget.R;

public class RateMeCard extends Card
{

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		super.bindView(view, context, cursor);
	}

	@Override
	public View getCardDrawer(Context context)
	{
		// This card has no drawer
		return null;
	}

	@Override
	public View getCardContent(Context context)
	{

		// Same layout on every call, independent of the row.
		View v = LayoutInflater.from(context).inflate(R.layout.card_gumstick_rateme, null);
		return v;
	}

	@Override
	public CardType getCardType()
	{
		return CardType.RATE_ME;
	}

}
