/*
 * Carries one article for the daydream. The title and image URL go into the base class fields, and
 * the web link and post id stay here for the click handler to open and log.
 */
package com.garrobex.mobile.engadget.daydream;

import com.garrobex.mobile.core.daydream.DaydreamObject;

public class ArticleDaydreamObject extends DaydreamObject {

	protected String webLink;
	protected int postId;
	
	public ArticleDaydreamObject(String title, String imageUrl, String webLink, int postId) {

		setDaydreamTitle(title);
		setDaydreamImageUrl(imageUrl);
		setWebLink(webLink);
		setPostId(postId);
	}
	
	@Override
	public void setDaydreamTitle(String title) {
		mDaydreamTitle = title;		
	}
	
	/**
	 * Ignores the requested size and returns the same stored URL for every height and width.
	 */
	@Override
	public String getDaydreamImageUrl(int height, int width) {

		return getDaydreamImageUrl();
	}
	
	@Override
	public void setDaydreamImageUrl(String imageUrl) {
		mDaydreamImageUrl = imageUrl;
	}

	public String getWebLink() {
		return webLink;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}
}
