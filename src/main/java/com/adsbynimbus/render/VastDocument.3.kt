package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Ad is nullable, so a parsed document may hold no ad and readers must handle that.
 */
@Serializable
class VastDocument(
    private var ad: Ad?,
) {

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
}
