/*
 * Featured card with a video layout whose play button looks up the article's video URL when
 * tapped, logs the play event and starts the video view intent.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

/**
 * This card is responsible for showing the featured video card. Shares the base functionality of ArticleFeaturedCard
 * 
 */
public class VideoFeaturedCard extends ArticleFeaturedCard
{

	@Override
	public View getCardContent(Context context)
	{

		View v = LayoutInflater.from(context).inflate(R.layout.card_featured_video, null);
		return v;
	}

	@Override
	public void bindView(View view, final Context context, Cursor c)
	{
		super.bindView(view, context, c);

		// Set on every bind, replacing any earlier listener, so a recycled view plays the article
		// it was bound to last.
		view.findViewById(R.id.btn_card_video_play).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String videoURL = "";
				
				// With an article id of 0 no lookup happens, and the empty string goes to both the
				// metric and the intent.
				if(articleId != 0)
				{
					videoURL = UtilityMethods.getVideoUrl(context, articleId, null);
				}
			
				MetricHelper.trackEvent("EVENT: PlaysVideoFromCard", videoURL);
				context.startActivity(UtilityMethods.getVideoViewIntent(context, videoURL));
			}
		});
	}

	@Override
	public CardType getCardType()
	{
		return CardType.VIDEO;
	}

}
