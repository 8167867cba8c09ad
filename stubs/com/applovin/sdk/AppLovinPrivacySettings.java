// Stand-in for the AppLovin MAX SDK's privacy settings (com.applovin.sdk.AppLovinPrivacySettings):
// keeps the user's consent and do-not-sell choice in the app's preferences.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {
    private static final String hasUserConsentKey = "has_user_consent";
    private static final String doNotSellKey = "do_not_sell";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        preferences(context).edit().putBoolean(hasUserConsentKey, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean(hasUserConsentKey, false);
    }

    public static boolean isUserConsentSet(Context context) {
        return preferences(context).contains(hasUserConsentKey);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        preferences(context).edit().putBoolean(doNotSellKey, doNotSell).apply();
    }

    public static boolean isDoNotSell(Context context) {
        return preferences(context).getBoolean(doNotSellKey, false);
    }
}
