package com.garrobex.mobile.engadget.activities;

import android.net.Uri;

import com.garrobex.mobile.engadget.utils.TrapHelper;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the privacy consent page (the trap Uri in the intent's data). When the page goes on to the
 * done URL given in the "intent_done_url" extra, the trap is dismissed with that URL's query
 * parameters, which carry the consent cookie and its recheck time, and the screen closes.
 */
public class TrapWebViewActivity extends EngadgetWebViewActivity {

    private boolean done;

    @Override
    protected boolean onPageUrl(String url) {
        String doneUrl = getIntent().getStringExtra(TrapHelper.INTENT_DONE_URL);
        if (done || doneUrl == null || url == null || !url.startsWith(doneUrl)) {
            return done;
        }
        done = true;

        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        PrivacyTrapsManager.with(getApplicationContext()).onDismissTrap(null, params);
        finish();
        return true;
    }
}
