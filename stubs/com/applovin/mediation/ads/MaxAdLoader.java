// Part of the AppLovin MAX stand-in: the load that its ads share. No network: the answer comes on
// the main thread, an ad for the unit id once the SDK is initialized and the unit id is not blank,
// else an error. An Amazon bid among the local extra parameters wins the ad for "APS".
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

final class MaxAdLoader {
    private static int creativeCount;

    interface Result {
        void onLoaded(MaxAd ad);

        void onFailed(MaxError error);
    }

    static void load(Context context, String adUnitId, MaxAdFormat format, Map<String, Object> localExtraParameters, Result result) {
        // An Amazon bid wins the one auction it is handed to.
        String networkName = localExtraParameters.remove("amazon_ad_response") != null ? "APS" : "AppLovin";
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AppLovinSdk.getInstance(context).isInitialized()) {
                result.onFailed(new MaxError(-1, "The AppLovin SDK is not initialized"));
            } else if (adUnitId == null || adUnitId.trim().isEmpty()) {
                result.onFailed(new MaxError(204, "No ad for a blank ad unit id"));
            } else {
                result.onLoaded(new MaxAd(adUnitId, format, networkName, "creative-" + (++creativeCount)));
            }
        });
    }
}
