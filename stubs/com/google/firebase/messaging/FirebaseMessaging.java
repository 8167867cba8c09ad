// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging), whose push
// server no machine here reaches. getToken() gives a finished Play-services Task holding this
// install's token: a random id made on the first call and kept in the app's preferences, reached
// through Unity's activity. As with the real service, making that first token needs a connected
// network: without one the task fails with SERVICE_NOT_AVAILABLE.
package com.google.firebase.messaging;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    /**
     * This works with no setup, unlike Firebase, whose getInstance throws IllegalStateException
     * when no default FirebaseApp is initialized.
     */
    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("FirebaseMessaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            NetworkInfo network = UnityPlayer.currentActivity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network == null || !network.isConnected())
                return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
