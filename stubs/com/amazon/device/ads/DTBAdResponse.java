// Stand-in for the APS SDK's bid response (com.amazon.device.ads.DTBAdResponse): the custom
// parameters that go with the ad network's request.
package com.amazon.device.ads;

import java.util.Map;

public class DTBAdResponse {
    private final Map<String, String> customParams;

    DTBAdResponse(Map<String, String> customParams) {
        this.customParams = customParams;
    }

    public Map<String, String> getDefaultVideoAdsRequestCustomParams() {
        return customParams;
    }
}
