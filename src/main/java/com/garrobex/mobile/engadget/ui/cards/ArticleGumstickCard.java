/*
 * Default article card: it keeps BaseArticleCard's gumstick layout and binding and only reports
 * its view type.
 */
package com.garrobex.mobile.engadget.ui.cards;

public class ArticleGumstickCard extends BaseArticleCard {

	@Override
	public CardType getCardType() {
		return CardType.ARTICLE_GUMSTICK;
	}
}
