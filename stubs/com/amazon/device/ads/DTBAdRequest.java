// Stand-in for the APS SDK's bid request (com.amazon.device.ads.DTBAdRequest). There is no
// network: the answer comes on the main thread, a failure before AdRegistration has an app id or
// for a blank slot UUID, else a response whose custom parameters are made from the request (slot,
// size, ad network, test mode) and AdRegistration's custom attributes.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DTBAdRequest {
    private final String adNetwork;
    private DTBAdSize adSize;

    public DTBAdRequest(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public void setSizes(DTBAdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(DTBAdCallback callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (!AdRegistration.isInitialized()) {
            mainThread.post(() -> callback.onFailure(new AdError("APS is not initialized")));
            return;
        }
        if (adSize.slotUUID == null || adSize.slotUUID.trim().isEmpty()) {
            mainThread.post(() -> callback.onFailure(new AdError("No slot UUID")));
            return;
        }
        Map<String, String> params = new HashMap<>(AdRegistration.customAttributes);
        params.put("slot_uuid", adSize.slotUUID);
        params.put("size", adSize.width + "x" + adSize.height);
        params.put("test_mode", String.valueOf(AdRegistration.testMode));
        if (adNetwork != null) {
            params.put("ad_network", adNetwork);
        }
        mainThread.post(() -> callback.onSuccess(new DTBAdResponse(params)));
    }
}
