// Stand-in for the AppLovin MAX SDK's configuration (com.applovin.sdk.AppLovinSdkConfiguration):
// until the SDK is initialized the country is "" and the consent dialog's state UNKNOWN; then the
// country is the device locale's, and the state APPLIES in the EU, the EEA and the UK and
// DOES_NOT_APPLY elsewhere.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    private static final List<String> gdprCountries = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    private final AppLovinSdk sdk;
    private final String countryCode;

    AppLovinSdkConfiguration(AppLovinSdk sdk, String countryCode) {
        this.sdk = sdk;
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return sdk.isInitialized() ? countryCode : "";
    }

    public ConsentDialogState getConsentDialogState() {
        if (!sdk.isInitialized()) {
            return ConsentDialogState.UNKNOWN;
        }
        return gdprCountries.contains(countryCode) ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
    }
}
