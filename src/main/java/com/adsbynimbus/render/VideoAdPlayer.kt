package com.adsbynimbus.render

/**
 * Call order from the docs below: prepareToPlay when the VastDocument arrives, loadAd once the
 * viewer exists, pauseAtFirstFrame only after the viewer is on screen.
 */
public interface VideoAdPlayer {
    /**
     * Callers can set this, while volume can only be read.
     */
    public var playWhenReady: Boolean
    public val volume: Int

    public fun makePlayerAvailable()

    /**
     * Preload the viewer requesting decoders and buffering. This is called as soon as the [VastDocument] is available
     * and no further processing is required.
     */
    public fun prepareToPlay(vastDocument: VastDocument)

    /**
     * Once the viewer is available and the [VastDocument] is ready, clear the viewer where possible and buffer the ad.
     */
    public fun loadAd(vastDocument: VastDocument)

    /**
     * Release any resources held by this player. Depending on the size of the ads this may need to keep the buffer if
     * the viewer is still on screen.
     */
    public fun release()

    /**
     * Some players require a few frames to display a screen and need to additional delay in pausing.
     * This is only called once the viewer has actually been added to the visible screen.
     */
    public fun pauseAtFirstFrame()
}
