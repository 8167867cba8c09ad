package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

// The nested MediaFile and MediaFiles classes describe the media files of a VAST document.

@Serializable
class VastDocument {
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
    ) {
    }
    /**
     * Each MediaFile child element becomes one list entry, in document order.
     */
    @Serializable
    data class MediaFiles(
        @XmlSerialName("MediaFile")
        val mediaFiles: List<MediaFile>
    )

}
