/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: an ad request for an alias
 * in a network and subnetwork.
 */
package com.garvevo.mobilesdk.publisher.configuration;

public class GarvevoAdConfiguration extends BaseAdConfiguration {

    private String alias;
    private int networkId;
    private int subnetworkId;

    public GarvevoAdConfiguration(String appPackage) {
        super(appPackage);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public int getSubnetworkId() {
        return subnetworkId;
    }
}
