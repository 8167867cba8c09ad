/*
 * Builds the JSON failure message sent to Unity: the reason constant's name and a free-text detail
 * go into a two-key object through JsonUtils.
 */
package com.cydero.ads.networks;

import com.cydero.ads.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/** Why an ad failed to load or show, as reported to Unity. */
public enum AdFailureReason {
    NO_FILL,
    NETWORK_ERROR,
    TIMEOUT,
    UNSPECIFIED;

    /** {"reason": <name>, "reason_detail": <detail>} */
    public static String createJsonString(AdFailureReason reason, String detail) {
        Map<String, String> map = new HashMap<>();
        map.put("reason", reason.name());
        map.put("reason_detail", detail);
        return JsonUtils.toJsonString(map);
    }

    /** UNSPECIFIED, with the exception's text as the detail. */
    public static String createExceptionJsonString(Exception exception) {
        // exception.toString() gives the class name, followed by the message when there is one,
        // e.g. "java.lang.IllegalStateException: no slot".
        return createJsonString(UNSPECIFIED, exception.toString());
    }
}
