// Part of the AppLovin MAX stand-in: what its interstitial and rewarded ads share. A load goes
// through MaxAdLoader; the ad is ready after it, and showing it tells the listeners, on the main
// thread: displayed, revenue paid, the reward (rewarded ads), hidden. There is no screen to show.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

abstract class MaxFullscreenAd {
    final String adUnitId;
    final Activity activity;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        MaxAdLoader.load(activity, adUnitId, format, localExtraParameters, new MaxAdLoader.Result() {
            @Override
            public void onLoaded(MaxAd loaded) {
                ad = loaded;
                if (listener != null) {
                    listener.onAdLoaded(loaded);
                }
            }

            @Override
            public void onFailed(MaxError error) {
                ad = null;
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    void show() {
        MaxAd shown = ad;
        ad = null;
        // All events run in one main-thread task, so onAdHidden follows at once; in MAX it waits
        // until the user closes the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (shown == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format, "", ""), new MaxError(-23, "No ad is ready"));
                return;
            }
            listener.onAdDisplayed(shown);
            revenueListener.onAdRevenuePaid(shown);
            onShown(shown);
            listener.onAdHidden(shown);
        });
    }

    /** Between the revenue and hidden events. */
    void onShown(MaxAd ad) {
    }
}
