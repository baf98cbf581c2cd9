/*
 * Builds a clickable ad view only when the device's carrier matches a supported carrier, and on
 * click opens that carrier's URL in StaticAdWebViewActivity. setCarrierAdType resets state and
 * registers the supported carrier flags. setupView then compares the network operator name, and
 * after that the SIM operator code, against those flags. isSupportedCarrier records which entry
 * matched so the click handler can look up its URL. getAdView returns null when no carrier
 * matched.
 */
package com.garrobex.mobile.engadget.static_ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.engadget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarrierSpecificAd {

	public static final String             ATT                                   = "At&t Wireless";
	public static final String             VERIZON                               = "Verizon Wireless";
	public static final String 			   VERIZON_AD_URL				         = "http://network4g.verizonwireless.com";
	private Context                        mContext;
	/**
	 * Keys are String[] instances, so a lookup works only with the same array object that was
	 * stored, as addVerizonSupport and the click handler both use.
	 */
	private Map<String[], String>          mCarrierSpecificUrls;
	private List<String[]>                 mSupportedCarriers         = new ArrayList<String[]>();
	private LinearLayout                   mAdView;

	/**
	 * Position in mSupportedCarriers of the last match found by isSupportedCarrier.
	 */
	private int                            mCarrierSpecificMapKey;

	public static final String[] SUPPORTED_VERIZON_CARRIERS_FLAGS = {"Verizon Wireless", "310004" };

	public static final String VERIZON_SIM_OPERATOR_NAME = "310004";
	
	public CarrierSpecificAd(Context context, String carrierType) {
		mContext = context;
		init();
		setCarrierAdType(carrierType);
		setupView(carrierType);
	}

	private void init() {
		mCarrierSpecificUrls = new HashMap<String[], String>();
	}

	private void addVerizonSupport() {
		mSupportedCarriers.add(SUPPORTED_VERIZON_CARRIERS_FLAGS);
		mCarrierSpecificUrls.put(SUPPORTED_VERIZON_CARRIERS_FLAGS, VERIZON_AD_URL);
	}

	public View getAdView() {
		return mAdView;
	}

	private void setupView(String deviceCarrier) {
		String carrierName = null;
		String carrierCode = null;

		TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			carrierName = telManager.getNetworkOperatorName();
			carrierCode = telManager.getSimOperator();
		}
		
		// The operator name is tried first; the SIM code is checked only when the name is empty or
		// differs from deviceCarrier. For example, code 310004 matches the second Verizon flag.
		if (!StringUtil.isNullOrEmpty(carrierName) && carrierName.equals(deviceCarrier)) {
			if (isSupportedCarrier(deviceCarrier)) {
				initAd();
			}
		} else if (!StringUtil.isNullOrEmpty(carrierCode)) {
			if (isSupportedCarrier(carrierCode)) {
				initAd();
			}
		}
	}

	private void initAd() {
		if (mContext != null) {
			// The context must be an Activity to supply its layout inflater; the view is inflated
			// without a parent.
			mAdView = (LinearLayout)((Activity)mContext).getLayoutInflater().inflate(R.layout.carrier_specific_ad, null);
			mAdView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the matched entry to fetch its URL; exceptions from starting the
					// activity are printed, not thrown.
					String url = mCarrierSpecificUrls.get(mSupportedCarriers.get(mCarrierSpecificMapKey));
					
					try {
						if (!StringUtil.isNullOrEmpty(url)) {
							Intent intent = new Intent(mContext,StaticAdWebViewActivity.class);
							intent.putExtra(StaticAdWebViewActivity.EXTRA_URL, url);
							mContext.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private boolean isSupportedCarrier(String deviceCarrier) {
		boolean suppportedCarrier = false;
		

		for (int i=0; i < mSupportedCarriers.size(); i++) {
			
			String[] carrier_flags = mSupportedCarriers.get(i);
			for (int j=0; j < carrier_flags.length;j++) {
				
				String supported_carrier_flag = carrier_flags[j];
				// The first match wins: for example, 310004 is found at entry 0, flag 1, so the
				// map key becomes 0.
				if (!StringUtil.isNullOrEmpty(supported_carrier_flag) && supported_carrier_flag.equals(deviceCarrier)) {
					mCarrierSpecificMapKey = i;
					suppportedCarrier = true;
					return suppportedCarrier;
				}
			}
		}

		return suppportedCarrier;
	}

	public void setCarrierAdType(String carrierType) {
		// Clears earlier carriers, the key and the view, so a non-Verizon type leaves getAdView
		// returning null; carrierType must not be null.
		mSupportedCarriers.clear();
		mCarrierSpecificMapKey = 0;
		mAdView = null;
		if (carrierType.equals(VERIZON)) {
			addVerizonSupport();
			setupView(carrierType);
		}
	}
	
	
}
