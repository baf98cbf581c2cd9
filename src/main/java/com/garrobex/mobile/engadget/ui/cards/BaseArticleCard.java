/*
 * Shared article card that turns one cursor row into a title, byline, relative time, thumbnail,
 * comment count and favorite state, and wires clicks that open, share or favorite the article. The
 * order is fixed: newView (via Card) inflates the layout and caches the child views, then bindView
 * fills them for each row. One instance stays attached to one recycled view, so articleId, url and
 * isFavorite always describe the row bound last. Favorite changes go through the content resolver,
 * and most actions also log a metric event when metric info has been supplied.
 */
package com.garrobex.mobile.engadget.ui.cards;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.network.NetworkCache;
import com.garrobex.mobile.engadget.ui.ArticleViewActivity;
import com.garrobex.mobile.engadget.utils.DateTimeUtil;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.widget.HotCommentButton;

public abstract class BaseArticleCard extends Card {
	private static final String TAG = "Engadget - BaseArticleCard";
	/**
	 * Row id from the last bind, used for favorite updates and for opening related articles by id.
	 */
	long articleId;
	protected String url;
	TextView title;
	TextView byline;
	TextView published;
	CheckBox btnWishlist;
	CheckBox checkFavorites;
	ImageButton btnShare;
	HotCommentButton btnComments;
	NetworkImageView thumbnail;
	ImageLoader.ImageContainer imageRequest;
	/**
	 * Mirrors the favorite column of the bound row so checkbox callbacks can tell a user toggle
	 * from a programmatic reset.
	 */
	private boolean isFavorite = false;

