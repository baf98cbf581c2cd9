/*
 * Renders an article body, held as a list of typed Content blocks, inside a RecyclerView.
 * getItemViewType maps each block's type string to an int constant, onCreateViewHolder inflates
 * the matching layout and wraps it in a holder class, and onBindViewHolder casts the holder by
 * that same int and calls its bind with the item at that position. Every holder reads the
 * adapter's shared context, inflater and system display metrics, and the gallery flag chooses the
 * page background of WebView embeds. Images load through Glide, tweets through the Twitter kit,
 * and embedded videos and Instagram posts as iframes in a WebView. Taps on videos, slideshows, buy
 * links, unrecognized blocks and links inside embeds start other activities or view intents.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.activities.EngadgetWebViewActivity;
import com.garrobex.mobile.engadget.activities.SlideshowActivity;
import com.garrobex.mobile.engadget.activities.VideoActivity;
import com.garrobex.mobile.engadget.models.Content;
import com.garrobex.mobile.engadget.models.ContentList;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.SlideshowItem;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;
import com.garrobex.mobile.engadget.utils.MetricsHelper;
import com.garrobex.mobile.engadget.utils.MillennialAdsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.TweetUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag, used when a YouTube embed URL has to be built from a hash.
     */
    public static final String TAG = ContentAdapter.class.getSimpleName();
    /**
     * View type ids that tie the three adapter callbacks together; they must stay distinct, and
     * none may equal -1, which getItemViewType returns for types it does not recognize.
     */
    private final int HEADER = 1, PARAGRAPH = 2, IMAGE = 3, BLOCK_QUOTE = 4, LIST = 5;
    private final int VIDEO = 6, EMBED_VIDEO = 7, SLIDESHOW = 8, REVIEW_CARD = 9, TWEET = 10;
    private final int AD = 11, INSTAGRAM = 12, UNKNOWN = 13;

    /**
     * Whole-screen metrics from the system resources, read once per adapter instance; every pixel
     * height and iframe size below is derived from widthPixels and density.
     */
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    private LayoutInflater inflater;
    private Context context;
    private List<Content> contentList;
    /**
     * False unless the three-argument constructor sets it; it only switches the iframe page
     * background between white and black.
     */
    private boolean mIsGalleryItemContent;

    /**
     * Keeps the caller's list itself, so later changes to that list are seen on the next count or
     * bind; the inflater comes from the same context.
     */
    public ContentAdapter(Context context, List<Content> contentList) {
        this.context = context;
        this.contentList = contentList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Delegates first so context, list and inflater are set before the flag.
     */
    public ContentAdapter(Context context, List<Content> contentList, boolean isGalleryItemContent) {
        this(context, contentList);
        mIsGalleryItemContent = isGalleryItemContent;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no other callback runs and the list never has to be
        // dereferenced.
        return contentList != null ? contentList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The string-to-constant switch; a null type and any string not listed both fall through
        // to -1.
        Content content = contentList.get(position);
        String type = content.getType();

        if (type != null) {
            switch (type) {
                case "header":
                    return HEADER;
                case "paragraph":
                    return PARAGRAPH;
                case "image":
                    return IMAGE;
                case "blockquote":
                    return BLOCK_QUOTE;
                case "list":
                    return LIST;
                case "video":
                    return VIDEO;
                case "embedded_video":
                    return EMBED_VIDEO;
                case "slideshow":
                    return SLIDESHOW;
                case "review_card":
                    return REVIEW_CARD;
                case "tweet":
                    return TWEET;
                case "ad":
                    return AD;
                case "instagram":
                    return INSTAGRAM;
                case "unknown":
                    return UNKNOWN;
                default:
                    // -1 reaches the default branches: onCreateViewHolder builds an UnknownHolder
                    // for it, while onBindViewHolder does nothing, so that row keeps its bare
                    // inflated layout with no click handler.
                    return -1;
            }
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;

        // Every branch inflates with attachToRoot false, as RecyclerView requires, because it
        // attaches the returned view itself.
        switch (viewType) {
            case HEADER:
                v = inflater.inflate(R.layout.content_header, parent, false);
                viewHolder = new HeaderHolder(v);
                break;
            case PARAGRAPH:
                if (!mIsGalleryItemContent) {
                    v = inflater.inflate(R.layout.content_paragraph, parent, false);
                }
                else {
                    v = inflater.inflate(R.layout.content_paragraph, parent, false);
                }
                viewHolder = new ParagraphHolder(v);
                break;
            case IMAGE:
                v = inflater.inflate(R.layout.content_image, parent, false);
                viewHolder = new ImageHolder(v);
                break;
            case BLOCK_QUOTE:
                v = inflater.inflate(R.layout.content_block_quote, parent, false);
                viewHolder = new BlockQuoteHolder(v);
                break;
            case LIST:
                v = inflater.inflate(R.layout.content_list, parent, false);
                viewHolder = new ListHolder(v);
                break;
            case VIDEO:
                v = inflater.inflate(R.layout.content_video, parent, false);
                viewHolder = new VideoHolder(v);
                break;
            case EMBED_VIDEO:
                v = inflater.inflate(R.layout.content_youtube, parent, false);
                viewHolder = new EmbeddedVideoHolder(v);
                break;
            case SLIDESHOW:
                v = inflater.inflate(R.layout.content_slideshow, parent, false);
                viewHolder = new SlideshowHolder(v);
                break;
            case REVIEW_CARD:
                v = inflater.inflate(R.layout.content_review_card, parent, false);
                viewHolder = new ReviewCardHolder(v);
                break;
            case TWEET:
                v = inflater.inflate(R.layout.content_tweet, parent, false);
                viewHolder = new TweetHolder(v);
                break;
            case AD:
                v = inflater.inflate(R.layout.ad_item, parent, false);
                viewHolder = new AdHolder(v);
                break;
            case INSTAGRAM:
                // Instagram posts reuse the video embed layout, so InstagramHolder looks up the
                // same youtube_view WebView id that EmbeddedVideoHolder uses.
                v = inflater.inflate(R.layout.content_youtube, parent, false);
                viewHolder = new InstagramHolder(v);
                break;
            case UNKNOWN:
                v = inflater.inflate(R.layout.content_unknown, parent, false);
                viewHolder = new UnknownHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.content_unknown, parent, false);
                viewHolder = new UnknownHolder(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type the holder was created with, not on a fresh lookup, so each cast
        // matches the class built in onCreateViewHolder for that type.
        switch (holder.getItemViewType()) {
            case HEADER:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.bind(contentList.get(position));
                break;
            case PARAGRAPH:
                ParagraphHolder paragraphHolder = (ParagraphHolder) holder;
                paragraphHolder.bind(contentList.get(position));
                break;
            case IMAGE:
                ImageHolder imageHolder = (ImageHolder) holder;
                imageHolder.bind(contentList.get(position));
                break;
            case BLOCK_QUOTE:
                BlockQuoteHolder blockQuoteHolder = (BlockQuoteHolder) holder;
                blockQuoteHolder.bind(contentList.get(position));
                break;
            case LIST:
                ListHolder listHolder = (ListHolder) holder;
                listHolder.bind(contentList.get(position));
                break;
            case VIDEO:
                VideoHolder videoHolder = (VideoHolder) holder;
                videoHolder.bind(contentList.get(position));
                break;
            case EMBED_VIDEO:
                EmbeddedVideoHolder embededVideoHolder = (EmbeddedVideoHolder) holder;
                embededVideoHolder.bind(contentList.get(position));
                break;
            case SLIDESHOW:
                SlideshowHolder slideshowHolder = (SlideshowHolder) holder;
                slideshowHolder.bind(contentList.get(position));
                break;
            case REVIEW_CARD:
                ReviewCardHolder reviewCardHolder = (ReviewCardHolder) holder;
                reviewCardHolder.bind(contentList.get(position));
                break;
            case TWEET:
                TweetHolder tweetHolder = (TweetHolder) holder;
                tweetHolder.bind(contentList.get(position));
                break;
            case AD:
                AdHolder adHolder = (AdHolder) holder;
                // Ad rows ignore their Content item; only their position in the list matters.
                adHolder.bind();
                break;
            case INSTAGRAM:
                InstagramHolder igHolder = (InstagramHolder) holder;
                igHolder.bind(contentList.get(position));
                break;
            case UNKNOWN:
                UnknownHolder unknownHolder = (UnknownHolder) holder;
                unknownHolder.bind(contentList.get(position));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a header block's HTML text with links that can be tapped.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        TextView deck_text;

        public HeaderHolder(View itemView) {
            super(itemView);
            deck_text = (TextView) itemView.findViewById(R.id.text);
        }

        public void bind(final Content deck) {
            // Uses the framework Html.fromHtml, while paragraphs, list text and pros and cons go
            // through the EngadgetUtils helper.
            deck_text.setText(Html.fromHtml(deck.getText()));
            // Without LinkMovementMethod the URL spans from the HTML would be drawn but would not
            // react to taps.
            deck_text.setMovementMethod(LinkMovementMethod.getInstance());
            // An opaque ARGB colour literal for links; the same value is used for every text block
            // in this adapter.
            deck_text.setLinkTextColor(0xFF282828);
        }
    }

    /**
     * Shows a paragraph block as HTML with clickable links, styled like the header.
     */
    public class ParagraphHolder extends RecyclerView.ViewHolder {

        TextView paragraph_text;

        public ParagraphHolder(View itemView) {
            super(itemView);
            paragraph_text = (TextView) itemView.findViewById(R.id.paragraph);
        }

        public void bind(final Content paragraph) {
            paragraph_text.setText(EngadgetUtils.fromHtml(paragraph.getText()));
            paragraph_text.setMovementMethod(LinkMovementMethod.getInstance());
            paragraph_text.setLinkTextColor(0xFF282828);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView image_view;
        private TextView caption;
        private ProgressBar progress_bar;

        public ImageHolder(View itemView) {
            super(itemView);
            image_view = (ImageView) itemView.findViewById(R.id.image);
            caption = (TextView) itemView.findViewById(R.id.caption);
            progress_bar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        /**
         * The spinner is shown again on every bind because a recycled holder may have hidden it
         * while loading an earlier image.
         */
        public void bind(Content image) {

            progress_bar.setVisibility(View.VISIBLE);

            // dontTransform stops Glide from applying a scaling transformation, so the bitmap is
            // handed to the ImageView as decoded.
            Glide.with(context)
                    .load(image.getUrl())
                    .dontTransform()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progress_bar.setVisibility(View.GONE);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progress_bar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(image_view);

            // The caption is shown whenever it is non-null, even if empty, and hidden otherwise so
            // a recycled holder drops the previous image's caption.
            if (image.getCaption() != null) {
                caption.setVisibility(View.VISIBLE);
                caption.setText(image.getCaption());
            }
            else {
                caption.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders a block quote into a LinearLayout that is filled at bind time.
     */
    public class BlockQuoteHolder extends RecyclerView.ViewHolder {

        private LinearLayout block_quote_layout;

        public BlockQuoteHolder(View itemView) {
            super(itemView);
            block_quote_layout = (LinearLayout) itemView.findViewById(R.id.block_quote);
        }

        public void bind(Content blockQuote) {

            if (blockQuote.hasComponents()) {
                List<ContentList> components = blockQuote.getComponents();

                for (List<Content> contents : components) {
                    for (Content content : contents) {
                    }
                }
            }
            else {
                // With no components, the quote's whole text goes into a header-style row;
                // inflating with a null parent drops the XML root's layout params, so addView
                // gives the row the container's defaults.
                View item = inflater.inflate(R.layout.content_header, null);
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setText(Html.fromHtml(blockQuote.getText()));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                block_quote_layout.addView(item);
            }
        }
    }

    /**
     * Builds a bulleted list at bind time: each component becomes one inflated bullet row holding
     * that component's paragraphs and images in order.
     */
    private class ListHolder extends RecyclerView.ViewHolder {

        LinearLayout content_list;

        public ListHolder(View itemView) {
            super(itemView);
            content_list = (LinearLayout) itemView.findViewById(R.id.content_list);
        }

        public void bind(Content list) {
            // Each ContentList is iterated as a List of Content, one list per bullet.
            List<ContentList> components = list.getComponents();

            for (List<Content> contents : components) {

                View bullet = inflater.inflate(R.layout.content_list_item, null);
                LinearLayout bulletContainer = (LinearLayout) bullet.findViewById(R.id.bullet_layout);

                for (Content content : contents) {
                    // Only paragraph and image children produce views; a child of any other type
                    // adds nothing to its bullet.
                    if (content.getType().equals("paragraph")) {

                        TextView textView = (TextView) inflater.inflate(R.layout.content_list_paragraph_item, null);
                        textView.setText(EngadgetUtils.fromHtml(content.getText()));
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setLinkTextColor(0xFF282828);
                        bulletContainer.addView(textView);
                    }
                    else {
                        if (content.getType().equals("image")) {
                            RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.content_image, null);

                            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
                            final ProgressBar progress_bar = (ProgressBar) imageLayout.findViewById(R.id.progress);
                            TextView caption = (TextView) imageLayout.findViewById(R.id.caption);
                            // List images never show a caption, whatever the child carries.
                            caption.setVisibility(View.GONE);

                            // Same load and spinner handling as ImageHolder; progress_bar is
                            // declared final so the anonymous listener can capture this bullet's
                            // own spinner.
                            Glide.with(context)
                                    .load(content.getUrl())
                                    .dontTransform()
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            progress_bar.setVisibility(View.GONE);
                                            return false;
                                        }
                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            progress_bar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .into(imageView);

                            bulletContainer.addView(imageLayout);
                        }
                    }
                }
                // The bullet row is appended only after all of its children have been added.
                content_list.addView(bullet);
            }
        }
    }

    /**
     * Shows a video thumbnail in a 16:9 box; a tap opens VideoActivity for that video.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {

        TextView video_length;
        ImageView thumbnail;

        public VideoHolder(View itemView) {
            super(itemView);
            video_length = (TextView) itemView.findViewById(R.id.video_length);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }

        public void bind(final Content video) {

            // Height is 9/16 of the screen width in integer arithmetic, multiplying before
            // dividing: at 1080 px, 9720 / 16 = 607.5, truncated to 607.
            thumbnail.getLayoutParams().height = ((metrics.widthPixels * 9 / 16));

            // centerCrop fills the 16:9 box; on a failed load the inactive icon drawable is shown
            // instead.
            Glide.with(context)
                    .load(video.getThumbnail())
                    .centerCrop()
                    .error(R.drawable.ic_engadget_inactive)
                    .into(thumbnail);

            // A new listener on every bind points a recycled thumbnail at the current item; the
            // video is identified to VideoActivity only by its hash under the "video_hash" extra.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoIntent = new Intent(context, VideoActivity.class);
                    videoIntent.putExtra("video_hash", video.getHash());
                    context.startActivity(videoIntent);
                }
            });
        }

    }

    /**
     * Plays an embedded video by loading a small HTML page holding one iframe into a WebView and
     * sending any navigation out of that frame to an external app.
     */
    public class EmbeddedVideoHolder extends RecyclerView.ViewHolder {

        private WebView em_video;


        public EmbeddedVideoHolder(View itemView) {
            super(itemView);
            em_video = (WebView)itemView.findViewById(R.id.youtube_view);
        }

        public void bind(final Content video) {

            // Width is screen pixels divided by density, minus 16, as a float string: 1080 px at
            // density 3.0 gives 360.0 - 16 = "344.0".
            String width = String.valueOf((metrics.widthPixels / metrics.density) - 16);
            String height;

            // Vine sources get a square frame and keep the layout's own WebView height; all other
            // sources get 16:9, and a null source throws here.
            if (video.getSource().equals("vine")) {
                height = width;
            } else {
                // The integer 16:9 pixel height is divided by density, then 9 is taken off: 607 /
                // 3.0 = 202.33, giving about "193.33333", while the WebView itself is set to 607
                // px.
                height = String.valueOf(((metrics.widthPixels * 9 / 16) / metrics.density) - 9);
                em_video.getLayoutParams().height = ((metrics.widthPixels * 9 / 16));
            }

            String url = video.getUrl();

            // Without a URL the item is treated as YouTube and its hash builds the embed address;
            // the URL is logged under TAG.
            if (video.getUrl() == null) {
                url = "https://www.youtube.com/embed/" + video.getHash() + "?wmode=opaque";
                Log.d(TAG, url);
            }

            // Black in gallery content and white otherwise, so the page behind the iframe matches
            // its surroundings.
            String backgroundColor;
            if (mIsGalleryItemContent) {
                backgroundColor = "black";
            }
            else {
                backgroundColor = "white";
            }

            String frameVideo = "<html><body style=\"background-color:" + backgroundColor + ";\">" +
                    "<iframe width=\"" + width + "\" height=\"" + height + "\" src=\"" + url + "\" frameborder=\"0\" allowfullscreen></iframe>" +
                    "</body></html>";



//            For 7.0
            if (Build.VERSION.SDK_INT >= 24)
                em_video.setWebViewClient(new WebViewClient() {
                    // On API 24 and up WebView calls this request-based overload; returning true
                    // always cancels the in-frame navigation, and the link is opened outside
                    // instead.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Intent i;

                        // YouTube links go to the app whose package name is in
                        // R.string.youtube_package, with the URL the frame asked for; other
                        // sources open the item's own URL, not the requested one.
                        if (video.getSource().equals("youtube")) {
                            i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            i.setPackage(context.getString(R.string.youtube_package));
                        }
                        else {
                            i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(video.getUrl()));
                        }

                        // NEW_TASK lets startActivity succeed even when the adapter's context is
                        // not an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(i);
                        }
                        catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                });

            else
//            For below 7.0
                em_video.setWebViewClient(new WebViewClient() {
                    // The string overload that WebView calls below API 24; it follows the same
                    // rules as the branch above.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent i;

                        if (video.getSource().equals("youtube")) {
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.setPackage(context.getString(R.string.youtube_package));
                        }
                        else {
                            i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(video.getUrl()));
                        }

                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(i);
                        }
                        catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });

            // Scripts are turned on before the page loads so the player inside the iframe can run.
            em_video.getSettings().setJavaScriptEnabled(true);
            // The page is passed in as a string, so it has no base URL and the iframe's src must
            // be absolute.
            em_video.loadData(frameVideo, "text/html", "utf-8");

        }
    }

    /**
     * Shows an Instagram post by loading an iframe of its embed page into a WebView, the same way
     * EmbeddedVideoHolder does.
     */
    public class InstagramHolder extends RecyclerView.ViewHolder {

        private WebView ig_view;


        public InstagramHolder(View itemView) {
            super(itemView);
            ig_view = (WebView)itemView.findViewById(R.id.youtube_view);
        }

        public void bind(final Content post) {

            // Same width as video embeds, but a 4:3 portrait height: at 1080 px the view becomes
            // 1440 px tall and the iframe 1440 / 3.0 - 9 = "471.0".
            String width = String.valueOf((metrics.widthPixels / metrics.density) - 16);
            String height = String.valueOf(((metrics.widthPixels * 4 / 3) / metrics.density) - 9);
            ig_view.getLayoutParams().height = ((metrics.widthPixels * 4 / 3));


            // The embed address is built only from the post hash; the item's URL is not read.
            String url = "https://www.instagram.com/p/" + post.getHash() + "/embed/captioned/?cr=1&v=7";


            String backgroundColor;
            if (mIsGalleryItemContent) {
                backgroundColor = "black";
            }
            else {
                backgroundColor = "white";
            }

            String frameVideo = "<html><body style=\"background-color:" + backgroundColor + ";\">" +
                    "<iframe width=\"" + width + "\" height=\"" + height + "\" src=\"" + url + "\" frameborder=\"0\" allowfullscreen></iframe>" +
                    "</body></html>";


//            For 7.0
            if (Build.VERSION.SDK_INT >= 24)
                ig_view.setWebViewClient(new WebViewClient() {
                    // Any navigation out of the frame becomes a plain view intent with no package
                    // and no NEW_TASK flag; every exception is swallowed, and returning true keeps
                    // the WebView on the embed.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            context.startActivity(i);
                        } catch (Exception e) {
                        }

                        return true;
                    }

                });

            else
//            For below 7.0
                ig_view.setWebViewClient(new WebViewClient() {
                    // The pre-API 24 overload, with the same behaviour as above.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(i);
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

            ig_view.getSettings().setJavaScriptEnabled(true);
            ig_view.loadData(frameVideo, "text/html", "utf-8");

        }
    }

    /**
     * Shows a slideshow's title, slide count and a 4:3 cover image; a tap opens SlideshowActivity
     * with every item.
     */
    private class SlideshowHolder extends RecyclerView.ViewHolder {

        TextView title, slide_count;
        ImageView thumbnail;

        public SlideshowHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            slide_count = (TextView) itemView.findViewById(R.id.slide_count);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }

        public void bind(final Content slideshow) {

            // 4:3 height from the screen width: 1080 * 3 / 4 = 810 px.
            thumbnail.getLayoutParams().height = ((metrics.widthPixels * 3 / 4));
            title.setText(slideshow.getTitle());
            // The count shows every item, including those whose media is not an image.
            slide_count.setText(String.valueOf(slideshow.getItems().size()));

            // The first item whose media type is "image" supplies the cover, and break stops after
            // that one load; if no item is an image, no load is started.
            for(SlideshowItem item : slideshow.getItems()) {
                if (item.getMedia().getType().equals("image")) {
                    Glide.with(context)
                            .load(item.getMedia().getUrl())
                            .centerCrop()
                            .error(R.drawable.ic_engadget_inactive)
                            .into(thumbnail);
                    break;
                }
            }

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, SlideshowActivity.class);
                    // The raw ArrayList cast holds only if getItems returns an ArrayList at
                    // runtime; any other List type throws ClassCastException on tap.
                    i.putParcelableArrayListExtra("slideshow_items", (ArrayList) slideshow.getItems());
                    context.startActivity(i);

                    // The metrics event is recorded after the activity start has been requested.
                    MetricsHelper.trackEvent("EVENT: Gallery Selected");
                }
            });
        }

    }

    /**
     * Fills a review card: company, product, price, score, summary, pros, cons and an optional buy
     * button.
     */
    private class ReviewCardHolder extends RecyclerView.ViewHolder {

        TextView company, product, price, score, summary_text;
        Button buy_now;
        LinearLayout summary_layout, pros_layout, cons_layout;
        RelativeLayout score_layout;

        public ReviewCardHolder(View itemView) {
            super(itemView);

            company = (TextView) itemView.findViewById(R.id.company);
            product = (TextView) itemView.findViewById(R.id.product);
            price = (TextView) itemView.findViewById(R.id.price);
            score = (TextView) itemView.findViewById(R.id.score);
            summary_text = (TextView) itemView.findViewById(R.id.summary_text);
            buy_now = (Button) itemView.findViewById(R.id.buy_now);
            pros_layout = (LinearLayout) itemView.findViewById(R.id.pros_layout);
            cons_layout = (LinearLayout) itemView.findViewById(R.id.cons_layout);
            score_layout = (RelativeLayout) itemView.findViewById(R.id.score_layout);
        }

        private void bind(final Content reviewCard) {

            company.setText(reviewCard.getCompany());
            product.setText(reviewCard.getProduct());
            // A null price shows "N/A"; any other value gets a dollar sign in front, as it is.
            if (reviewCard.getPrice() != null){
                price.setText("$" + reviewCard.getPrice());
            }
            else {
                price.setText("N/A");
            }
            score.setText(String.valueOf(reviewCard.getScore()));
            summary_text.setText(reviewCard.getSummary());
            // The score area's colour comes from Review.setScoreColor, given the same score that
            // is shown as text.
            score_layout.setBackgroundColor(Review.setScoreColor(context, reviewCard.getScore()));

            // The buy button is hidden when there is no link.
            if (reviewCard.getBuylink() == null) {
                buy_now.setVisibility(View.GONE);
            }

            // Each pro becomes one inflated row with HTML text and clickable links, appended to
            // pros_layout; cons are handled the same way below.
            for (String pro : reviewCard.getPros()) {
                View item = inflater.inflate(R.layout.content_procon_item, null);
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setText(EngadgetUtils.fromHtml(pro));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setLinkTextColor(0xFF282828);
                pros_layout.addView(item);
            }

            for (String con : reviewCard.getCons()) {
                View item = inflater.inflate(R.layout.content_procon_item, null);
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setText(EngadgetUtils.fromHtml(con));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setLinkTextColor(0xFF282828);
                cons_layout.addView(item);
            }

            // The buy link is parsed only when tapped, as a plain view intent for whatever app
            // handles it.
            buy_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(reviewCard.getBuylink()));
                    context.startActivity(i);
                }
            });

        }
    }

    /**
     * Fetches a tweet by id and shows it as a compact tweet view once it arrives.
     */
    public class TweetHolder extends RecyclerView.ViewHolder {

        LinearLayout tweet_layout;

        public TweetHolder(View itemView) {
            super(itemView);
            tweet_layout = (LinearLayout) itemView.findViewById(R.id.tweet_layout);
        }

        public void bind(final Content tweet) {
            // The id string is parsed as a long, so a non-numeric id throws NumberFormatException
            // during bind; the load itself is asynchronous.
            TweetUtils.loadTweet(Long.parseLong(tweet.getTweetId()), new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    // On success a CompactTweetView in the light-with-actions style is added to
                    // tweet_layout; on failure nothing is added and the layout stays as it was.
                    CompactTweetView tweetView = new CompactTweetView(context, result.data, R.style.tw__TweetLightWithActionsStyle);
                    tweet_layout.addView(tweetView);
                }

                @Override
                public void failure(TwitterException exception) {
                }
            });
        }
    }

    /**
     * Placeholder for content this adapter cannot render; it sizes the row and opens the item's
     * URL on tap.
     */
    private class UnknownHolder extends RecyclerView.ViewHolder {

        LinearLayout unknown_layout;

        public UnknownHolder(View itemView) {
            super(itemView);
            unknown_layout = (LinearLayout) itemView.findViewById(R.id.unknown_layout);
        }

        public void bind(final Content content) {

            // Same 16:9 pixel height as video thumbnails: 607 px for a 1080 px screen.
            unknown_layout.getLayoutParams().height = ((metrics.widthPixels * 9 / 16));
            unknown_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the web view activity imported here, with the item's URL as the
                    // intent data; the URL is parsed only when tapped.
                    Intent i = new Intent(context, EngadgetWebViewActivity.class);
                    i.setData(Uri.parse(content.getUrl()));
                    context.startActivity(i);
                }
            });
        }
    }

    /**
     * Hosts an ad in a container view; the Content item at this position is never read.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        LinearLayout ad_container;

        public AdHolder(View itemView) {
            super(itemView);
            ad_container = (LinearLayout) itemView.findViewById(R.id.ad_container);
        }

        public void bind() {
            // All ad work is left to MillennialAdsUtils, which receives the container and the
            // adapter's context.
            MillennialAdsUtils.createArticleInlineAd(ad_container, context);
        }
    }
}
