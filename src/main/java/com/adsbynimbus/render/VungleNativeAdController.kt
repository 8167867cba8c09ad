/*
 * Loads a Vungle native ad into a view supplied by the caller: once the ad loads, the controller
 * hands it to its ViewBinder, reports LOADED if binding succeeds, and otherwise reports a renderer
 * error and destroys itself. Destroy releases the binder before dispatching DESTROYED.
 */
package com.adsbynimbus.render

import android.view.View
import android.view.ViewGroup
import com.adsbynimbus.NimbusAd
import com.adsbynimbus.NimbusError
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import kotlin.jvm.JvmField

internal class VungleNativeAdController(
    nimbusAd: NimbusAd,
    private val viewBinder: ViewBinder,
) : BaseVungleAdController(nimbusAd), NativeAdListener {

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        viewBinder.release()
        dispatchAdEvent(AdEvent.DESTROYED)
    }

    /**
     * A loaded ad of any type other than NativeAd is treated as a load failure.
     */
    override fun onAdLoaded(baseAd: BaseAd) {
        if (baseAd is NativeAd) {
            viewBinder.ad = baseAd
            if (viewBinder.bind()) {
                dispatchAdEvent(AdEvent.LOADED)
            } else {
                dispatchError(
                    NimbusError(
                        NimbusError.ErrorType.RENDERER_ERROR,
                        "Error binding native view. Please set VungleRenderer.delegate",
                        null
                    )
                )
                destroy()
            }
        } else {
            dispatchError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Error loading native ad.", null))
            destroy()
        }
    }

    /**
     * The binding lambda runs with the binder as its receiver, so it can set view, and it must
     * return whether a view was bound.
     */
    class ViewBinder(val bindingAdapter: ViewBinder.() -> Boolean) {
        @JvmField var ad: NativeAd? = null
        @JvmField var view: View? = null

        fun bind(): Boolean = bindingAdapter.invoke(this)

        fun release() {
            ad?.unregisterView()
            ad?.adListener = null
            ad = null
            (view?.parent as? ViewGroup)?.removeView(view)
            view = null
        }
    }
}
