/*
 * Builds the about screen and checks, in order, that its web page's HTML holds the version, that
 * its mail interface starts an intent carrying the support address, and that its licence button
 * shows the agreement.
 */
package com.garrobex.mobile.engadget.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(DeviceTestRunner.class)
public class InfoTest {

    /** The about page shows the app's version, its contact link writes to support and its button shows the licence. */
    @Test
    public void aboutPageContactAndLicence() {
        Info info = Robolectric.buildActivity(Info.class, new Intent(RuntimeEnvironment.getApplication(), Info.class))
                .setup().get();
        WebView page = (WebView) info.findViewById(R.id.infoWebView);
        // The web view renders nothing here, so the check reads the HTML string handed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("App Version 1.0"));

        ((Info.MyMailJavaScriptInterface) shadowOf(page).getJavascriptInterface("interface")).callMail();
        // The start made by callMail holds the mail intent in its EXTRA_INTENT extra; an unwrapped
        // start would make this null.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"appsupport@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        info.findViewById(R.id.view_licence).performClick();
        // getLatestDialog returns the last dialog shown, so the click above must come first.
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) licence.findViewById(R.id.message)).getText().toString()
                .startsWith("END USER LICENSE AGREEMENT"));
    }
}
