// Stand-in for the AppLovin MAX SDK's settings (com.applovin.sdk.AppLovinSdkSettings): keeps what
// it is given for the SDK's mediation debugger.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    List<String> initializationAdUnitIds = new ArrayList<>();
    boolean verboseLogging;

    public AppLovinSdkSettings(Context context) {
    }

    public void setInitializationAdUnitIds(List<String> adUnitIds) {
        initializationAdUnitIds = adUnitIds;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
