/*
 * Nests kotlinx.serialization XML classes for the Extensions part of a VAST document inside a
 * VastDocument that wraps a VAST value. Extensions holds an optional list of Extension entries,
 * each with an optional type and AdVerifications. Duration is a separate holder for an element's
 * text.
 */
package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

@Serializable
class VastDocument(private val vast: VAST) {
    /**
     * Holds the element's text content as an unparsed string; any time format is left to callers.
     */
    @Serializable
    data class Duration(
        @XmlValue
        val value: String
    )

    /**
     * The type field is read from an XML attribute, AdVerifications from a child element.
     */
    @Serializable
    data class Extension(
        @XmlSerialName("type")
        val type: String?,
        @XmlSerialName("AdVerifications")
        val adVerifications: AdVerifications?
    )

    @Serializable
    data class Extensions(
        @XmlSerialName("Extension")
        val extension: List<Extension>?
    )

}
