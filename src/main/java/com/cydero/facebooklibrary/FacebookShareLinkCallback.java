package com.cydero.facebooklibrary;

/**
 * This interface should be implemented in order to receive the results of a request to share a link.
 * The callback will be passed to the request as a parameter, and either one of the
 * methods will be called depending on the result of the request.
 */
public interface FacebookShareLinkCallback {
    /**
     * Callback to receive the id of the shared post.
     * @param postId String, id of the shared post.
     * @param resultCode Int, result code of the outcome of the share link process.
     */
    void onSuccess(String postId, int resultCode);

    /**
     * Called when the user cancels the share flow.
     */
    void onCancel();

    /**
     * Callback to receive the error description of the share request.
     * @param errorDescription String, error description of the share request.
     * @param resultCode Int, result code of the outcome of the share link process.
     */
    void onError(String errorDescription, int resultCode);
}
