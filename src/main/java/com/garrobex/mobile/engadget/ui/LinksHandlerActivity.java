package com.garrobex.mobile.engadget.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.ui.articleview.ArticleViewConstants;

import java.util.List;

/**
 * Opens a link tapped in an article. The app's own links
 * (aol://engadget.com/author|tag|source|filedunder/value) open the river filtered on that value;
 * any other link opens in the browser. The screen shows nothing and closes at once.
 */
public class LinksHandlerActivity extends Activity {

    private static final String TAG = "Engadget - LinksHandlerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent intent;
            if (uri.toString().startsWith(ArticleViewConstants.CUSTOM_ENGADGET_URL)) {
                intent = new Intent(this, FilteredRiverActivity.class);
                List<String> segments = uri.getPathSegments();
                if (segments.size() >= 2) {
                    intent.putExtra(segments.get(0), segments.get(1));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, "No activity for " + uri);
            }
        }
        finish();
    }
}
