// Stand-in for Firebase Cloud Messaging's received message (com.google.firebase.messaging.RemoteMessage).
// The plug-in only takes it as a parameter; the app hands the message's data map in beside it.
package com.google.firebase.messaging;

/**
 * Empty here, unlike Firebase's, which has getData() and other accessors.
 */
public class RemoteMessage {
}
