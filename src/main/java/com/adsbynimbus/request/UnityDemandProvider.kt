/*
 * Adds a Unity Ads bidding token to outgoing ad requests for rewarded video. The companion
 * initialize methods commit header-bidding metadata, then start Unity Ads with a new instance that
 * both logs the initialization result and, when constructed, registers itself as a request
 * interceptor. Once Unity Ads is initialized, interceptRequest fetches a token, returns it as a
 * user extension and writes the device hardware version into the request.
 */
package com.adsbynimbus.request

import android.content.Context
import android.os.Build
import android.util.Log
import com.adsbynimbus.internal.Logger
import com.adsbynimbus.openrtb.request.User
import com.adsbynimbus.request.internal.AsyncInterceptor
import com.adsbynimbus.request.internal.NimbusRequestChange
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

class UnityDemandProvider(
    manufacturer: String = Build.MANUFACTURER,
    model: String = Build.MODEL,
) : AsyncInterceptor, IUnityAdsInitializationListener {
    /**
     * Joins manufacturer and model with a comma and space, so "M" and "X" give "M, X"; the
     * defaults read the running device.
     */
    @JvmField
    protected val hardwareVersion = "$manufacturer, $model"

    /**
     * Every construction adds the instance to the shared interceptor list, so each initialize call
     * adds a new interceptor.
     */
    init {
        RequestManager.interceptors.add(this)
    }

    override fun onInitializationComplete() {
        Logger.log(Log.DEBUG, "Unity Ads initialized")
    }

    override fun onInitializationFailed(
        error: UnityAds.UnityAdsInitializationError,
        message: String,
    ) {
        Logger.log(Log.ERROR, message)
    }

    override suspend fun interceptRequest(request: NimbusRequest): NimbusRequestChange? {
        // The flag lives on the companion, so it switches off token fetching for all instances at
        // once.
        if (!enabled) {
            Logger.log(Log.WARN, "Unity Ads is manually disabled. Call `UnityDemandProvider.enabled = true` to enable it.")
            return null
        }
        // A token is only requested when the first impression is a rewarded video
        val token = if ((request.request.imp[0].video?.ext?.get("is_rewarded") ?: 0.toByte()) > 0) {
            if (UnityAds.isInitialized()) UnityAds.getToken() else {
                Logger.log(Log.WARN, "Request made before Unity Ads has finished initialization")
                null
            }
        } else null
        return if (token == null) {
            Logger.log(Log.DEBUG, "UnityAds.getToken() returned null")
            null
        } else {
            // The hardware version is written only when a token is attached, and only if the
            // request has a device object.
            request.request.device?.hwv = hardwareVersion
            NimbusRequestChange(userChanges = User.Extension(unity_buyeruid = token))
        }
    }

    companion object {
        @JvmStatic
        var enabled: Boolean = true

        @JvmStatic
        fun initialize(context: Context, gameId: String) {
            MetaData(context).apply {
                setCategory("headerbidding")
                set("mode", "enabled")
                commit()
            }
            UnityAds.initialize(context, gameId, false, UnityDemandProvider())
        }

        @JvmStatic
        fun initializeTestMode(context: Context, gameId: String) {
            MetaData(context).apply {
                setCategory("headerbidding")
                set("mode", "enabled")
                commit()
            }
            // Matches initialize except that the test-mode argument to UnityAds.initialize is
            // true.
            UnityAds.initialize(context, gameId, true, UnityDemandProvider())
        }
    }
}
