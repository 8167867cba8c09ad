package com.adsbynimbus.request.internal

import com.adsbynimbus.internal.Components
import com.adsbynimbus.openrtb.request.EID
import com.adsbynimbus.openrtb.request.UID
import com.adsbynimbus.openrtb.request.User
import com.adsbynimbus.request.NimbusRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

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

/**
 * Limit for each interceptor separately, not for the whole batch.
 */
public var interceptorTimeoutMs: Long = 500

public fun AsyncInterceptor.eid(
    source: String,
    ids: Set<String>,
    atype: Int = 0,
    ext: Map<String, String> = emptyMap(),
): EID = EID(source, ids.map { UID(it, atype, ext) }.toSet())

public fun AsyncInterceptor.eidChange(eids: Set<EID>): NimbusRequestChange =
    NimbusRequestChange(userChanges = User.Extension(eids = eids))

/** Runs all interceptors concurrently; failed or timed out interceptors contribute no change. */
public suspend fun Collection<AsyncInterceptor>.executeOn(request: NimbusRequest): NimbusRequest =
    map { interceptor ->
        Components.nimbusScope.async(Dispatchers.IO) {
            // An exception becomes null here, so one failing interceptor cannot make awaitAll
            // throw.
            runCatching {
                // A timeout yields null, which filterNotNull drops.
                withTimeoutOrNull(interceptorTimeoutMs) { interceptor.interceptRequest(request) }
            }.getOrNull()
        }
    }.awaitAll().filterNotNull().mergeInto(request)

public fun Collection<NimbusRequestChange>.mergeInto(request: NimbusRequest): NimbusRequest {
    // Ensure the user and its extension exist before applying changes
    var user = request.request.user
    // Creating the user and ext here gives the user changes below a target.
    if (user == null) {
        user = User(ext = User.Extension()).also { request.request.user = it }
    } else if (user.ext == null) {
        user.ext = User.Extension()
    }
    // Changes apply in collection order, so a later non-null value overwrites an earlier one.
    forEach { change -> change.userChanges?.let { newExt ->
        request.request.user?.ext?.also { ext ->
            // Do not drop field values, update one at a time if they exist.
            newExt.consent?.let { ext.consent = it }
            newExt.admob_gde_signals?.let { ext.admob_gde_signals = it }
            newExt.facebook_buyeruid?.let { ext.facebook_buyeruid = it }
            newExt.unity_buyeruid?.let { ext.unity_buyeruid = it }
            newExt.vungle_buyeruid?.let { ext.vungle_buyeruid = it }
            newExt.mfx_buyerdata?.let { ext.mfx_buyerdata = it }
            newExt.mintegral_sdk?.let { ext.mintegral_sdk = it }
            // Ids accumulate as a set union across changes instead of replacing existing ones.
            newExt.eids?.let { ext.eids = ext.eids?.plus(it) ?: it }
        }
    } }
    // Only the first impression is changed; if it has no ext, impression changes are dropped.
    forEach { change -> change.impressionChanges?.let { newExt ->
        request.request.imp.firstOrNull()?.ext?.also { ext ->
            // Do not drop field values, update one at a time if they exist.
            newExt.facebook_app_id?.let { ext.facebook_app_id = it }
            newExt.facebook_test_ad_type?.let { ext.facebook_test_ad_type = it }
            // An empty aps is skipped.
            newExt.aps.takeUnless { it.isEmpty() }?.let { ext.aps = ext.aps + it }
        }
    } }
    return request
}
