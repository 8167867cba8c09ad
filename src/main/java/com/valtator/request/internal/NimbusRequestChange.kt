package com.valtator.request.internal

import com.valtator.openrtb.request.Impression
import com.valtator.openrtb.request.User

/**
 * A null part leaves that part of the request unchanged.
 */
public class NimbusRequestChange(
    public val userChanges: User.Extension? = null,
    public val impressionChanges: Impression.Extension? = null,
)
