/*
 * Turns an article Bundle into the rows of a ListView. It builds a fixed header block (a
 * first-image anchor, title, byline and comment count), then the article body split into HTML
 * fragments, then an optional row of tag links. Each row is an ArticleViewUtil.ViewHolder holding
 * an integer view type, a content id and raw HTML. getView maps that integer to ArticleViewTypes,
 * then inflates and binds the matching layout: images load through NetworkCache, and taps open
 * gallery or video intents. When the related-articles listener reports a count, updateListener
 * appends header, placeholder and footer rows. The text size is read from preferences once and can
 * be changed later through notifyTextSizeChanged.
 */
package com.garrobex.mobile.engadget.ui.articleview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.model.Podcast;
import com.garrobex.mobile.engadget.network.NetworkCache;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.ArticleViewTypes;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.AudioViewHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.CommentSocialViewHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.DefaultTextHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.ImageViewHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.RelatedViewFooter;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.RelatedViewHeader;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.RelatedViewHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.SlideShowViewHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.VideoViewHolder;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewUtil.ViewHolder;
import com.garrobex.mobile.engadget.utils.EngadgetTagHandler;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.widget.HotCommentButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are only ever appended to bodyTags, so a row's position stays its index for the adapter's
 * lifetime and doubles as its item id.
 */
public class ArticleViewFragmentAdapter extends BaseAdapter implements RelatedArticlesAdapter.OnRelatedArticlesListener {

	@SuppressWarnings("unused")
	private static final String TAG = "Engadget - ArticleViewFragmentAdapter";
	
	
	/**
	 * Application context taken in the constructor; every inflation, string lookup, preference
	 * read and startActivity call in this adapter uses it.
	 */
	private Context mContext;
	private long articleId;
	/**
	 * Stays 0 when comment_count is missing or empty.
	 */
	private int commentCount;
	private String title;
	private String guid;
	private String imageUrl;

	/**
	 * This list will hold the various view types specified by HTML.
	 */
	private List<ArticleViewUtil.ViewHolder> bodyTags;
	private SharedPreferences mPrefs;
	/**
	 * Text size in sp for text rows; defaults to 14 when the preference is absent.
	 */
	private float prtextSize;


	/**
	 * Adapter constructor.
	 */
	public ArticleViewFragmentAdapter(LoaderManager loaderManager, Context context, Bundle data) {
		super();
		mContext = context.getApplicationContext();
		// getPreferences needs mContext, so the context must be assigned before this line.
		prtextSize = getPreferences().getInt(mContext.getString(R.string.prefTextSizeKey), 14);
		initArticleView(context, data);

	}

