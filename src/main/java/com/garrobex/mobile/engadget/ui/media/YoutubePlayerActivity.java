package com.garrobex.mobile.engadget.ui.media;

import android.net.Uri;

/**
 * Plays a YouTube video (extra "video_url", a watch or embed link) in YouTube's embedded player
 * page.
 */
public class YoutubePlayerActivity extends VideoWebActivity {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected String getPageUrl(String videoUrl) {
        Uri uri = Uri.parse(videoUrl);
        String videoId = uri.getQueryParameter("v");
        if (videoId == null || videoId.isEmpty()) {
            return videoUrl;
        }
        return EMBED_URL + videoId + "?autoplay=1";
    }
}
