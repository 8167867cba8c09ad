package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * Root of a VAST document, holding its version and the optional Ad element.
 * Ad is nullable, so a parsed document may hold no ad and readers must handle that.
 */
@Serializable
public data class VastDocument(
    public var version: String,
    @XmlSerialName("Ad") public var ad: Ad?
) {

    /**
     * Data class that represents an Ad container.
     * @param [inlineAd] The InLine element contained in the Ad element.
     */
    @Serializable
    public data class Ad(
        @XmlSerialName("InLine") public val inlineAd: InlineAd
    )

    /**
     * The title of the ad as specified by the ad creative.
     * @param value The String value of this container.
     */
    @Serializable
    public data class AdTitle(@XmlValue public val value: String)

    /**
     * Each Verification element becomes one list entry.
     */
    @Serializable
    data class AdVerifications(
        @XmlSerialName("Verification")
        val adVerification: List<AdVerification>,
    )

    /**
     * Parameters are read as a CDATA string, so markup inside them is not parsed as XML.
     */
    @Serializable
    data class AdVerification(
        @XmlSerialName("JavaScriptResource")
        val javascriptResource: List<JavascriptResource>?,
        @XmlSerialName("TrackingEvents")
        val trackingEvents: TrackingEvents?,
        @XmlSerialName("vendor")
        val vendor: String?,
        @XmlCData
        @XmlSerialName("VerificationParameters")
        val verificationParameters: String?,
    )

    /**
     * A missing TrackingEvents element becomes an empty list, and missing width or height
     * attributes read as 0, so a size of 0 may mean the attribute was absent.
     */
    @Serializable
    data class CompanionAd(
        val id: String? = null,
        @XmlSerialName("TrackingEvents")
        val trackingEvents: TrackingEvents = TrackingEvents(emptyList()),
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("CompanionClickThrough")
        val clickThrough: String?,
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("CompanionClickTracking")
        val clickTracking: List<String>?,
        @XmlSerialName("StaticResource")
        val staticResource: StaticResource?,
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("IFrameResource")
        val iframeResource: String?,
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("HTMLResource")
        val htmlResource: String?,
        val width: Int = 0,
        val height: Int = 0,
    )

    /**
     * Companion is nullable, so companions treats a missing list as empty.
     */
    @Serializable
    internal data class CompanionAds(
        @XmlSerialName("Companion")
        val companion: List<CompanionAd>?
    )

    /**
     * Linear defaults to null so a creative without a linear ad still decodes; companions never
     * returns null, but media still can.
     */
    @Serializable
    internal data class Creative(
        @XmlSerialName("Linear")
        val linear: Linear? = null,
        @XmlSerialName("CompanionAds")
        val companionAd: CompanionAds?
    ) {
        /** Companion ads of this creative, or an empty list when there are none. */
        val companions get() = companionAd?.companion ?: emptyList()

        /** Media files of the linear ad, or null when there is no linear ad or no media files. */
        val media get() = linear?.mediaFiles?.mediaFiles
    }

    @Serializable
    internal data class Creatives(val creatives: List<Creative>)

    // A tracking URL held as the element's CDATA text, with an optional id attribute. Mapped to XML
    // through xmlutil; an Impression with no id attribute still decodes, with id null.
    @Serializable
    internal data class Impression(
        @XmlCData
        @XmlValue
        val value: String,
        @XmlSerialName
        val id: String? = null,
    )

    @Serializable
    data class InlineAd(
        @XmlElement
        @XmlSerialName("AdSystem")
        val adSystem: String = "",
        @XmlSerialName("AdTitle")
        val adTitle: AdTitle = AdTitle(""),
        @XmlSerialName("Impression")
        val impressions: List<Impression>,
        @XmlSerialName("Creatives")
        val creatives: Creatives,
        @XmlSerialName("AdVerifications")
        val adVerifications: AdVerifications?,
        @XmlSerialName("Error")
        val errorHandlers: List<String>,
        @XmlSerialName("Extensions")
        val extensions: Extensions?,
    )

    /**
     * browserOptional is false when the attribute is absent.
     */
    @Serializable
    public data class JavascriptResource(
        @XmlSerialName("apiFramework")
        val apiFramework: String?,
        val browserOptional: Boolean = false,
        // Element text, read as CDATA
        @XmlCData
        @XmlValue
        val value: String?,
    )

    /**
     * TrackingEvents and MediaFiles are neither nullable nor defaulted, so a Linear lacking either
     * element fails to decode.
     */
    @Serializable
    public data class Linear(
        @XmlSerialName("Duration")
        val duration: Duration?,
        @XmlSerialName("TrackingEvents")
        val trackingEvents: TrackingEvents,
        @XmlSerialName("VideoClicks")
        val tracker: VideoClicks?,
        @XmlSerialName("MediaFiles")
        val mediaFiles: MediaFiles,
    )

    // The nested MediaFile and MediaFiles classes describe the media files of a VAST document.
    /**
     * Missing height or width attributes default to 0, and missing maintainAspectRatio or scalable
     * stay null; delivery and type have no default.
     */
    @Serializable
    data class MediaFile(
        // The media URL is the element's text content
        @XmlCData
        @XmlValue
        @XmlIgnoreWhitespace
        val value: String,
        val bitrate: Int?,
        val height: Int = 0,
        val width: Int = 0,
        val delivery: String,
        val maintainAspectRatio: Boolean? = null,
        val scalable: Boolean? = null,
        val type: String
    )
    /**
     * Each MediaFile child element becomes one list entry, in document order.
     */
    @Serializable
    data class MediaFiles(
        @XmlSerialName("MediaFile")
        val mediaFiles: List<MediaFile>
    )

    @Serializable
    public data class TrackingEvents(
        @XmlSerialName("Tracking")
        val trackingEvent: List<Tracking>
    )

    /**
     * Both properties lack defaults, so decoding fails unless ClickThrough and ClickTracking are
     * both present.
     */
    @Serializable
    public data class VideoClicks(
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("ClickThrough")
        val clickThrough: String,
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("ClickTracking")
        val clickTracking: String,
    )
}
