// Stand-in for the Facebook SDK's FacebookException (com.facebook), the error that the SDK hands
// to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    /** The SDK's errors read as their message alone. */
    @Override
    public String toString() {
        return getMessage();
    }
}