	private void initArticleView(Context context, Bundle data) {
		if (data != null) {
			// "_id" must be present and numeric, otherwise parseLong throws NumberFormatException
			// and the adapter is not built.
			articleId = Long.parseLong(data.getString("_id"));
			String htmlBody = data.getString("body");
			imageUrl = data.getString("main_image_url");
			String commentStr = data.getString("comment_count");
			if(commentStr != null && !commentStr.isEmpty()) {
				// A non-numeric comment_count throws NumberFormatException here.
				commentCount = Integer.parseInt(commentStr);
			}
			title = data.getString("title");
			guid = data.getString("guid");
			
			String author = data.getString("byline");
			String tags = data.getString("tags");
			String timeString = data.getString("published_unix");
			// Falls back to the current time when published_unix is missing or empty; a present
			// value is parsed and passed on unchanged.
			long timestamp = System.currentTimeMillis();
			if (timeString != null && !timeString.isEmpty()) {
				timestamp = Long.parseLong(timeString);
			}
			String date = UtilityMethods.getDateFormat(timestamp);			
			
			String bylineText = mContext.getString(R.string.article_author_date_text, 
					UtilityMethods.customLink("author", author), date);
			
			bodyTags = new ArrayList<ArticleViewUtil.ViewHolder>();
			
			// These six rows always precede the body and are classified by getViewType just like
			// body fragments, so their type and content id come from the same parser.
			String [] startingTags = {
					"<a data-ch-image-id=\"firstImage\"></a>",
					"<p></p>",
					"<b><big><big>" + title + "</big></big></b>",
					"<font color=\"#999999\">" + bylineText + "</font>",
					"<font color=\"#999999\">Comments (" + commentStr +")</font>",
					"<p></p>"
					};
			
			for (String stringHtmlTag : startingTags) {
				
				ArticleViewUtil.ViewSubType vtype = ArticleViewUtil.getViewType(stringHtmlTag);
				
				bodyTags.add(new ArticleViewUtil.ViewHolder(vtype.viewType, vtype.viewContentId, stringHtmlTag)); 
				
			}

				
			// The body goes through stripFirstImage before it is split, and its fragments follow
			// the header rows in their original order.
			String noImageTags = ArticleViewUtil.stripFirstImage(htmlBody);
			bodyTags.addAll(ArticleViewUtil.splitHtmlTags(noImageTags));
			
			// The tags row is added only when tags is non-empty and is not the literal text
			// "null", in any case.
			if(!TextUtils.isEmpty(tags) && !tags.equalsIgnoreCase("null")) {
				String stringHtmlTag = "<h5>TAGS: " + createTagsLink(tags) + "</h5>";
				ArticleViewUtil.ViewSubType vtype = ArticleViewUtil.getViewType(stringHtmlTag);
				
				bodyTags.add(new ArticleViewUtil.ViewHolder(vtype.viewType, vtype.viewContentId, stringHtmlTag)); 
			}
		}		
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType must return values below this count; the enum's length must also cover
		// every integer that getArticleViewType maps, 0 to 11.
		return ArticleViewTypes.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// With no bundle, bodyTags is null and getCount returns 0, so the 0 fallback is not
		// reached through the list.
		return bodyTags != null ? bodyTags.get(position).getViewType() : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		int viewType = getItemViewType(position);
		// getArticleViewType's default branch means it never returns null, so the switch always
		// has a value to test.
		ArticleViewTypes enumType = getArticleViewType(viewType);

		// Only related-article rows respond to clicks; every other type falls through as disabled.
		boolean result = false;

		switch (enumType) {
		case RELATED_ARTICLES_VIEW:
			result = true;
			break;
		}
		return result;
	}


	@Override
	public int getCount() {
		return bodyTags != null ? bodyTags.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bodyTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps the stored integer to the enum by explicit number, for example 5 gives
	 * RELATED_ARTICLES_VIEW; any unlisted value, such as 12 or -1, becomes SPACER_VIEW.
	 */
	public ArticleViewTypes getArticleViewType(int viewType) {
		ArticleViewTypes result = null;
		switch (viewType) {
		case 0:
			result = ArticleViewTypes.TEXT_VIEW;
			break;
		case 1:
			result = ArticleViewTypes.IMAGE_VIEW;
			break;
		case 2:
			result = ArticleViewTypes.AUDIO_VIEW;
			break;
		case 3:
			result = ArticleViewTypes.VIDEO_VIEW;
			break;

		case 4:
			result = ArticleViewTypes.SLIDE_SHOW_VIEW;
			break;

		case 5:
			result = ArticleViewTypes.RELATED_ARTICLES_VIEW;
			break;

		case 6:
			result = ArticleViewTypes.RELATED_ARTICLES_HEADER;
			break;
			
		case 7:
			result = ArticleViewTypes.SPACER_VIEW;
			break;

		case 8:
			result = ArticleViewTypes.RELATED_ARTICLES_FOOTER;
			break;
			
		case 9:
			result = ArticleViewTypes.INNER_IMAGE_VIEW;
			break;
			
		case 10:
			result = ArticleViewTypes.COMMENTS_SOCIAL_VIEW;
			break;
			
		case 11:
			result = ArticleViewTypes.FOOTER_SPACING;
			break;
			
		default:
			result = ArticleViewTypes.SPACER_VIEW;

		}

		return result;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list hands back a convertView only for the same view type, so each holder cast below
		// matches the view it came from.
		View view = convertView;
		ArticleViewTypes type = null;
		int viewType = getItemViewType(position);
		type = getArticleViewType(viewType);
		
		switch (type) {

			case IMAGE_VIEW:
			case INNER_IMAGE_VIEW:
				final ImageViewHolder imageHolder;
				if (view == null) {
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
					imageHolder = new ImageViewHolder();
					imageHolder.mainImage = (ImageView) view.findViewById(R.id.main_image);
					view.setTag(imageHolder);
				}
				else {
					imageHolder = (ImageViewHolder) view.getTag();
				}
				
				// The zoom button is not kept in the holder, so it is looked up on every bind.
				final View btnZoom = view.findViewById(R.id.main_image_zoom);
				// An articleId of 0 skips the media lookup and hides the zoom button.
				if (articleId != 0) {
					ViewHolder item = bodyTags.get(position);
					final String mediaURL = UtilityMethods.getMediaUrl(mContext, articleId, item.getViewContentId());
					// The image request is made even when mediaURL is null or empty; only the zoom
					// button depends on the URL being non-empty. The listener is replaced on each
					// bind, so a recycled row opens its current URL.
					NetworkCache.getInstance().requestVolleyImage(mediaURL, imageHolder.imageContainer, imageHolder.mainImage);
					if (mediaURL != null && !mediaURL.isEmpty()) {
						btnZoom.setVisibility(View.VISIBLE);
						btnZoom.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MetricHelper.trackEvent("EVENT: ArticleClicksZoomImage", guid);
								Intent intent = UtilityMethods.getViewGalleryIntent(mContext, new String[] { mediaURL }, title, guid);
								mContext.startActivity(intent);
								
							}
						});
					} else {
						btnZoom.setVisibility(View.GONE);
					}
				} else {
					btnZoom.setVisibility(View.GONE);
				}
				break;
				
