package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * Root of a VAST document, holding its version and the optional Ad element.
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
}
