package com.flurry.android.oath;

import android.support.annotation.Nullable;

import com.flurry.android.Consent;

import java.util.Map;

/**
 * Special Oath Consent class that builds upon the standard Consent class
 * with added support for Oath specific privacy flags
 */
public final class OathConsent extends Consent {
	/**
	 * LICN privacy flag.
	 */
	private boolean isLICNEnabled;

	/**
	 * The map is stored as given. Null or empty consent strings are rejected only when GDPR
	 * applies and LICN is disabled.
	 */
	public OathConsent(boolean isLICNEnabled, boolean isGdprScope, @Nullable Map<String, String> consentStrings) throws IllegalArgumentException {
		if (!isOathConsentValid(isLICNEnabled, isGdprScope, consentStrings)) {
			throw new IllegalArgumentException("Consent strings can not be null or empty when in scope of GDPR");
		}

		this.isLICNEnabled = isLICNEnabled;
		this.isGdprScope = isGdprScope;
		this.consentStrings = consentStrings;
	}

	public boolean isLICNEnabled() {
		return isLICNEnabled;
	}

	/**
	 * Oath specific consent checks.
	 * Checks range of Oath flags settings to ensure they're valid
	 */
	private boolean isOathConsentValid(boolean isLICNEnabled, boolean isGdprScope, Map<String, String> consentStrings) {
		// Only that single combination is invalid. Every other flag and map combination passes,
		// including a null map.
		if (!(!isLICNEnabled && isGdprScope &&
				(consentStrings == null || consentStrings.isEmpty()))) {
			return true;
		}

		return false;
	}
}
