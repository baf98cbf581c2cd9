package com.garrobex.mobile.engadget.ui.cards;

/**
 * Card kinds, each with a typeId that the adapter uses as its view type and a category name; the
 * typeIds must stay unique and run from zero.
 */
public enum CardType {
	ARTICLE_GUMSTICK(0, ""),
	ARTICLE_LARGE(1, "large"),
	PODCAST(2, "podcast"),
	RATE_ME(3, "rateme"),
	VIDEO(4, "video"),
	GALLERY(5, "gallery");
	
	private int typeId;
	private String categoryName;
	private CardType(int typeId, String categoryName) {
		this.typeId = typeId;
		this.categoryName = categoryName;
	}
	
	public int getTypeId() {
		return typeId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
