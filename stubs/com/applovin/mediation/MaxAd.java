// Stand-in for the AppLovin MAX SDK's ad (com.applovin.mediation.MaxAd): what the stand-in's
// auction made for a load, from its ad unit id and format; an Amazon bid handed to the load wins
// it for the network "APS".
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String creativeId;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String creativeId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        // Built here from the network name and the ad unit id; MAX gives the mediated network's
        // own placement id.
        return networkName + "-" + adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** In US dollars, the format's price per impression. */
    public double getRevenue() {
        return format.revenue;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }
}
