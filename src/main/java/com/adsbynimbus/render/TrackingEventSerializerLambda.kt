package com.adsbynimbus.render

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createSimpleEnumSerializer

/**
 * Builds the serializer of [VastDocument.TrackingEvent] from its serial name and constants.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal val trackingEventSerializer: () -> KSerializer<VastDocument.TrackingEvent> = {
    createSimpleEnumSerializer(
        "com.adsbynimbus.render.VastDocument.TrackingEvent",
        VastDocument.TrackingEvent.values(),
    )
}
