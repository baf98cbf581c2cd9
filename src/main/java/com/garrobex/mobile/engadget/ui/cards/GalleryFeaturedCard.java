/*
 * Featured card that swaps in a gallery layout and, when the bound article has slideshow image
 * URLs, shows a button that opens them in a gallery view. Articles without images get the button
 * hidden.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

public class GalleryFeaturedCard extends ArticleFeaturedCard
{
	@Override
	public View getCardContent(Context context)
	{

		View v = LayoutInflater.from(context).inflate(R.layout.card_featured_gallery, null);
		return v;
	}

	@Override
	public void bindView(View view, final Context context, Cursor c)
	{
		super.bindView(view, context, c);

		// Looked up on every bind from the inherited articleId after the base binding has run.
		// Final so the click listener below can capture this row's URLs.
		final String[] slideshowUrls = UtilityMethods.getSlideShowUrls(context, articleId, null);
		if (slideshowUrls != null && slideshowUrls.length > 0)
		{
			view.findViewById(R.id.btn_card_gallery_show).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_card_gallery_show).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The title text and url are read at click time, not bind time.
					MetricHelper.trackEvent("EVENT: LoadsGalleryFromCard", url);
					Intent intent = UtilityMethods.getViewGalleryIntent(context, slideshowUrls, title.getText().toString(), url);
					context.startActivity(intent);
				}
			});
		}
		else
		{
			// If there's no images, don't show the gallery play button
			if (view.findViewById(R.id.btn_card_gallery_show) != null)
			{
				// INVISIBLE rather than GONE, so the button still takes up its space in the
				// layout.
				view.findViewById(R.id.btn_card_gallery_show).setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public CardType getCardType()
	{
		return CardType.GALLERY;
	}
}
