// Stand-in for the AppLovin MAX SDK's targeting data (com.applovin.sdk.AppLovinTargetingData):
// keeps the keywords ads are targeted by.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinTargetingData {
    private List<String> keywords = new ArrayList<>();

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
