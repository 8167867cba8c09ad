/*
 * Keeps a JSON array of shown notifications as one string in the CyderoPrefs shared preferences.
 * Each cache call reads the whole array, appends one entry and writes the array back, and the
 * getter parses it again on every call.
 */
package com.cydero.notification;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the pushes shown since the app was last opened, so that NotificationUtils can stack them
 * in a summary. NotificationFragment clears them on resume.
 */
public class StackingNotifications {
    private static final String CYDERO_PREFS_NAME = "CyderoPrefs";
    private static final String CACHED_NOTIFICATIONS_KEY = "CachedNotifs";

    public static void cacheNotification(Context context, String title, String body) {
        JSONArray notifs = getCachedNotifications(context);
        try {
            notifs.put(new JSONObject().put("title", title).put("message", body));
        } catch (JSONException e) {
            return;
        }
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
        // once, so a read right after sees the new entry.
        getPreferences(context).edit().putString(CACHED_NOTIFICATIONS_KEY, notifs.toString()).apply();
    }

    /** An array of {title, message}, oldest first; empty when nothing is cached. */
    public static JSONArray getCachedNotifications(Context context) {
        try {
            // Unreadable stored text is treated as empty, so the next cache call overwrites it
            // with a fresh array.
            return new JSONArray(getPreferences(context).getString(CACHED_NOTIFICATIONS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
    }
}
