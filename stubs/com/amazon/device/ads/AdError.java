// Stand-in for the APS SDK's bid error (com.amazon.device.ads.AdError): says why no bid came.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
