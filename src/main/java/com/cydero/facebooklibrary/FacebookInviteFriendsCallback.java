package com.cydero.facebooklibrary;

/**
 * This interface should be implemented in order to receive the results of a request to invite
 * friends. The callback will be passed to the request as a parameter, and either one of the
 * methods will be called depending on the result of the request.
 */
public interface FacebookInviteFriendsCallback {
    /**
     * Callback to receive the requestId of the game request.
     * @param requestId String, id of the game request.
     * @param resultCode Int, result code of the outcome of the invite friends process.
     */
    void onSuccess(String requestId, int resultCode);

    /**
     * Callback to receive the error description of the game request.
     * @param errorDescription String, error description of the game request.
     * @param resultCode Int, result code of the outcome of the invite friends process.
     */
    void onError(String errorDescription, int resultCode);
}
