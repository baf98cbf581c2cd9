/*
 * Shows an about screen for the app. onCreate picks orientation and theme depending on whether the
 * device counts as a Honeycomb tablet, inflates the layout and wires the licence button to the
 * EULA. It then builds a WebView page as an HTML string that includes the installed version name.
 * The page's support link calls back into Java through a JavaScript bridge registered under the
 * name interface, and that bridge sends a mail intent. Each resume logs a page view through
 * MetricsAgent.
 */
package com.garrobex.mobile.engadget.info;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.EngadgetActivity;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.eula.Eula;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

public class Info extends EngadgetActivity {

	private Engadget appObj;
	private boolean isHoneyComb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appObj = (Engadget) getApplication();
		// Only non-tablets are locked to portrait; tablets keep the system's orientation handling.
		if (!UtilityMethods.isHoneycombTablet(appObj)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		isHoneyComb = UtilityMethods.isHoneycombTablet(appObj);
		if (isHoneyComb) {
			// The theme has to be applied before setContentView so the inflated views pick it up.
			setTheme(appObj.getCurrentTheme());
		}

		// this will create the layout of the "about"
		setContentView(R.layout.info);

		Button button = (Button) findViewById(R.id.view_licence);
		button.setOnClickListener(mLicenseListner);

		if (isHoneyComb) {
			// display the header only for older that 3.0 becasue 3.0 has an
			// actiobnbar
			getActionBar().setSubtitle("Info");
			// On tablets the action bar subtitle takes the place of the in-layout header, so the
			// header is collapsed to zero height and removed from layout.
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.info_LinearLayout01);
			rl1.setMinimumHeight(0);
			rl1.setVisibility(View.GONE);

			button.setTextColor(Color.BLACK);

		}
		createWebView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, so coming back to this screen counts as another view.
		MetricsAgent.pageview(Consts.FLURRY_ABOUT_VIEW);
	}

	private void createWebView() {
		// Shown as the version when the package lookup throws NameNotFoundException.
		String versionName = "1";
		try {
			versionName = appObj.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		WebView webview = (WebView) findViewById(R.id.infoWebView);

		String html = "<style>";
		html += ".aboutApp{width:300px;}";
		html += ".aboutApp ul{list-style: disc;}";
		html += "</style>";
		html += "<div class=\"aboutApp\">";
		html += "<h3>About engadget.com</h3>";
		html += "<p>Engadget is the definitive source and final word for news on gadgets and technology. The site's team of expert editors and columnists cover the world of consumer electronics with unmatched passion and an obsessive attention to detail. From the latest smartphone news, to reviews and hands-on looks at laptops, HDTVs, gaming, and more, Engadget brings you all the tech news you need. </p>";
		html += "<h3>KEY FEATURES:</h3>";
		html += "<ul>";
		html += "<li>A non-stop, daily stream of all the news on Engadget, Engadget Mobile, and Engadget HD.</li>";
		html += "<li>See features, reviews, unboxings, and hands-on coverage as it happens.</li>";
		html += "<li>Check out photo galleries of the latest gadgets.</li>";
		html += "<li>Watch streaming video of \"The Engadget Show\" without leaving the app.</li>";
		html += "<li>Share news, photos, videos, and other tech stories via Twitter, Facebook, and e-mail.</li>";
		html += "<li>Get quick access to the Engadget Podcast.</li>";
		html += "<li>Use the in-app option to tip Engadget on breaking news.</li>";
		html += "<li>Commenting fully supported.</li>";
		html += "<li>Intuitive and clear interface.</li>";
		

		html += "</ul>";
		html += "<b>App Version " + versionName + "</b>";
		html += "<br>";
		// The onclick handler calls callMail on the object registered below under the name
		// interface; the anchor only gives the text its link styling.
		html += " <br><div onclick='interface.callMail();'>Contact <a href=\"javascript:void(0);\">Engadget Mobile Support<a></div>";
		html += "<BR></div>";
		html = "<html><head></head><body>" + html + "</body></html>";

		// JavaScript must be enabled for the onclick bridge call to run, and the bridge is
		// registered before loading so the page can reach it.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new MyMailJavaScriptInterface(),
				"interface");
		// No base or history URL is given because the page references no external resources.
		webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

	}

	/**
	 * Builds a send intent addressed to support with a fixed subject; the message/rfc822 type
	 * narrows the chooser to mail-capable apps.
	 */
	private void mailToAppSupport() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Engadget Android App Support");
		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "appsupport@mail.example" });
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent, "Title:"));
	}

	final class MyMailJavaScriptInterface {

		MyMailJavaScriptInterface() {
		}

		@JavascriptInterface
		public void callMail() {
			mailToAppSupport();

		}
	}

	/**
	 * listener associated with the button which ill then display the eula
	 */
	private View.OnClickListener mLicenseListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			diaplayEula();
		}
	};

	/**
	 * Reached only from the licence button listener; it hands this activity to Eula.display.
	 */
	void diaplayEula() {
		Eula.display(this);
	}

}
