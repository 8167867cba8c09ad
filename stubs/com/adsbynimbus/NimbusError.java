// Stand-in for the Nimbus ad SDK's error (com.adsbynimbus.NimbusError): why a request or a render
// failed.
package com.adsbynimbus;

public class NimbusError extends Exception {
    public enum ErrorType { NOT_INITIALIZED, NO_BID, NETWORK_ERROR, RENDERER_ERROR }

    public final ErrorType errorType;

    public NimbusError(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }
}
