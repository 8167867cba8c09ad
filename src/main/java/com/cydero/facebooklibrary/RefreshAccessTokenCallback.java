package com.cydero.facebooklibrary;

/**
 * refreshAccessToken calls this once. On success errorDescription is empty, and on failure
 * accessToken is empty.
 */
public interface RefreshAccessTokenCallback {
    /**
     * This method is called when the request to refresh the access token has been completed.
     * @param accessToken String with the access token.
     * @param errorDescription String, if any, with the error description.
     * @param statusCode Int with the status code.
     */
    void onCompletion(String accessToken, String errorDescription, int statusCode);
}
