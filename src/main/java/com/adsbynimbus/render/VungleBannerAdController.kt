/*
 * Ties a Vungle banner view to the Nimbus ad controller lifecycle: it registers itself as the
 * banner's listener and, on destroy, tears the banner down and reports DESTROYED.
 */
package com.adsbynimbus.render

import android.view.View
import android.view.ViewGroup
import com.adsbynimbus.NimbusAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.VungleBannerView

internal class VungleBannerAdController(
    nimbusAd: NimbusAd,
    var banner: VungleBannerView?
) : BaseVungleAdController(nimbusAd), BannerAdListener {

    init {
        banner?.adListener = this
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        // Teardown errors are swallowed so the DESTROYED event is still dispatched.
        runCatching {
            banner?.run {
                finishAd()
                adListener = null
                view?.let { (it.parent as? ViewGroup)?.removeView(it) }
                banner = null
            }
        }
        dispatchAdEvent(AdEvent.DESTROYED)
    }

    /**
     * This is the banner's parent, which the renderer sets up as a NimbusAdView.
     */
    override val view: View? get() = banner?.parent as? View
}
