// Stand-in for the Amazon Publisher Services (APS) SDK's registration
// (com.amazon.device.ads.AdRegistration), which the ad SDK provides at run time. It keeps the app
// id, the test mode and the custom attributes that later bid requests (DTBAdRequest) carry.
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdRegistration {
    static String appId;
    static boolean testMode;
    static final Map<String, String> customAttributes = new HashMap<>();

    public static AdRegistration getInstance(String appId, Context context) {
        AdRegistration.appId = appId;
        return new AdRegistration();
    }

    public static void enableTesting(boolean enabled) {
        testMode = enabled;
    }

    public static void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    static boolean isInitialized() {
        return appId != null && !appId.trim().isEmpty();
    }
}
