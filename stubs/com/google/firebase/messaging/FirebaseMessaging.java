// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging), whose push
// server no machine here reaches. getToken() gives a finished Play-services Task holding this
// install's token: a random id made on the first call and kept in the app's preferences, reached
// through Unity's activity.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("FirebaseMessaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
