package com.flurry.android;

import java.util.Map;

/**
 * The user's consent to data collection that the app passes to the SDK: whether GDPR applies and
 * the consent strings that go with it.
 */
public class Consent {
    protected boolean isGdprScope;
    protected Map<String, String> consentStrings;

    protected Consent() {
    }

    public boolean isGdprScope() {
        return isGdprScope;
    }

    public Map<String, String> getConsentStrings() {
        return consentStrings;
    }
}
