/*
 * Turns an article's HTML body into an ordered list of blocks and inflates a row layout for each
 * kind of block. splitHtmlTags walks the text with mediaRegex and cuts out each <a data-ch-...>
 * anchor as its own block. The HTML between anchors is kept as text blocks. getViewType gives
 * every block a type number, which lines up with ArticleViewTypes, plus the first quoted value in
 * the block as its id. createAdapterViewFromHTML maps a type to its row layout, and the holder
 * classes carry the child views and image request of an inflated row.
 */
package com.garrobex.mobile.engadget.ui.articleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.widget.HotCommentButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ArticleViewUtil
{
	private static String TAG = "Engadget - ArticleViewUtil";
	/**
	 * Group 2 is the anchor alone: <a data-ch-, then everything up to the first >, then an
	 * optional </a>. The optional <p> and </p> around it belong to the whole match only, so they
	 * are dropped from the neighbouring text blocks.
	 */
	private static Pattern mediaRegex = Pattern.compile( "(<p>)?((<a data-ch-){1}[^>]*>{1}(</a>)?)(</p>)?" );

	private static final String start_tag = "<a data-ch-";

	/**
	 * The order matters because getViewType returns index+1. So image-id gives 1 (IMAGE_VIEW),
	 * related-id gives 5 and footer gives 11 (FOOTER_SPACING), matching the enum numbers.
	 * Inserting or moving an entry shifts every type after it, and the first prefix that matches
	 * wins.
	 */
	public static String[] TAGS =
	{
		start_tag + "image-id",
		start_tag + "audio-id",
		start_tag + "video-id",
		start_tag + "slideshow-id",
		start_tag + "related-id",
		start_tag + "relatedheaderid",
		start_tag + "spacer",
		start_tag + "relatedfooter",
		start_tag + "photo-id",
		start_tag + "comments",
		start_tag + "footer"
	};

	private static final String end_tag = "/a>";

	public enum ArticleViewTypes
	{
		/**
		 * Each number equals the constant's ordinal, and RelatedViewHolder and its siblings pass
		 * ordinal() where getViewType numbers are expected, so a new constant has to be appended
		 * with the next number.
		 */
		TEXT_VIEW(0), IMAGE_VIEW(1), AUDIO_VIEW(2), VIDEO_VIEW(3), SLIDE_SHOW_VIEW(4), RELATED_ARTICLES_VIEW(5),
		RELATED_ARTICLES_HEADER(6), SPACER_VIEW(7), RELATED_ARTICLES_FOOTER(8),INNER_IMAGE_VIEW(9), COMMENTS_SOCIAL_VIEW(10), FOOTER_SPACING(11);

		private int viewType;

		ArticleViewTypes(int type)
		{
			viewType = type;
		}

		public int getViewType()
		{
			return viewType;
		}
	};

	/**
	 * Shared base of the row holders; imageContainer keeps the Volley container of the row's image
	 * request.
	 */
	static class BaseTypeHolder
	{
		ImageLoader.ImageContainer imageContainer;
	}

	static class DefaultTextHolder extends BaseTypeHolder
	{
		TextView textView;
	}

	static class ImageViewHolder extends BaseTypeHolder
	{
		ImageView mainImage;
	}

	static class AudioViewHolder extends BaseTypeHolder
	{
		ImageButton playPauseButton;
		SeekBar seekBar;
		TextView progressText;
	}

	static class VideoViewHolder extends BaseTypeHolder
	{
		ImageButton videoPlayButton;
		ImageView videoThumbImage;
	}

	static class SlideShowViewHolder extends BaseTypeHolder
	{
		ImageButton slideshowPlayButton;
		ImageView slideshowThumbImage;
	}

	/**
	 * Carries only a type: the enum ordinal, an empty id and null HTML, with no article markup
	 * behind it.
	 */
	public static class RelatedViewHolder extends ViewHolder
	{
		public RelatedViewHolder()
		{
			super(ArticleViewTypes.RELATED_ARTICLES_VIEW.ordinal(),"",null);
		}
	}

	public static class RelatedViewHeader extends ViewHolder
	{
		public RelatedViewHeader()
		{
			super(ArticleViewTypes.RELATED_ARTICLES_HEADER.ordinal(),"",null);
		}
	}

	public static class RelatedViewFooter extends ViewHolder
	{
		public RelatedViewFooter()
		{
			super(ArticleViewTypes.RELATED_ARTICLES_FOOTER.ordinal(),"",null);
		}
	}

	static class CommentSocialViewHolder extends BaseTypeHolder
	{
		public HotCommentButton btnComments;
	}

	static class RelatedContentsViewHolder extends BaseTypeHolder
	{
		public TextView title;
		public TextView byline;
		public ImageView thumb;
	}

	/**
	 * One block of the article: viewType is an ArticleViewTypes number, viewContentId is the first
	 * quoted value of the tag or empty, and viewData is the raw HTML of the block.
	 */
	static public class ViewHolder
	{
		public int viewType;
		public String viewContentId;
		public String viewData;

		public ViewHolder(int tagType, String strMediaId,String stringHtmlTag)
		{
			viewType = tagType;
			viewContentId = strMediaId;
			viewData = stringHtmlTag;
		}

		public int getViewType()
		{
			return viewType;
		}

		public String getViewContentId()
		{
			return viewContentId;
		}
		
		public String getViewData(){
			return viewData;
		}
	}

	/**
	 * Result of getViewType before it is copied into a ViewHolder.
	 */
	public static class ViewSubType
	{
		public int	viewType;
		public String	viewContentId;

		public ViewSubType(int tag, String id)
		{
			viewType = tag;
			viewContentId = id;
		}
	}
	
	/**
	 * Each call inflates a new view. RELATED_ARTICLES_VIEW has no case here, so for it the method
	 * returns null.
	 */
	public static View createAdapterViewFromHTML(Context ctx, ArticleViewTypes viewType)
	{
		View view = null;

		switch (viewType)
		{
			case TEXT_VIEW:
			{
				view = getTextView(ctx);
				break;
			}

			case IMAGE_VIEW:
			{
				view = getImageView(ctx);
				break;
			}

			case AUDIO_VIEW:
			{
				view = getPodcastAudio(ctx);
				break;
			}

			case VIDEO_VIEW:
			{
				view = getVideoView(ctx);
				break;
			}

			case SLIDE_SHOW_VIEW:
			{
				view = getSlideShowView(ctx);
				break;
			}

			case RELATED_ARTICLES_HEADER:
			{
				view = getRelatedHeaderView(ctx);
				break;
			}

			case SPACER_VIEW:
			{
				view = getSpacerView(ctx);
				break;
			}

			case RELATED_ARTICLES_FOOTER:
			{
				view = getRelatedFooterView(ctx);
				break;
			}

			case INNER_IMAGE_VIEW:
			{
				view = getInnerImageView(ctx);
				break;
			}

			case COMMENTS_SOCIAL_VIEW:
			{
				view = getCommentsSocialView(ctx);
				break;
			}
			case FOOTER_SPACING:{
				view = getFooterSpacingView(ctx);
				break;
			}
		}

		return view;
	}

	/**
	 * Each helper below inflates with a null parent, so the layout_ attributes on the layout's
	 * root element are ignored.
	 */
	private static View getRelatedFooterView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.related_article_footer_item, null);
	}

	private static View getRelatedHeaderView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.related_article_header_item, null);
	}

	private static View getSpacerView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.spacer_item, null);
	}

	private static View getTextView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.text_view_item, null);
	}

	private static View getImageView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.image_view_item, null);
	}

	private static View getInnerImageView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.innerimage_view_item, null);
	}

	/**
	 * Each view will consist of a video thumbnail image
	 */
	private static View getVideoView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.video_view_item, null);
	}

	/**
	 * Audio need to have seekbar and play button along with story text
	 */
	private static View getPodcastAudio(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.podcast_view_item, null);
	}

	private static View getSlideShowView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.slideshow_view_item, null);
	}

	private static View getCommentsSocialView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.comments_social_view_item, null);
	}
	
	private static View getFooterSpacingView(Context ctx)
	{
		LayoutInflater inflator = LayoutInflater.from(ctx);
		return inflator.inflate(R.layout.footer_spacer_item, null);
	}

	/**
	 * Returns the text between the first two double quotes, e.g. <a data-ch-image-id="42"> gives
	 * 42, or an empty string when there is no quote. A tag with an opening quote must also have a
	 * closing one, because an endindex of -1 makes substring throw.
	 */
	private static String stripMediaId(String htmlTag)
	{
		String result = "";
		int startindex = htmlTag.indexOf("\"");

		if (startindex != -1)
		{
			int endindex = htmlTag.indexOf("\"", startindex + 1);
			result = htmlTag.substring(startindex + 1, endindex);
		}

		return result;
	}

	/**
	 * Tests the block against each TAGS prefix in order. A match gives type j+1 and the quoted id.
	 * Anything else falls through to 0 (TEXT_VIEW) with an empty id, so quotes in ordinary text
	 * are never read as ids.
	 */
	static ViewSubType getViewType(String stringHtmlTag)
	{
		int defaultTagsize = TAGS.length;

		for (int j = 0; j < defaultTagsize; j++)
		{
			if (stringHtmlTag.startsWith(TAGS[j]))
			{
				return new ViewSubType(j + 1, stripMediaId(stringHtmlTag));
			}
		}

		return new ViewSubType(0, "");
	}
	
	/**
	 * Removes only the first photo-id anchor, with its optional </a> and wrapping <p></p>, and
	 * returns null for null or empty input. The attribute must follow the prefix directly as
	 * data-ch-photo-id=, unlike mediaRegex, which accepts any attribute.
	 */
	public static String stripFirstImage(String htmlText){
		if (htmlText==null || htmlText.isEmpty()){
			return null;
		}
		String regex = "(<p>)?(<a data-ch-photo-id=){1}[^>]*>{1}(</a>)?(</p>)?";
		return htmlText.replaceFirst(regex, "");
		
	}

	/**
	 * Returns an empty list, not null, for null or empty input. For example, Hi<a
	 * data-ch-video-id="7">bye gives three holders: text Hi (type 0), the anchor (type 3, id 7)
	 * and text bye (type 0).
	 */
	public static List<ViewHolder> splitHtmlTags(String htmlText)
	{
		List<ViewHolder> array = new ArrayList<ViewHolder>();

		if (htmlText==null || htmlText.isEmpty()){
			return array;
		}
		
		Matcher m = mediaRegex.matcher(htmlText);
		int start = 0;
		int end = 0;
		String media = null;
		ViewSubType tagType;
		String stringHtmlTag;

		// <a data-ch-tag></a> will be processed while any other html blocks will be processed as normal text
		while (m.find())
		{
			start = m.start();
			// A text block is added only when there is text between the previous match end and
			// this match start, so back-to-back anchors produce no empty blocks.
			if (start > end)
			{
				stringHtmlTag = htmlText.substring(end, start);
				tagType = getViewType(stringHtmlTag);
				array.add(new ViewHolder(tagType.viewType, tagType.viewContentId, stringHtmlTag));
			}

			// The block keeps group 2 rather than the whole match, so the <p> wrapper is not
			// stored.
			media = m.group(2);
			tagType = getViewType(media);
			array.add(new ViewHolder(tagType.viewType, tagType.viewContentId, media));

			// end moves past the whole match, including any </p>, so the next text block starts
			// after it.
			end = m.end();
		}

		// Text after the last anchor, or the whole input when nothing matched, becomes the final
		// block if it is non-empty.
		stringHtmlTag = htmlText.substring(end);
		if (!stringHtmlTag.isEmpty())
		{
			tagType = getViewType(stringHtmlTag);
			array.add(new ViewHolder(tagType.viewType, tagType.viewContentId, stringHtmlTag));
		}

		return array;
	}
}
