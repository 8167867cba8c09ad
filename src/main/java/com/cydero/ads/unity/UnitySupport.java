/*
 * Fixes the target object, so ad code passes only the handler name and the message. Delivery goes
 * to com.cydero.unity.UnitySupport, a different class with the same simple name.
 */
package com.cydero.ads.unity;

/** Sends the ad events to Unity's "AdsEventsListener" object. */
public class UnitySupport {
    private static final String unityGameObjectName = "AdsEventsListener";

    public static void invokeSendMessage(String method, String message) {
        com.cydero.unity.UnitySupport.invokeSendMessage(unityGameObjectName, method, message);
    }
}
