package com.cydero.ads.utils;

import java.util.HashMap;
import java.util.Map;

/** Why a bridge could not hand a call to its mediator. */
public enum MediatorFailureReason {
    MEDIATOR_NOT_INITIALIZED;

    /** {"reason": <name>, "reason_detail": <detail>} */
    public static String createJsonString(MediatorFailureReason reason, String detail) {
        Map<String, String> map = new HashMap<>();
        map.put("reason", reason.name());
        map.put("reason_detail", detail);
        return JsonUtils.toJsonString(map);
    }
}
