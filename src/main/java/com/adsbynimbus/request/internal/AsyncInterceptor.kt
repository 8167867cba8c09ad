package com.adsbynimbus.request.internal

import com.adsbynimbus.request.NimbusRequest

interface AsyncInterceptor : NimbusRequest.Interceptor {
    /**
     * The synchronous hook is a no-op, so all changes come from interceptRequest.
     */
    override fun modifyRequest(request: NimbusRequest) = Unit
    /**
     * Returns a [NimbusRequestChange] to apply to the [request], or null if nothing changes.
     */
    suspend fun interceptRequest(request: NimbusRequest): NimbusRequestChange?
}
