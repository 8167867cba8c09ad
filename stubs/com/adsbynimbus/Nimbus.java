// Stand-in for the Nimbus ad SDK's entry point (com.adsbynimbus.Nimbus), which the ad SDK provides
// at run time. It keeps what the mediators give it: initialized once it has a publisher key and an
// API key (it throws without them), the test mode and the US privacy string.
package com.adsbynimbus;

import android.content.Context;

public class Nimbus {
    static boolean initialized;
    static boolean testMode;
    static String usPrivacyString;

    public static void initialize(Context context, String publisherKey, String apiKey) {
        initialized = !isBlank(publisherKey) && !isBlank(apiKey);
        if (!initialized) {
            throw new IllegalArgumentException("Nimbus needs a publisher key and an API key");
        }
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setUsPrivacyString(String usPrivacy) {
        usPrivacyString = usPrivacy;
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
