/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: an ad request for a mobile
 * placement id.
 */
package com.garvevo.mobilesdk.publisher.configuration;

public class GenericAdConfiguration extends BaseAdConfiguration {

    private String mpID;

    public GenericAdConfiguration(String appPackage) {
        super(appPackage);
    }

    public void setMpID(String mpID) {
        this.mpID = mpID;
    }

    public String getMpID() {
        return mpID;
    }
}
