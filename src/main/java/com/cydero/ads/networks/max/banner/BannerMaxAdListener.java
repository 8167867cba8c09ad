/*
 * Adapts the shared ad-view listener to banners by handing it the Unity callback names for banner
 * ready, load failure, show failure, will-show, shown and clicked events, in the order the parent
 * constructor takes them.
 */
package com.cydero.ads.networks.max.banner;

import android.widget.FrameLayout;

import com.cydero.ads.networks.max.adview.AdViewMaxAdListener;
import com.cydero.ads.networks.max.adview.AdViewMaxMediator;
import com.cydero.ads.unity.UnityHandler;

public class BannerMaxAdListener extends AdViewMaxAdListener {

    public BannerMaxAdListener(AdViewMaxMediator mediator, final FrameLayout adViewLayout, final boolean showAutomatically) {

        super(mediator, adViewLayout, showAutomatically,
                UnityHandler.BannerReady.getMethodName(),
                UnityHandler.BannerLoadFailed.getMethodName(),
                UnityHandler.BannerShowFailed.getMethodName(),
                UnityHandler.BannerWillShow.getMethodName(),
                UnityHandler.BannerShown.getMethodName(),
                UnityHandler.BannerClicked.getMethodName());
    }
}
