/*
 * Builds its JSON message in the same two-key form as AdFailureReason, through JsonUtils.
 */
package com.cydero.ads.utils;

import java.util.Map;

/** Why a bridge could not hand a call to its mediator. */
public enum MediatorFailureReason {
    MEDIATOR_NOT_INITIALIZED;

    /** {"reason": <name>, "reason_detail": <detail>} */
    public static String createJsonString(MediatorFailureReason reason, String detail) {
        // Map.of rejects null values, so detail must not be null here, unlike in AdFailureReason.
        return JsonUtils.toJsonString(Map.of("reason", reason.name(), "reason_detail", detail));
    }
}
