package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
class VastDocument(
    var ad: Ad? = null,
) {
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
}
