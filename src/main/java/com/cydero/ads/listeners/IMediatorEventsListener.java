/*
 * Declares the two initialization callbacks; only a failure carries a JSON string, which describes
 * the error.
 */
package com.cydero.ads.listeners;

/** The ad network's initialization result; the host (Unity) implements it. */
public interface IMediatorEventsListener {
    void OnInitializationSucceeded();

    void OnInitializationFailure(String errorJson);
}
