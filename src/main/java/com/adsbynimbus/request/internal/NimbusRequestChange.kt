/*
 * Bundles an optional user extension and an optional impression extension into one read-only
 * object.
 */
package com.adsbynimbus.request.internal

import com.adsbynimbus.openrtb.request.Impression
import com.adsbynimbus.openrtb.request.User

/**
 * Either property may be omitted, in which case it stays null.
 */
public class NimbusRequestChange(
    public val userChanges: User.Extension? = null,
    public val impressionChanges: Impression.Extension? = null,
)
