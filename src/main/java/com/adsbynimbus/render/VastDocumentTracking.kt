/*
 * Models the parts of a VAST XML document that are read through kotlinx.serialization with
 * xmlutil: the root with its version and an optional Ad or Error, each Ad with an optional Wrapper
 * or InLine, static resources and tracking entries. Tracking keeps the event attribute as text and
 * resolves it to a TrackingEvent only when event is read, so the enum and the string table in that
 * getter must be kept in step.
 */
package com.adsbynimbus.render

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * Ad and Error are optional, so a VAST document carrying neither still decodes.
 */
@Serializable
@SerialName("VAST")
internal class VastDocument(
    @JacocoExclude val version: String,
    val Ad: Ad? = null,
    val Error: String? = null,
) {
    /**
     * Wrapper and InLine are both optional with null defaults, so the type itself does not require
     * exactly one of them; sequence stays null when absent.
     */
    @Serializable
    data class Ad(
        @JacocoExclude val id: String,
        val Wrapper: Wrapper? = null,
        val InLine: InLine? = null,
        @JacocoExclude val sequence: Int? = null,
    )

    /**
     * value holds the element's CDATA text, ignoring surrounding whitespace; creativeType, unlike
     * the optional fields of Ad and Tracking, has no default value.
     */
    @Serializable
    data class StaticResource(
        @XmlCData @XmlValue @XmlIgnoreWhitespace val value: String,
        val creativeType: String?,
    )

    /**
     * The tracking URL is the element's CDATA text with surrounding whitespace ignored, and event
     * is read from an attribute. Keeping event as a raw string lets unrecognized events parse
     * without failing the whole document.
     */
    @Serializable
    data class Tracking(
        @XmlCData @XmlIgnoreWhitespace @XmlValue val url: String,
        @XmlSerialName("event") @XmlElement(false) val eventString: String? = null,
    ) {
        // Maps the case-insensitive event attribute to a known tracking event, or null if unknown
        val event: TrackingEvent?
            get() = when(eventString?.lowercase()) {
                "loaded" -> TrackingEvent.loaded
                "start" -> TrackingEvent.start
                "firstquartile" -> TrackingEvent.firstQuartile
                "midpoint" -> TrackingEvent.midpoint
                "thirdquartile" -> TrackingEvent.thirdQuartile
                "complete" -> TrackingEvent.complete
                "progress" -> TrackingEvent.progress
                "close" -> TrackingEvent.close
                "closelinear" -> TrackingEvent.closeLinear
                "mute" -> TrackingEvent.mute
                "unmute" -> TrackingEvent.unmute
                "pause" -> TrackingEvent.pause
                "resume" -> TrackingEvent.resume
                "creativeview" -> TrackingEvent.creativeView
                "verificationnotexecuted" -> TrackingEvent.verificationNotExecuted
                else -> null
            }
    }

    /**
     * Constant names serialize exactly as written, so renaming one changes the serialized form.
     * Tracking.event matches them with String.lowercase(), which does not depend on the device
     * locale.
     */
    @Serializable
    enum class TrackingEvent {
        /**
         * Each constant is produced by exactly one lowercase key in Tracking.event, e.g.
         * "FirstQuartile" and "firstquartile" both give firstQuartile, while a missing event
         * attribute gives null. A new constant needs a matching key there, or it is never
         * produced.
         */
        loaded,
        start,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        progress,
        close,
        closeLinear,
        mute,
        unmute,
        pause,
        resume,
        creativeView,
        verificationNotExecuted,
    }
}
