package com.adsbynimbus.render

/**
 * Every callback except onError has an empty default body, so an implementation only has to
 * override onError and can pick the others as needed. onProgressUpdate is the only callback that
 * gets no VastDocument. It receives just the current position and the total duration, both as
 * longs.
 */
public interface VideoAdPlayerCallback {

    /**
     * Called when the video ad has loaded.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onLoaded(mediaInfo: VastDocument) {}

    /**
     * Called when the video ad was not ready.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onAdNotReady(mediaInfo: VastDocument) {}

    /**
     * Called when the creative plays the VideoAd.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onPlay(mediaInfo: VastDocument) {}

    /**
     * Called when the creative pauses the VideoAd.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onPause(mediaInfo: VastDocument) {}

    /**
     * Called when the creative resumes the VideoAd.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onResume(mediaInfo: VastDocument) {}

    /**
     * Called when the video player completes playback.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onEnded(mediaInfo: VastDocument) {}

    /**
     * Called when the VideoAd player encounters an error.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     * @param error provides additional context as to what went wrong
     */
    public fun onError(mediaInfo: VastDocument, error: VastError)

    /**
     * Called periodically to update how far through the video the player currently is.
     *
     * @param position current progress
     * @param duration total video duration
     */
    public fun onProgressUpdate(position: Long, duration: Long) {}

    /**
     * Called when the volume of the player changes.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     * @param volume the new volume
     */
    public fun onVolumeChanged(mediaInfo: VastDocument, volume: Int) {}

    /**
     * Called when the video player is buffering.
     *
     * @param mediaInfo the data model for the VAST ad loaded
     */
    public fun onBuffering(mediaInfo: VastDocument) {}
}
