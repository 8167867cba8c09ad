/*
 * Renders Nimbus ads through the Vungle SDK, either inline into a container or as a blocking
 * full-screen controller. Both paths classify the ad the same way, and a rewarded flag in the
 * render info takes priority over the ad type. Inline native ads get their view from the delegate,
 * while other inline ads become a banner inside a NimbusAdView. Each controller is built and wired
 * as listener before the SDK load call.
 */
package com.adsbynimbus.render

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adsbynimbus.NimbusAd
import com.adsbynimbus.NimbusError
import com.adsbynimbus.internal.Component
import com.adsbynimbus.internal.Logger
import com.adsbynimbus.request.internal.RenderType
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.NativeAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import kotlin.jvm.JvmField

public object VungleRenderer : Renderer, Renderer.Blocking {

    /**
     * Supplies the view for a native ad; the returned view is added to the container, filling it.
     */
    public interface Delegate {
        public fun customViewForRendering(container: ViewGroup, nativeAd: NativeAd): View
    }

    /**
     * When left null, native binding fails and the native controller reports a renderer error and
     * destroys itself.
     */
    @JvmField
    public var delegate: Delegate? = null

    /**
     * Maps the Nimbus size to a Vungle size by height first: 300x50 gives BANNER_SHORT, 320x50
     * gives BANNER, any width at 90 gives BANNER_LEADERBOARD, any width at 250 gives MREC, and
     * other sizes, such as 468x50, get a custom size.
     */
    internal val NimbusAd.adSize: VungleAdSize get() = when(height()) {
        50 -> if(width() == 300) VungleAdSize.BANNER_SHORT else if (width() == 320) VungleAdSize.BANNER else VungleAdSize.getAdSizeWithWidthAndHeight(width(), height())
        90 -> VungleAdSize.BANNER_LEADERBOARD
        250 -> VungleAdSize.MREC
        else -> VungleAdSize.getAdSizeWithWidthAndHeight(width(), height())
    }

    /**
     * Blank markup becomes null.
     */
    internal val NimbusAd.markupOrNull: String? get() = markup().ifBlank { null }

    override fun <T : Renderer.Listener> render(ad: NimbusAd, container: ViewGroup, listener: T)
            where T : NimbusError.Listener {
        // Any exception, including a missing placement id, is reported through listener.onError
        // instead of being thrown.
        runCatching {
            val renderType = when {
                ad.renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
                ad.type() == "static" -> RenderType.Static
                ad.type() == "video" -> RenderType.Video
                ad.type() == "native" -> RenderType.Native
                else -> RenderType.Static
            }
            // Only native ads take the native path; static, video and rewarded ads all render
            // inline as a banner.
            when (renderType) {
                RenderType.Native -> {
                    val nativeAd = NativeAd(container.context, ad.placementId()!!)
                    VungleNativeAdController(
                        nimbusAd = ad,
                        viewBinder = VungleNativeAdController.ViewBinder {
                            delegate?.customViewForRendering(container, nativeAd)?.let {
                                view = it
                                container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                                true
                            } ?: false
                        }
                    ).also {
                        // The controller becomes the ad listener and is handed to the caller
                        // before load is requested.
                        nativeAd.adListener = it
                        listener.onAdRendered(it)

                        nativeAd.load(ad.markupOrNull)
                    }
                }
                else -> {
                    val placementId = ad.placementId()!!
                    val markup = ad.markupOrNull
                    val adView = NimbusAdView(container.context)
                    val banner = VungleBannerView(container.context, placementId, ad.adSize)
                    VungleBannerAdController(nimbusAd = ad, banner = banner).also {
                        // The banner fills the NimbusAdView, which is what the banner controller
                        // exposes as its view.
                        adView.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
                        container.addView(adView)
                        listener.onAdRendered(it)

                        banner.load(markup)
                    }
                }
            }
        }.onFailure {
            listener.onError(renderError(ad.placementId(), it))
        }
    }

    /**
     * Returns null and logs a warning when construction fails; rewarded ads get a RewardedAd and
     * everything else an InterstitialAd.
     */
    override fun render(ad: NimbusAd, context: Context): AdController? = runCatching {
        val renderType = when {
            ad.renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
            ad.type() == "static" -> RenderType.Static
            ad.type() == "video" -> RenderType.Video
            ad.type() == "native" -> RenderType.Native
            else -> RenderType.Static
        }
        val vungleAd: BaseFullscreenAd = when (renderType) {
            RenderType.Rewarded -> RewardedAd(context, ad.placementId()!!)
            else -> InterstitialAd(context, ad.placementId()!!)
        }
        // The raw markup is passed here, not markupOrNull.
        VungleFullScreenAdController(ad, vungleAd, ad.markup())
    }.onFailure {
        Logger.log(Log.WARN, "Error loading Vungle Ad: ${it.localizedMessage}")
    }.getOrNull()

    internal fun renderError(placement: String?, exception: Throwable?): NimbusError {
        return NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Error loading Vungle Ad $placement", exception)
    }

    /**
     * Registers the same object for both blocking and inline rendering.
     */
    public class Factory : Component {
        override fun install() {
            Renderer.BLOCKING.put(VUNGLE, VungleRenderer)
            Renderer.INLINE.put(VUNGLE, VungleRenderer)
        }
    }

    public const val VUNGLE: String = "vungle"
}
