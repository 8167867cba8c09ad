package com.adsbynimbus.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
class VastDocument {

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
}
