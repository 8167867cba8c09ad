// Stand-in for the AppLovin MAX SDK's entry point (com.applovin.sdk.AppLovinSdk), which the ad SDK
// provides at run time. One instance per app; it initializes when asked (on the main thread, no
// network), keeps the settings, user id and keywords it is given, and its mediation debugger is a
// plain dialog showing that state.
package com.applovin.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings;
    private final AppLovinSdkConfiguration configuration;
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private String mediationProvider;
    private String userIdentifier;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings, Context context) {
        this.context = context;
        this.settings = settings;
        // The country comes from the device's first locale here; the MAX SDK reports the one its
        // servers find for the user.
        configuration = new AppLovinSdkConfiguration(this,
                context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    /** The settings count only for the app's first call. */
    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null || instance.context.getApplicationContext() != context.getApplicationContext()) {
            instance = new AppLovinSdk(settings, context);
        }
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(new AppLovinSdkSettings(context), context);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            listener.onSdkInitialized(sdk.configuration);
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void showMediationDebugger() {
        String state = "Initialized: " + initialized
                + "\nMediation provider: " + mediationProvider
                + "\nAd unit ids: " + settings.initializationAdUnitIds
                + "\nVerbose logging: " + settings.verboseLogging
                + "\nUser id: " + userIdentifier
                + "\nKeywords: " + targetingData.getKeywords()
                + "\nCountry: " + configuration.getCountryCode()
                + "\nConsent dialog: " + configuration.getConsentDialogState()
                + "\nDo not sell: " + AppLovinPrivacySettings.isDoNotSell(context);
        new AlertDialog.Builder(context).setTitle("MAX Mediation Debugger").setMessage(state)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
