package com.cydero.helpshift.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;

import java.util.Map;

public class HelpshiftFirebaseMessagingService
{
    public static void onMessageReceived(Map<String, String> data, String payload, RemoteMessage message, Context currentContext)
    {
        // The title is the app name and the body "New message from Support". It is shown even
        // while the app is in the foreground.
        NotificationUtils.createNotification(currentContext,data.get("app_name"), "New message from Support", payload,false, data.get("LargeIconUrl"),false);
    }
}
