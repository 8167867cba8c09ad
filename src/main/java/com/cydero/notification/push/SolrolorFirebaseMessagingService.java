/*
 * When the Unity activity is not in the foreground, turns an incoming push data map into a system
 * notification; in the foreground nothing happens here. The title and body come either from JSON
 * stored under "Message" or "message", preferring the Android-specific fields, or from plain
 * "title" and "body" keys, with the app name standing in for a missing title. A notification is
 * cached for stacking and then posted only when both a usable title and a usable body remain.
 */
package com.cydero.notification.push;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;
import com.cydero.notification.StackingNotifications;
import com.cydero.unity.UnityActivityManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members are used, and the private constructor keeps the class from being
 * instantiated.
 */
public class SolrolorFirebaseMessagingService {
    public static final String SOLROLOR_ORIGIN = "solrolor";
    /**
     * Looked up by name at runtime as the last fallback for a missing title.
     */
    private static final String APP_NAME_RESOURCE_STRING = "app_name";

    private SolrolorFirebaseMessagingService() {
    }

    /**
     * data must be non-null, since keys are queried on it directly; from is passed through
     * unchanged to NotificationUtils.createNotification.
     */
    public static void onMessageReceived(Map<String, String> data, String from, RemoteMessage message, Context context) {
        boolean isForeground = UnityActivityManager.getInstance().isInForeground();

        if (!isForeground) {
            String titleStr = null;
            String bodyStr = null;

            // The content may be embedded as JSON in a "Message" or "message" param
            String messageJsonStr = null;
            // When both keys exist, "Message" wins over "message".
            if (data.containsKey("Message")) {
                messageJsonStr = data.get("Message");
            } else if (data.containsKey("message")) {
                messageJsonStr = data.get("message");
            }

            // Without a JSON message, use the plain title and body params
            if (messageJsonStr == null) {
                if (data.containsKey("title")) {
                    titleStr = data.get("title");
                }
                if (data.containsKey("body")) {
                    bodyStr = data.get("body");
                }
            } else {
                try {
                    // A JSON field counts only if it is present, not JSON null, not the literal
                    // string "null" and not empty; for example {"AndroidTitle":"", "Title":"Hi"}
                    // gives the title "Hi".
                    JSONObject jsonObject = new JSONObject(messageJsonStr);

                    // Title
                    if (jsonObject.has("AndroidTitle") && (!jsonObject.isNull("AndroidTitle"))
                            && !"null".equals(jsonObject.getString("AndroidTitle"))
                            && !jsonObject.getString("AndroidTitle").isEmpty()) {
                        titleStr = jsonObject.getString("AndroidTitle");
                    } else if (jsonObject.has("Title") && (!jsonObject.isNull("Title"))
                            && !"null".equals(jsonObject.getString("Title"))
                            && !jsonObject.getString("Title").isEmpty()) {
                        titleStr = jsonObject.getString("Title");
                    } else {
                        // Fall back to app name if no notification title was defined
                        titleStr = context.getString(context.getApplicationInfo().labelRes);
                    }

                    // Body (uses same JSONObject)
                    if (jsonObject.has("AndroidText") && (!jsonObject.isNull("AndroidText"))
                            && !"null".equals(jsonObject.getString("AndroidText"))
                            && !jsonObject.getString("AndroidText").isEmpty()) {
                        bodyStr = jsonObject.getString("AndroidText");
                    } else if (jsonObject.has("Text") && (!jsonObject.isNull("Text"))
                            && !"null".equals(jsonObject.getString("Text"))
                            && !jsonObject.getString("Text").isEmpty()) {
                        // Unlike the title, the body has no fallback, so JSON without a usable
                        // AndroidText or Text leaves bodyStr null and nothing is posted.
                        bodyStr = jsonObject.getString("Text");
                    }
                } catch (JSONException e) {
                    // A parse failure leaves bodyStr null, so the message is dropped even though a
                    // title is filled in below.
                    Log.w("[NOTIFICATION-SDK]", "Unable to parse Message element of received GCM message - ignoring");
                }
            }

            // Reached on the plain path when "title" is absent, or after the JSON failed to parse;
            // a resource id of 0 means no app_name string exists, which gives an empty title.
            if (titleStr == null) {
                // No title was given, fall back to the app_name string resource
                Resources resources = context.getResources();
                int strId = resources.getIdentifier(APP_NAME_RESOURCE_STRING, "string", context.getPackageName());
                titleStr = strId != 0 ? resources.getString(strId) : "";
            }

            // If we have a valid title & body, display the push notification
            if ((titleStr != null) && (bodyStr != null) && !titleStr.equals("null") && !bodyStr.equals("null")) {
                Log.d("[NOTIFICATION-SDK]", "Creating notification from game-specific GCM message");

                // Stash notification, in case we need to stack them
                StackingNotifications.cacheNotification(context, titleStr, bodyStr);

                // Create the new notification
                NotificationUtils.createNotification(context, titleStr, bodyStr, from, false);
            }
        }
    }
}
