package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * Mapped to XML through xmlutil; an Impression with no id attribute still decodes, with id null.
 */
@Serializable
class VastDocument {

    // A tracking URL held as the element's CDATA text, with an optional id attribute.
    @Serializable
    internal data class Impression(
        @XmlCData
        @XmlValue
        val value: String,
        @XmlSerialName
        val id: String? = null,
    )

}