			case SLIDE_SHOW_VIEW:
				final SlideShowViewHolder slideShowHolder;
				if (view == null) {
	
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
					slideShowHolder = new SlideShowViewHolder();
	
					slideShowHolder.slideshowThumbImage = (ImageView) view.findViewById(R.id.slideshow_image);
					slideShowHolder.slideshowThumbImage.setImageResource(R.drawable.egdt_loading_img);
	
					slideShowHolder.slideshowPlayButton = (ImageButton) view.findViewById(R.id.btn_slideshow_play);
	
					view.setTag(slideShowHolder);
				} else {
					slideShowHolder = (SlideShowViewHolder) view.getTag();
				}
				ViewHolder item = bodyTags.get(position);
				
				final String [] slideshowUrls = UtilityMethods.getSlideShowUrls(mContext, articleId, item.getViewContentId());
				
				// With no slideshow URLs, the play button becomes INVISIBLE, which keeps its
				// layout space. Otherwise the button opens the gallery with every URL, while the
				// thumbnail uses only the first one.
				if(null == slideshowUrls || 0 >= slideshowUrls.length) {
					if (slideShowHolder.slideshowPlayButton != null) {
						slideShowHolder.slideshowPlayButton.setVisibility(View.INVISIBLE);
					}
				} else {
					if (slideShowHolder.slideshowPlayButton != null) {
						slideShowHolder.slideshowPlayButton.setVisibility(View.VISIBLE);

						slideShowHolder.slideshowPlayButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MetricHelper.trackEvent("EVENT: ArticleClicksGallery", guid);
								Intent intent = UtilityMethods.getViewGalleryIntent(mContext, slideshowUrls, title, guid);
								mContext.startActivity(intent);								
							}
						});
					}					
				}

				/*
				 * For the slideshow image we will use the first one url from slideShowUrls
				 */
				if (slideshowUrls != null && slideshowUrls.length > 0) {
					NetworkCache.getInstance().requestVolleyImage(slideshowUrls[0], slideShowHolder.imageContainer, slideShowHolder.slideshowThumbImage);
				}
				
				break;

			case VIDEO_VIEW:
				final VideoViewHolder videoHolder;
				if (view == null) {

					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
					videoHolder = new VideoViewHolder();

					videoHolder.videoThumbImage = (ImageView) view.findViewById(R.id.video_image);
					videoHolder.videoThumbImage.setImageResource(R.drawable.egdt_loading_img);

					videoHolder.videoPlayButton = (ImageButton) view.findViewById(R.id.btn_video_play);

					view.setTag(videoHolder);
				} else {
					videoHolder = (VideoViewHolder) view.getTag();
				}
				
				ViewHolder itemHolder = bodyTags.get(position);

				if(videoHolder.videoPlayButton != null) {
					// The content id is stored on the button's tag and read back in onClick, so a
					// recycled button resolves the video of the row it is currently bound to.
					videoHolder.videoPlayButton.setTag(itemHolder.getViewContentId());

					videoHolder.videoPlayButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The video URL is resolved at tap time; with articleId 0 it stays an
							// empty string and is still passed to the metric and the intent.
							String mediaURL = "";
							if (articleId != 0) {
								mediaURL = UtilityMethods.getVideoUrl(mContext, articleId, (String)v.getTag());
							}
							MetricHelper.trackEvent("EVENT: ArticlePlaysVideo", mediaURL);
							
							Intent playIntent = UtilityMethods.getVideoViewIntent(mContext, mediaURL);
							mContext.startActivity(playIntent);
						}
					});					
				}

				// The video thumbnail is the article's main image URL, not one chosen per video.
				NetworkCache.getInstance().requestVolleyImage(imageUrl, videoHolder.imageContainer, videoHolder.videoThumbImage);
				break;

			case TEXT_VIEW:
				DefaultTextHolder defaultHolder;
				if (view == null) {
	
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
					defaultHolder = new DefaultTextHolder();
					defaultHolder.textView = (TextView) view.findViewById(R.id.text_item);
					view.setTag(defaultHolder);
				} else {
					defaultHolder = (DefaultTextHolder) view.getTag();
				}
	
				// Links must be marked clickable and given LinkMovementMethod, or anchors in the
				// fragment would not react to taps.
				defaultHolder.textView.setLinksClickable(true);
				defaultHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
	
				final ViewHolder item1 = bodyTags.get(position);
				String tag = item1.getViewData();
				
				// The cast to Spannable below relies on fromHtml returning a mutable span type;
				// the size is reapplied on every bind so notifyTextSizeChanged reaches recycled
				// rows.
				Spanned txtSpan = Html.fromHtml(tag,null, new EngadgetTagHandler());
				// Removes the underlines from all the hrefs
				setTextViewSize(defaultHolder.textView);
				UtilityMethods.removeUnderLines(mContext, (Spannable) txtSpan);
			
				defaultHolder.textView.setText(txtSpan);
	
				break;
				
			case AUDIO_VIEW:
				AudioViewHolder audioHolder;
				if (view == null) {
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
					audioHolder = new AudioViewHolder();
					audioHolder.playPauseButton = (ImageButton) view.findViewById(R.id.playButton);
					audioHolder.seekBar = (SeekBar) view.findViewById(R.id.audio_seekbar);
					audioHolder.progressText = (TextView) view.findViewById(R.id.podcast_progress);

					view.setTag(audioHolder);
				} else {
					audioHolder = (AudioViewHolder) view.getTag();
				}
				
				ViewHolder item2 = bodyTags.get(position);
				
				View mAudioPlayerView = view.findViewById(R.id.layout_podcast_controls);
				// Each bind builds a Podcast from the article title, articleId and the row's
				// content id, then hands this row's control layout to the application-wide podcast
				// map.
				Podcast podcast = UtilityMethods.makePodcast(mContext, title, articleId, item2.getViewContentId());
				
				EngadgetApplication.getPodcastsMap().bindControls(podcast, mAudioPlayerView, false);
	

				break;

			case RELATED_ARTICLES_HEADER:
			case RELATED_ARTICLES_FOOTER:
			case SPACER_VIEW:
			case FOOTER_SPACING:
				// These rows are layout only and have nothing bound into them.
				if (view == null) {
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
				}
				break;
				
			case COMMENTS_SOCIAL_VIEW:
				CommentSocialViewHolder commentsHolder;
				if (view == null) {
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, type);
					commentsHolder = new CommentSocialViewHolder();
					commentsHolder.btnComments = (HotCommentButton) view.findViewById(R.id.btn_comments);
					view.setTag(commentsHolder);
				} else {
					commentsHolder = (CommentSocialViewHolder) view.getTag();
				}
				// The comment count is set on every bind, so a recycled row never keeps an older
				// count.
				commentsHolder.btnComments.setCommentCount(commentCount);
				
				
				break;

			case RELATED_ARTICLES_VIEW:
				if (view == null) {
					// Related-article rows are inflated with the spacer layout, and this adapter
					// binds nothing into them.
					view = ArticleViewUtil.createAdapterViewFromHTML(mContext, ArticleViewTypes.SPACER_VIEW);
				}
				break;
		}
		return view;
	}

	@Override
	public void updateListener(int size) {
		// adding one row for related articles header and
		// another row for footer
		RelatedViewHeader header = new RelatedViewHeader();
		bodyTags.add(header);
		for (int i = 0; i < size; i++) {
			bodyTags.add(new RelatedViewHolder());
		}
		RelatedViewFooter footer = new RelatedViewFooter();
		bodyTags.add(footer);
		notifyDataSetChanged();
	}
		
	/**
	 * Lazily fetches the default SharedPreferences and caches them in mPrefs.
	 */
	private SharedPreferences getPreferences() {
		if(mPrefs == null) {
			mPrefs = PreferenceManager.getDefaultSharedPreferences( mContext );
		}
		return mPrefs;
	}
	
	/**
	 * Splits on commas and wraps each part in a tag link, joining them with ", " and no trailing
	 * separator; for example "a,b" gives link(a), link(b). A null split result gives an empty
	 * string.
	 */
	private String createTagsLink(String tags) {
		String [] splits = StringUtil.split(tags, ',');
		String tagHtml = "";
		if(splits != null) {
			int len = splits.length;
			for(int i=0; i<len; ++i) {
				tagHtml += UtilityMethods.customLink("tag", splits[i]) + (i==len-1 ? "" : ", ");
			}
		}
		return tagHtml;
	}
	
	public void setTextViewSize(TextView txtView) {
		// Uses the sp unit, so the system font scale also applies.
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, prtextSize);
	}
	
	/**
	 * Changes only the in-memory size and rebinds visible rows; the preference is not written
	 * here.
	 */
	public void notifyTextSizeChanged(int newTextSize) {
		prtextSize = newTextSize;
		
		notifyDataSetChanged();
	}


	/**
	 * A fixed six-cell adapter in which every cell loads the outer adapter's imageUrl. It declares
	 * its own mContext, which hides the outer one.
	 */
	class GalleryImageAdapter extends BaseAdapter {

		private int galleryImageSize;
		private Context mContext;

		public GalleryImageAdapter(Context c) {
			mContext = c;
			// Cells are squares whose side is this dimension resource in pixels.
			galleryImageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.article_view_slideshow_imagesize);
		}

		public int getCount() {
			return 6;
		}

		public Object getItem(int index) {
			return index;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int index, View cview, ViewGroup viewGroup) {
			ImageView imgView = null;
			if (cview == null) {
				imgView = new ImageView(mContext);
				int widthHieght = galleryImageSize;
				imgView.setLayoutParams(new AbsListView.LayoutParams(widthHieght, widthHieght));
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imgView = (ImageView) cview;
			}

			// The placeholder is set before the request so a recycled cell does not show its
			// previous image while loading.
			imgView.setImageResource(R.drawable.egdt_loading_img);
			NetworkCache.getInstance().requestVolleyImage(imageUrl, null, imgView);

			// Padding is in raw pixels: cells 1 and 4 get no horizontal padding, the rest get 10
			// on each side, and all cells get 20 above and below.
			if (index == 1 || index == 4) {
				imgView.setPadding(0, 20, 0, 20);

			} else {
				imgView.setPadding(10, 20, 10, 20);

			}

			cview = imgView;
			return cview;
		}
	}
}
