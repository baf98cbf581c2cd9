package com.garrobex.mobile.engadget;

import android.app.Activity;

import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

/**
 * Base for screens. It records app state as "true" on start and resume and "stop" on pause, and brackets
 * metrics between onStart and onStop.
 */
public class EngadgetActivity extends Activity{
	
	private Engadget appObj;
	
	@Override
	protected void onStart() {
		super.onStart();
		MetricsAgent.start(this);
		
		appObj = (Engadget) getApplication();
		if(appObj!=null){
			appObj.setAppState("true");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		appObj = (Engadget) getApplication();
		if(appObj!=null){
			appObj.setAppState("stop");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		appObj = (Engadget) getApplication();
		if(appObj!=null){
			appObj.setAppState("true");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		MetricsAgent.stop(this);

	}
	
	
}