	@Override
	public View getCardContent(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.card_gumstick_article, null);
		return v;
	}

	@Override
	public View getCardDrawer(Context context) {
		return null;
	}

	/**
	 * Child views are looked up once per inflated view; share, favorite and comment buttons are
	 * null-checked later because a layout may omit them.
	 */
	@Override
	public View newView(Context context) {
		View view = super.newView(context);
		title = (TextView) view.findViewById(R.id.text_card_title);
		byline = (TextView) view.findViewById(R.id.text_card_byline);
		published = (TextView) view.findViewById(R.id.text_card_published);
		thumbnail = (NetworkImageView) view
				.findViewById(R.id.image_card_thumbnail);
		btnComments = (HotCommentButton) view
				.findViewById(R.id.btn_comment_count);
		checkFavorites = (CheckBox) view.findViewById(R.id.image_card_favorite);
		btnShare = (ImageButton) view.findViewById(R.id.image_card_share);
		btnWishlist = (CheckBox) view.findViewById(R.id.image_card_wishlist);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);
		// The id and title columns must exist (OrThrow), while guid and favouritearticle are read
		// with getColumnIndex, which returns -1 when absent.
		articleId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		url = cursor.getString(cursor.getColumnIndex("guid"));
		isFavorite = (cursor.getInt(cursor.getColumnIndex("favouritearticle")) != 0);

		String titleText = cursor.getString(cursor
				.getColumnIndexOrThrow("title"));
		title.setText(titleText == null ? "" : Html.fromHtml(titleText));
		// Only a readarticle value of exactly 1 switches the title, byline and time to the read
		// color.
		boolean isRead = (cursor.getInt(cursor
				.getColumnIndexOrThrow("readarticle")) == 1);
		int textTitleColor = context.getResources().getColor(
				(isRead) ? R.color.card_text_read : R.color.card_title_text);

		title.setTextColor(textTitleColor);
		int textBylineColor = context.getResources()
				.getColor((isRead) ? R.color.card_text_read : R.color.card_light_text);

		byline.setText(cursor.getString(cursor.getColumnIndexOrThrow("byline")));
		byline.setTextColor(textBylineColor);
		published.setText(DateTimeUtil.getRelativeTimeShortFormatString(
				context,
				cursor.getLong(cursor.getColumnIndexOrThrow("published_unix")),
				System.currentTimeMillis()));
		published.setTextColor(textBylineColor);

		// Save the index
		final int position = cursor.getPosition();
		// Create on click listener
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = createArticleViewIntent(context, position);
				context.startActivity(intent);

				CardsFragment.MetricInfo info = getMetricInfo();

				if (info != null) {
					MetricHelper.trackEvent("EVENT: ClickArticleRiver: "
							+ info.feedname, url);
				}
			}
		});
		if (btnShare != null) {
			btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareArticle(context);
				}

			});
		}
		if (checkFavorites != null) {
			// The guard below compares against isFavorite, which has just been reloaded from the
			// cursor, so this setChecked does not write to the provider even if a previously
			// attached listener fires. Only a user toggle that differs from the stored state calls
			// setArticleAsFavorite.
			checkFavorites.setChecked(isFavorite);
			checkFavorites
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isFavorite != isChecked) {
								isFavorite = isChecked;
								setArticleAsFavorite(context, articleId,
										isChecked);
							}
						}

					});
		}
		int commentCount = cursor.getInt(cursor
				.getColumnIndexOrThrow("comment_count"));
		if (btnComments != null) {
			btnComments.setCommentCount(commentCount);
			btnComments.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = createArticleViewIntent(context, position);
					intent.putExtra("EXTRA_SHOW_COMMENTS",
							true);
					context.startActivity(intent);

					CardsFragment.MetricInfo info = getMetricInfo();

					if (info != null) {
						MetricHelper.trackEvent("EVENT: ClickArticleComments: "
								+ info.feedname, url);
					}
				}
			});
		}
		String imageUrl = cursor.getString(cursor
				.getColumnIndexOrThrow("main_image_url"));
		// The same placeholder serves as both loading and error image, so a failed download looks
		// like one still in progress.
		thumbnail.setDefaultImageResId(R.drawable.egdt_loading_img);
		thumbnail.setErrorImageResId(R.drawable.egdt_loading_img);
		NetworkCache.loadVolleyImage(context, thumbnail, imageUrl);
	}

	/**
	 * Shares the title as currently displayed, after HTML conversion, together with the guid URL,
	 * via a system chooser.
	 */
	private void shareArticle(Context context) {
		context.startActivity(Intent.createChooser(
				UtilityMethods.getShareTextIntent(context, title.getText()
						.toString(), url),
				context.getString(R.string.share_via)));
		CardsFragment.MetricInfo info = getMetricInfo();

		if (info != null) {
			MetricHelper.trackEvent("EVENT: ShareAnArticleFromCard"
					+ info.feedname, url);
		}
	}

	/**
	 * Writes the flag to the single row whose _id matches; for example id 42 becomes the selection
	 * argument "42".
	 */
	private void setArticleAsFavorite(Context context, long id,
			boolean isFavorite) {
		String[] selArgs = { "" + id };
		ContentValues map = new ContentValues();
		map.put("favouritearticle", isFavorite);
		context.getContentResolver().update(ArticleTableColumns.CONTENT_URI,
				map, "_id = ?", selArgs);

		CardsFragment.MetricInfo info = getMetricInfo();

		if (isFavorite) {
			if (info != null) {
				MetricHelper.trackEvent("EVENT: RiverFavoriteAnArticle: "
						+ info.feedname, url);
			}
		} else {
			if (info != null) {
				MetricHelper.trackEvent("EVENT: RiverUnfavoriteAnArticle: "
						+ info.feedname, url);
			}
		}

	}

	/**
	 * Related articles are opened by row id. Cards in a river pass their cursor position instead,
	 * together with the where clause, arguments and sort order that produced the list. The filter
	 * values are read at click time, so they reflect the latest setWhereFilter call.
	 */
	private Intent createArticleViewIntent(Context context, int position) {
		Intent intent = new Intent(context, ArticleViewActivity.class);
		if (isRelatedArticle()) {
			intent.putExtra("EXTRA_ARTICLE_ID", articleId);
		} else {
			intent.putExtra("EXTRA_SELECTED_INDEX", position);
		}
		intent.putExtra("EXTRA_WHERE_FILTER", this.getWhere());
		intent.putExtra("EXTRA_WHERE_ARGS", getWhereArgs());
		intent.putExtra("EXTRA_SORT_ORDER", this.getSortOrder());
		return intent;
	}
}
