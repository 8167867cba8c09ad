/*
 * Passes both calls unchanged to AmazonMediator, so Amazon's set-up is the same whichever mediator
 * asks for it.
 */
package com.cydero.ads.networks.amazon;

/** Amazon bids for MAX: MaxBridge reaches it by name. */
public class AmazonMaxMediator {
    public static void init(final String amazonAppId, final boolean isTestMode) {
        AmazonMediator.init(amazonAppId, isTestMode);
    }

    public static void setDataSharingConsentStatus(final String newValue) {
        AmazonMediator.setDataSharingConsentStatus(newValue);
    }
}
