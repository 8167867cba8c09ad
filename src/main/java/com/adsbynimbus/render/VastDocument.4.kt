package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
internal class VastDocument {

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
}
