/*
 * Factories that map a row or a CardType to a new card instance, plus the adapter's view type
 * lookup. Both factories share the same mapping, and the cursor-based paths go through
 * getCardTypeFromCursor.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.database.Cursor;

public class CardUtil {
	private static String TAG = "Engadget - CardUtil";
	
	/**
	 * Returns null only if the resolved type has no case below.
	 */
	public static Card createCardFromCursor(Cursor cursor) {
		Card card = null;
		switch (getCardTypeFromCursor(cursor)) {
		case ARTICLE_GUMSTICK:
			card = new ArticleGumstickCard();
			break;
		case ARTICLE_LARGE:
			card = new ArticleFeaturedCard();
			break;
		case PODCAST:
			card = new PodcastGumstickCard();
			break;
		case VIDEO:
			card = new VideoFeaturedCard();
			break;
		case GALLERY:
			card = new GalleryFeaturedCard();
			break;
		case RATE_ME:
			card = new RateMeCard();
			break;
		default:
			break;
		}

		return card;
	}

	public static Card createCardFromType(CardType type) {
		Card card = null;
		switch (type) {
		case ARTICLE_GUMSTICK:
			card = new ArticleGumstickCard();
			break;
		case ARTICLE_LARGE:
			card = new ArticleFeaturedCard();
			break;
		case PODCAST:
			card = new PodcastGumstickCard();
			break;
		case VIDEO:
			card = new VideoFeaturedCard();
			break;
		case GALLERY:
			card = new GalleryFeaturedCard();
			break;
		case RATE_ME:
			card = new RateMeCard();
			break;
		default:
			break;
		}

		return card;
	}
	
	/**
	 * Yields the typeId of the resolved type; with the current lookup this is 0 for every row.
	 */
	public static int getCardItemTypeFromCursor(Cursor cursor) {
		int viewType = -1;
		viewType = getCardTypeFromCursor(cursor).getTypeId();
		return viewType;
	}

	/**
	 * The cursor is not read; every row resolves to ARTICLE_GUMSTICK.
	 */
	private static CardType getCardTypeFromCursor(Cursor cursor) {
		return CardType.ARTICLE_GUMSTICK;
	}

}
