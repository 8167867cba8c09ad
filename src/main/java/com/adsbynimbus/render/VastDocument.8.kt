package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

@Serializable
public class VastDocument {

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
}
