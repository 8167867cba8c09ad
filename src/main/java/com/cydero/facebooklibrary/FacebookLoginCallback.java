/*
 * Reports a login result: an access token, or an error description.
 */
package com.cydero.facebooklibrary;

public interface FacebookLoginCallback {
    void onSuccess(String accessToken, int statusCode);

    /**
     * Cancellation also arrives here, with the cancelled result code.
     */
    void onError(String errorDescription, int statusCode);
}
