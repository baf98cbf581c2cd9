/*
 * Article card with a podcast layout. Each bind builds a Podcast from the row's title and the
 * inherited article id, then hands it with the card's control view to the application's podcasts
 * map so the player controls reflect that podcast.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.model.Podcast;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

/**
 * This card shows a podcast with its audio player controls. Uses the Podcast model and UI
 * 
 */
public class PodcastGumstickCard extends BaseArticleCard
{
	/**
	 * Holds only the control view from the most recent bind; it is overwritten on every bindView
	 * call.
	 */
	private View mAudioPlayerView;

	@Override
	public View getCardContent(Context context)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.card_gumstick_podcast, null);
		return v;
	}

	@Override
	public CardType getCardType()
	{
		return CardType.PODCAST;
	}

	@Override
	public View newView(Context context)
	{
		// Adds nothing to the base view.
		View view = super.newView(context);
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor c)
	{
		super.bindView(view, context, c);

		// Throws if the cursor has no title column.
		String title = c.getString(c.getColumnIndexOrThrow("title"));
		
		Podcast podcast = UtilityMethods.makePodcast(context, title, this.articleId, "0");
		
		mAudioPlayerView = view.findViewById(R.id.layout_podcast_controls);
		// Rebinding on every bindView keeps a recycled view's controls tied to the row now shown.
		EngadgetApplication.getPodcastsMap().bindControls(podcast, mAudioPlayerView, true);
	}

}
