// Stand-in for the AppLovin MAX SDK's ad formats (com.applovin.mediation.MaxAdFormat), each with
// the price per impression that the stand-in's ads earn.
package com.applovin.mediation;

public enum MaxAdFormat {
    /**
     * MAX also has MREC, LEADER and NATIVE formats.
     */
    BANNER("BANNER", 0.0005),
    INTERSTITIAL("INTER", 0.01),
    REWARDED("REWARDED", 0.02);

    private final String displayName;
    final double revenue;

    MaxAdFormat(String displayName, double revenue) {
        this.displayName = displayName;
        this.revenue = revenue;
    }

    public String getDisplayName() {
        return displayName;
    }
}
