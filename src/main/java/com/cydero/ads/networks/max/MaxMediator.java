/*
 * Bridges Unity calls to the AppLovin MAX SDK: initialization, targeting, privacy consent, and
 * JSON payloads for ads and errors. init runs on the Unity activity's UI thread. It applies the
 * settings and the user id before initializing. When initialization completes, it stores the
 * country, applies the default consent rule and the keywords, then messages Unity. The consent
 * methods read and write AppLovinPrivacySettings for the current activity. getGdprConsentStatus
 * folds the SDK's consent dialog state and the stored consent into one GdprConsentStatus name. Ad
 * listeners use the JSON helpers to build their Unity messages.
 */
package com.cydero.ads.networks.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState;
import com.applovin.sdk.AppLovinSdkSettings;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.facebook.FacebookWrapper;
import com.cydero.ads.unity.UnityHandler;
import com.cydero.ads.unity.UnitySupport;
import com.cydero.ads.utils.GdprConsentStatus;
import com.cydero.ads.utils.JsonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MaxMediator {
    /**
     * Stays "" until the SDK has finished initializing; each completed init sets it again.
     */
    private static String country = "";

    /**
     * adUnitIds and tags are strings that JsonUtils.toListString turns into lists. The method
     * returns at once, and the outcome reaches Unity only as a message.
     */
    public static void init(String userInfo, boolean enableLogging, String adUnitIds, String tags) {
        Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLovinSdkSettings settings = new AppLovinSdkSettings(unityActivity);
                    settings.setInitializationAdUnitIds(JsonUtils.toListString(adUnitIds));
                    // The later getInstance(activity) calls in this class use the instance set up
                    // here with these settings.
                    AppLovinSdk.getInstance(settings, unityActivity).setMediationProvider("max");
                    AppLovinSdk.getInstance(unityActivity).getSettings().setVerboseLogging(enableLogging);

                    setUserInfo(userInfo);
                    AppLovinSdk.initializeSdk(unityActivity, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            // The configuration holds the country only once initialization is done.
                            country = configuration.getCountryCode();
                            // Revoke consent by default when the consent dialog applies and no consent has been set yet.
                            defaultRevokeGdprConsent();

                            // The tags come from init's own argument and are applied only after
                            // initialization completes. setKeywords can replace them later.
                            setKeywords(tags);
                            UnitySupport.invokeSendMessage(UnityHandler.MaxInitSuccess.getMethodName(), "");
                        }
                    });
                } catch (Exception ex) {
                    // Setup exceptions send an empty payload, not a failure reason.
                    UnitySupport.invokeSendMessage(UnityHandler.MaxInitNotPerformed.getMethodName(), "");
                }
            }
        });
    }

    public static void setKeywords(String tags) {
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).getTargetingData().setKeywords(JsonUtils.toListString(tags));
    }

    public static void setUserInfo(String userInfo) {
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).setUserIdentifier(userInfo);
    }

    /**
     * Acts only when a configuration exists, the dialog state is APPLIES and no consent is stored.
     * An earlier grant or revoke is left alone.
     */
    public static void defaultRevokeGdprConsent() {
        Activity unityActivity = UnityPlayer.currentActivity;
        final AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(unityActivity).getConfiguration();

        if (configuration != null) {
            boolean isTCF = ConsentDialogState.APPLIES.equals(configuration.getConsentDialogState());
            if (isTCF && !AppLovinPrivacySettings.isUserConsentSet(unityActivity)) {
                AppLovinPrivacySettings.setHasUserConsent(false, unityActivity);
            }
        }
    }

    public static void showMaxMediationDebugger() {
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
    }

    public static void grantGdprConsent() {
        setGdprConsent(true);
    }

    public static void revokeGdprConsent() {
        setGdprConsent(false);
    }

    public static String getCountry() {
        return country;
    }

    public static void setGdprConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, UnityPlayer.currentActivity);
    }

    /**
     * Order matters. A null or UNKNOWN configuration gives UNKNOWN before stored consent is read.
     * DOES_NOT_APPLY wins even when consent is stored. For any other state, no stored consent
     * gives UNKNOWN, otherwise YES or NO. Example: APPLIES followed by revokeGdprConsent gives
     * "NO".
     */
    public static String getGdprConsentStatus() {
        Activity unityActivity = UnityPlayer.currentActivity;
        final AppLovinSdkConfiguration configuration = AppLovinSdk.getInstance(unityActivity).getConfiguration();

        if (configuration == null || ConsentDialogState.UNKNOWN.equals(configuration.getConsentDialogState())) {
            return GdprConsentStatus.UNKNOWN.name();
        } else if (ConsentDialogState.DOES_NOT_APPLY.equals(configuration.getConsentDialogState())) {
            return GdprConsentStatus.DOES_NOT_APPLY.name();
        } else if (!AppLovinPrivacySettings.isUserConsentSet(unityActivity)) {
            return GdprConsentStatus.UNKNOWN.name();
        } else if (AppLovinPrivacySettings.hasUserConsent(unityActivity)) {
            return GdprConsentStatus.YES.name();
        } else {
            return GdprConsentStatus.NO.name();
        }
    }

    /**
     * One flag drives both networks. true clears Facebook's LDU option and sets MAX do-not-sell to
     * false. false turns on both LDU and do-not-sell.
     */
    public static void setDataSharingConsentStatus(boolean consentStatus) {
        // Set Facebook's data sharing consent status
        FacebookWrapper.setDataSharingConsentStatus(consentStatus);

        // Set MAX's data sharing consent status
        AppLovinPrivacySettings.setDoNotSell(!consentStatus, UnityPlayer.currentActivity);
    }

    /**
     * Every value is a string. Revenue goes through String.valueOf, so a double of 0.0015 is sent
     * as "0.0015".
     */
    public static String generateMaxAdJsonString(MaxAd ad) {
        Map<String, String> map = new HashMap<>();
        map.put("creative_id", ad.getCreativeId());
        map.put("ad_unit_id", ad.getAdUnitId());
        map.put("ad_format", ad.getFormat().getDisplayName());
        map.put("impression_revenue", String.valueOf(ad.getRevenue()));
        map.put("impression_precision", ad.getRevenuePrecision());
        map.put("network_name", ad.getNetworkName());
        map.put("network_placement_id", ad.getNetworkPlacement());
        return JsonUtils.toJsonString(map);
    }

    public static String generateMaxErrorJsonString(String adUnitId, MaxError error) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_unit_id", adUnitId);
        map.put("reason", getFailureReason(error).name());
        // Joins the code and the message. For example, code 204 with message m gives "204 - m".
        map.put("reason_detail", error.getCode() + " - " + error.getMessage());
        return JsonUtils.toJsonString(map);
    }

    /**
     * 204 maps to NO_FILL. -1000, -1001 and -1009 all map to NETWORK_ERROR. Every other code,
     * including 0, maps to UNSPECIFIED.
     */
    private static AdFailureReason getFailureReason(MaxError maxError) {
        int errorCode = maxError.getCode();
        if (errorCode == 204) {
            return AdFailureReason.NO_FILL;
        } else if (errorCode == -1001) {
            return AdFailureReason.NETWORK_ERROR;
        } else if (errorCode == -1000) {
            return AdFailureReason.NETWORK_ERROR;
        }  else if (errorCode == -1009) {
            return AdFailureReason.NETWORK_ERROR;
        } else {
            return AdFailureReason.UNSPECIFIED;
        }
    }
}
