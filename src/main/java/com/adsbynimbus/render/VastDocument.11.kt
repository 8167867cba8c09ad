package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
public class VastDocument {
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
