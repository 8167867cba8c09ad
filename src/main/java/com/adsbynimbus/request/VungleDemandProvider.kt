/*
 * Supplies a Vungle bidding token as a user extension on ad requests. initialize starts the Vungle
 * SDK only when it is not yet initialized, then registers this singleton as an interceptor; by
 * default the object also receives the initialization result and logs it.
 */
package com.adsbynimbus.request

import android.util.Log
import com.adsbynimbus.internal.Logger
import com.adsbynimbus.internal.application
import com.adsbynimbus.openrtb.request.User
import com.adsbynimbus.request.internal.AsyncInterceptor
import com.adsbynimbus.request.internal.NimbusRequestChange
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

object VungleDemandProvider : AsyncInterceptor, InitializationListener {
    /**
     * Initializes the Vungle SDK if needed and registers this interceptor.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(appId: String, callback: InitializationListener = this) {
        if (!VungleAds.isInitialized()) VungleAds.init(application, appId, callback)
        // Registration happens even when the SDK was already initialized.
        RequestManager.interceptors.add(this)
    }

    /**
     * When the SDK returns no token this returns null and no user change is made.
     */
    override suspend fun interceptRequest(request: NimbusRequest) = VungleAds.biddingToken(application)?.let {
        NimbusRequestChange(userChanges = User.Extension(vungle_buyeruid = it))
    }

    override fun onError(vungleError: VungleError) {
        Logger.log(Log.WARN, "Error initializing Vungle: " + vungleError.localizedMessage)
    }

    override fun onSuccess() {
        Logger.log(Log.INFO, "Vungle successfully initialized")
    }
}
