/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: what an ad request is made
 * of (the ad server's domain and the targeting key-values).
 */
package com.garvevo.mobilesdk.publisher.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseAdConfiguration {

    private final String appPackage;
    private String domain;
    private final Map<String, String> keyValueParameters = new LinkedHashMap<String, String>();

    protected BaseAdConfiguration(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void addKeyValueParameter(String key, String value) {
        keyValueParameters.put(key, value);
    }

    public Map<String, String> getKeyValueParameters() {
        return keyValueParameters;
    }
}
