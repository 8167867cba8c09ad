/*
 * Hosts a UI-less fragment that forwards notification state to Unity each time the activity
 * resumes. start() attaches the fragment on the UI thread and creates the notification channels.
 * onResume then reports any notification tap found in the launch intent, whether notifications are
 * enabled, and the Firebase push token or its failure. Every result goes through
 * PendingEventManager to the Unity object NotificationNativeBridge under one of the method names
 * below. On each resume it also clears the cached notification list and dismisses the
 * notifications currently shown.
 */
package com.cydero.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydero.notification.channels.NotificationChannelsUtils;
import com.cydero.unity.PendingEventManager;
import com.unity3d.player.UnityPlayer;

public class NotificationFragment extends Fragment
{
    private static final String HANDLE_NATIVE_TOKEN_RECEIVED = "HandleNativePushToken";
    private static final String HANDLE_NATIVE_NOTIFICATION_STATUS = "HandleNativeNotificationStatus";
    private static final String HANDLE_NATIVE_TOKEN_ERROR = "HandleNativePushTokenError";
    private static final String HANDLE_NATIVE_REMOTE_NOTIFICATION_OPEN = "HandleNativeRemoteNotificationOpen";
    private static final String HANDLE_NATIVE_LOCAL_NOTIFICATION_OPEN = "HandleNativeLocalNotificationOpen";
    public static final String HANDLE_NATIVE_UNITY_OBJECT = "NotificationNativeBridge";

    /**
     * Id of the last launch intent forwarded, so that a later resume with the same intent does not
     * report the tap twice; it starts at 0.
     */
    private int lastIntentProcessed;

    public static final String NOTIFICATION_TAG = "[NOTIFICATION-SDK]";
    private static NotificationFragment instance;

    /**
     * The current activity must be a FragmentActivity, because the fragment manager comes from
     * that cast. The channels are created on the calling thread, so they may be created before the
     * posted fragment is added.
     */
    public static void start()
    {
        if(UnityPlayer.currentActivity != null)
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    instance = new NotificationFragment();
			        ((FragmentActivity) UnityPlayer.currentActivity).getSupportFragmentManager().beginTransaction().add(instance,"NotificationFragment").commitAllowingStateLoss();
                }
            });
            NotificationChannelsUtils.createNotificationChannels(UnityPlayer.currentActivity);
        }
        else
        {
            Log.e(NotificationFragment.NOTIFICATION_TAG, "UnityPlayer current activity is null");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reads the intent the activity holds now; after a tap it carries the extras that
        // NotificationUtils.getIntent sets: id, NotificationLaunch, payload and the local flag.
        onIntent(UnityPlayer.currentActivity.getIntent());

        CheckNotificationsEnabled();
        // reset the cached notifications, as the shown ones are dismissed below
        UnityPlayer.currentActivity.getSharedPreferences("CyderoPrefs", Context.MODE_PRIVATE).edit().remove("CachedNotifs").apply();

        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            // once the app is launched all shown notifications are removed
            notificationManager.cancelAll();
        }
        catch (SecurityException e)
        {
            Log.w(NOTIFICATION_TAG, "Encountered exception dismissing notifications", e);
        }

        try
        {
            // The token request completes asynchronously. Success sends the token, a failed task
            // sends "Task failed", and an exception thrown inside the callback or while starting
            // the request sends its message under the token error name.
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(@NonNull Task<String> task)
                {
                    try
                    {
                        if (task.isSuccessful())
                        {
                            String token = task.getResult();
                            Log.d(NOTIFICATION_TAG, "Push token received");
                            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_RECEIVED, token);
                        }
                        else
                        {
                            Log.e(NOTIFICATION_TAG, "Failed to register FCM. This is serious bug the user won't receive any Push", task.getException());
                            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_ERROR, "Task failed");
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(NOTIFICATION_TAG, "Failed to get result from FirebaseMessagingService", e);
                        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_ERROR, e.getMessage());
                    }
                }
            });
        }
        catch (Exception ex)
        {
            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_TOKEN_ERROR, ex.getMessage());
            Log.e(NOTIFICATION_TAG, "Failed on push token receive process", ex);
        }
    }

    private void onIntent(Intent intent)
    {
        if (intent != null)
        {
            int id = intent.getIntExtra("id", -1);
            // -1 means the intent has no id extra. An id is marked processed only after its event
            // is queued, and also when the intent is not a notification launch. If queuing throws,
            // the id stays unmarked and a later resume tries again.
            if (id != -1 && lastIntentProcessed != id)
            {
                String payload = null;
                try
                {
                    if (intent.getBooleanExtra("NotificationLaunch", false))
                    {
                        payload = intent.getStringExtra("payload");

                        // The local flag chooses between the local and remote open events; both
                        // carry the same payload string, which may be null.
                        if (intent.getBooleanExtra(NotificationUtils.INTENT_LOCAL_NOTIF_KEY, false))
                        {
                            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_LOCAL_NOTIFICATION_OPEN, payload);
                        }
                        else
                        {
                            PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_REMOTE_NOTIFICATION_OPEN, payload);
                        }
                    }

                    lastIntentProcessed = id;
                }
                catch (Exception e)
                {
                    Log.w(NOTIFICATION_TAG, "Failed to send intent url to Unity", e);
                }
            }
        }
    }

    private void CheckNotificationsEnabled()
    {
        // Sent as "1" or "0" so Unity receives the app-level setting as a plain string;
        // channel-level blocking is not checked here.
        int isEnabled = 0;
        NotificationManagerCompat notificationManager =   NotificationManagerCompat.from(UnityPlayer.currentActivity);
        if( notificationManager.areNotificationsEnabled() )
        {
            isEnabled = 1;
        }
        PendingEventManager.addEventsForUnity(HANDLE_NATIVE_UNITY_OBJECT, HANDLE_NATIVE_NOTIFICATION_STATUS, isEnabled == 1 ? "1" : "0");
    }
}
