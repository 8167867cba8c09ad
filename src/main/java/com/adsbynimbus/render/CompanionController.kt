/*
 * Picks and shows a companion end card for a VAST ad. Companions from the inline ad's creatives
 * are ordered against the ad's width and height. The first one with a non-empty static resource
 * may have its image downloaded on the IO dispatcher as soon as the controller is built.
 * showCompanion inflates a default end card when every companion is the injected default, and
 * otherwise waits for that download. It shows the bitmap in an ImageView, or falls back to
 * rendering markup in a web view through a StaticAdRenderer. Tracking goes to the document, clicks
 * and failures go to the Listener, and destroy releases the web-rendered controller.
 */
package com.adsbynimbus.render

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.collection.SimpleArrayMap
import com.adsbynimbus.NimbusAd
import com.adsbynimbus.NimbusError
import com.adsbynimbus.util.Macro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [CompanionController] is a helper class that provides the necessary methods to render a companion ad based off
 * of a provided [VastDocument].
 *
 * @property ad The [NimbusAd] associated with this [VastDocument]
 * @property document The [VastDocument] to use to render data
 * @property scope [CoroutineScope] to be used for operations by this [CompanionController]
 */
public class CompanionController internal constructor(
    public val ad: NimbusAd,
    public val document: VastDocument,
    public val scope: CoroutineScope,
) {

    /**
     * Set only after a web companion renders, so that destroy can release it.
     */
    internal var staticController: AdController? = null

    /**
     * Lazy, so no client is built unless a static image is actually fetched.
     */
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * This order sets precedence: both staticCompanion and the web markup take the first match in
     * this list.
     */
    private val companions: List<VastDocument.CompanionAd> =
        sortByAspectRatioAndResourceType(
            document.ad?.inlineAd?.creatives?.creatives?.flatMap { it.companions } ?: emptyList(),
            ad.width(),
            ad.height(),
        )

    // Must be initialized before staticPreload, which reads it
    private val staticCompanion = companions.firstOrNull { !it.staticResource?.value.isNullOrEmpty() }

    /**
     * Started during construction so the download overlaps playback; null when no companion
     * qualifies for native image rendering.
     */
    private val staticPreload: Deferred<Result<Bitmap?>>? = preloadStatic()

    /**
     * When this is true, showCompanion skips both the preload and the markup and inflates the
     * default layout.
     */
    private val isDefaultCompanion: Boolean = companions.all { it.id == "nimbus-injected" } // true when empty

    /** Returns the first value in this map matching [predicate], or null if none match. */
    private inline fun <K, T> SimpleArrayMap<K, T>.firstValueOrNull(predicate: (T) -> Boolean): T? {
        // Scans by index in the map's storage order and returns the first match, so when several
        // values match, the earliest stored one wins.
        for (i in 0 until size()) {
            val value = valueAt(i)
            if (predicate(value)) return value
        }
        return null
    }

    /**
     * staticCompanion always has a non-empty static value, so the Static branch is taken for it.
     * The result is null unless that resource reports it can render natively.
     */
    private fun preloadStatic(): Deferred<Result<Bitmap?>>? {
        return staticCompanion
            ?.let { companion ->
                val sr = companion.staticResource
                val srValue = sr?.value
                val html = companion.htmlResource
                val iframe = companion.iframeResource

                when {
                    sr != null && !srValue.isNullOrEmpty() -> VastCompanionResource.Static(
                        srValue,
                        sr.creativeType,
                    )

                    !html.isNullOrEmpty() -> VastCompanionResource.HTML(html)
                    !iframe.isNullOrEmpty() -> VastCompanionResource.IFrame(iframe)
                    else -> null
                }
            }
            ?.let { it as? VastCompanionResource.Static }
            ?.takeIf { it.canRenderNative }
            ?.let { static ->
                scope.async(Dispatchers.IO) {
                    // A network or stream exception becomes a failed Result and fires a VAST
                    // error. A missing body or an undecodable image instead yields a successful
                    // null, because decodeStream returns null. showCompanion treats both outcomes
                    // by falling back to web rendering.
                    runCatching {
                        // execute blocks, which is why this runs on Dispatchers.IO; use closes the
                        // response even when decoding throws.
                        okHttpClient.newCall(Request.Builder().url(static.url).get().build()).execute()
                            .use { response ->
                                response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
                            }
                    }.onFailure {
                        document.fireError(VastError.cantFetchCompanionResource)
                    }
                }
            }
    }

    /**
     * Runs on Main because it touches views. It renders the first companion that has markup. It
     * reuses the StaticAdRenderer registered in Renderer.INLINE, or creates a new one. With no
     * markup at all, it shows the default end card.
     */
    private fun renderWebViewCompanion(
        adView: NimbusAdView,
        macros: Map<Macro, String>,
        listener: Listener,
    ) = scope.launch(Dispatchers.Main) {
        companions.firstNotNullOfOrNull { it.markup }?.let { markup ->
            val renderer = Renderer.INLINE.firstValueOrNull { it is StaticAdRenderer } as? StaticAdRenderer
                ?: StaticAdRenderer()
            renderer.render(
                CompanionNimbusAd(ad, markup),
                adView,
                false,
                object : Renderer.Listener, NimbusError.Listener {
                    override fun onAdRendered(controller: AdController) {
                        // creativeView is fired only after rendering succeeds, and the controller
                        // is kept for destroy.
                        document.fireEvent(VastDocument.TrackingEvent.creativeView, macros)
                        staticController = controller
                        // Only CLICKED events are forwarded. Errors raised after a successful
                        // render are reported with their own message, which keeps them apart from
                        // initial render failures.
                        controller.listeners.add(object : AdController.Listener {
                            override fun onAdEvent(adEvent: AdEvent) {
                                if (adEvent == AdEvent.CLICKED) listener.onCompanionClicked()
                            }

                            override fun onError(error: NimbusError) {
                                document.fireError(VastError.cantFetchCompanionResource)
                                listener.onCompanionError(
                                    NimbusError(
                                        NimbusError.ErrorType.RENDERER_ERROR,
                                        "Error rendering static web companion",
                                        error,
                                    ),
                                )
                            }
                        })
                    }

                    // The renderer could not produce a controller, so no controller is kept.
                    override fun onError(error: NimbusError) {
                        document.fireError(VastError.cantFetchCompanionResource)
                        listener.onCompanionError(
                            NimbusError(
                                NimbusError.ErrorType.RENDERER_ERROR,
                                "Error rendering web companion ad",
                                error,
                            ),
                        )
                    }
                },
            )
        } ?: showDefaultCompanion(adView)
    }

    private fun showDefaultCompanion(adView: NimbusAdView) {
        // Passing true attaches the inflated layout directly inside adView.
        LayoutInflater.from(adView.context).inflate(R.layout.nimbus_endcard, adView, true)
    }

    private fun showStaticCompanion(
        bitmap: Bitmap,
        adView: NimbusAdView,
        macros: Map<Macro, String>,
        listener: Listener,
    ) = scope.launch(Dispatchers.Main) {
        // The size comes from the companion's declared width and height, falling back to
        // MATCH_PARENT when they are null. For example, a width of 300 becomes a layout width of
        // 300 pixels, and CENTER_CROP fills that box.
        val iv = ImageView(adView.context).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(
                staticCompanion?.width ?: LayoutParams.MATCH_PARENT,
                staticCompanion?.height ?: LayoutParams.MATCH_PARENT,
                Gravity.CENTER,
            )
        }
        adView.addView(iv)
        document.fireEvent(VastDocument.TrackingEvent.creativeView, macros)
        // Set click listener to handle CompanionClickThrough
        iv.setOnClickListener {
            // Create an intent to open the shown companion's click-through URL; without one a
            // click does nothing
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(staticCompanion?.clickThrough ?: return@setOnClickListener))

            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(adView.context.packageManager) != null) {
                // onCompanionClicked is reported only when an activity could handle the URL.
                adView.context.startActivity(intent)
                listener.onCompanionClicked()
            }
        }
    }

    /**
     * Only the web-rendered controller is released; an ImageView added by showStaticCompanion
     * stays in the view.
     */
    internal fun destroy() {
        staticController?.destroy()
        staticController = null
    }

    /**
     * runCatching catches only exceptions thrown synchronously here, such as inflation or launch
     * errors. Failures inside the launched coroutine are not caught by it. The Result is returned
     * to the caller.
     */
    internal fun showCompanion(
        adView: NimbusAdView,
        macros: Map<Macro, String>,
        listener: Listener,
    ) = runCatching {
        if (isDefaultCompanion) showDefaultCompanion(adView)
        else scope.launch(Dispatchers.IO) {
            // await suspends until the download settles. A null preload, a failed fetch or a null
            // bitmap all fall through to web rendering. Both helpers launch their own Main
            // coroutines from this IO coroutine.
            staticPreload?.await()?.getOrNull()?.let { bitmap ->
                showStaticCompanion(bitmap, adView, macros, listener)
            } ?: renderWebViewCompanion(adView, macros, listener)
        }
    }.onFailure {
        // The underlying throwable is wrapped as the cause of a renderer error.
        listener.onCompanionError(
            NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Error rendering companion ad", it)
        )
    }

    /**
     * Listener that handles various companion ad events.
     *
     * @see onCompanionError
     * @see onCompanionClicked
     */
    public interface Listener {

        /**
         * Called when a companion ad is clicked
         */
        public fun onCompanionClicked()

        /**
         * Signals an error situation occurred with the provided companion ad
         *
         * @param error The [NimbusError] that triggered this method to be invoked.
         */
        public fun onCompanionError(error: NimbusError)
    }
}
