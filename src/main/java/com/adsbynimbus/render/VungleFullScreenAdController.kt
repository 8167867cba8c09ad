/*
 * Drives a Vungle interstitial or rewarded ad: loading starts at construction, and playback begins
 * once both start() has been called and the ad has loaded, in either order.
 */
package com.adsbynimbus.render

import com.adsbynimbus.NimbusAd
import com.adsbynimbus.internal.Platform
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.RewardedAdListener

internal class VungleFullScreenAdController(
    nimbusAd: NimbusAd,
    internal val vungleAd: BaseFullscreenAd,
    markup: String
) : BaseVungleAdController(nimbusAd), RewardedAdListener {

    init {
        started = false
        vungleAd.adListener = this
        vungleAd.load(markup)
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        vungleAd.adListener = null
    }

    override fun start() {
        started = true
        if (state == AdState.READY) playAd()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        super.onAdLoaded(baseAd)
        if (started) playAd()
    }

    /**
     * A granted reward is reported as COMPLETED.
     */
    override fun onAdRewarded(baseAd: BaseAd) = dispatchAdEvent(AdEvent.COMPLETED)

    private fun playAd() {
        // Nothing plays when no current activity is available.
        Platform.currentActivity.get()?.let(vungleAd::play)
    }
}
