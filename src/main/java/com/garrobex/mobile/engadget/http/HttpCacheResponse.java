package com.garrobex.mobile.engadget.http;

/**
 * The text of a feed fetched through HttpCacheRequest, from the network or from the cache. The
 * text is null when neither had it.
 */
public class HttpCacheResponse {

	private final String responseText;

	public HttpCacheResponse(String responseText) {
		this.responseText = responseText;
	}

	public String getResponseText() {
		return responseText;
	}
}
