// Stand-in for the AppLovin MAX SDK's banner view (com.applovin.mediation.ads.MaxAdView): a view
// that loads when asked (MaxAdLoader) and shows a loaded ad as a plain coloured box that reports
// clicks. It never refreshes by itself.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private String placement;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    /**
     * Extra parameters are ignored here; MAX applies them to the banner, such as adaptive_banner.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        MaxAdLoader.load(getContext(), adUnitId, MaxAdFormat.BANNER, localExtraParameters, new MaxAdLoader.Result() {
            @Override
            public void onLoaded(MaxAd ad) {
                setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
                setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onAdClicked(ad);
                    }
                });
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onFailed(MaxError error) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    /** A destroyed view tells its listener nothing more; it stays in its container until removed. */
    public void destroy() {
        listener = null;
    }
}
