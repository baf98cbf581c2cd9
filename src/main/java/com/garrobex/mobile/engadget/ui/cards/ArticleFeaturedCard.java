/*
 * Large article card: it reuses all the row binding and click handling from BaseArticleCard, but
 * inflates the featured layout instead and reports ARTICLE_LARGE so the adapter keeps its views
 * separate from gumstick views.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mobile.engadget.R;

public class ArticleFeaturedCard extends BaseArticleCard {
	@Override
	public View getCardContent(Context context) {
		View v = LayoutInflater.from(context)
				.inflate(R.layout.card_featured_article, null);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
	}

	@Override
	public CardType getCardType() {
		return CardType.ARTICLE_LARGE;
	}
}
