package com.cydero.notification.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.cydero.notification.local.LocalNotificationReceiver;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** This class handles preferences-related tasks. */
public class NotificationIdUtils {

    /**
     * All scheduled ids live in one comma-joined string under SCHEDULED_IDS_KEY, such as "a,b,c",
     * so an id must not contain a comma.
     */
    private static final String CYDERO_PREFS_NAME = "CyderoPrefs";
    private static final String SCHEDULED_IDS_KEY = "ScheduledIds";
    private static final int UUID_SIZE = 16; // UUID = 128-bit value
    private static final String ID_SEPARATOR = ",";

    /**
     * An id that is already present is skipped, so this method never stores a second copy.
     */
    public static void addScheduledNotificationIdToPrefs(Context context, String idToAdd) {
        // Checking if the id already exists
        if (existsScheduledNotificationIdInPrefs(context, idToAdd)) {
            Log.w("[NOTIFICATION-SDK]", "Attempted to add an existing id (" + idToAdd + ") to prefs. Skipping addition.");
            return;
        }

        // Retrieving shared prefs
        SharedPreferences prefs = getPreferences(context);
        String currentIds = prefs.getString(SCHEDULED_IDS_KEY, "");

        // Adding the id to the existing ones
        String idsToSave = !currentIds.isEmpty() ? currentIds + ID_SEPARATOR + idToAdd : idToAdd;

        // Saving the updated ids
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SCHEDULED_IDS_KEY, idsToSave);
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        editor.apply();
    }

    public static void clearScheduledNotificationIdFromPrefs(Context context) {
        // Delete the key from the preferences
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SCHEDULED_IDS_KEY);
        editor.apply();
    }

    public static boolean existsScheduledNotificationIdInPrefs(Context context, String idToCheck) {
        // Exact, case-sensitive match. internalIdToUuid produces lowercase, so an id stored in
        // another case will not match its output.
        return Arrays.asList(getAllScheduledNotificationIdFromPrefs(context)).contains(idToCheck);
    }

    public static String[] getAllScheduledNotificationIdFromPrefs(Context context) {
        // Retrieving all the scheduled notification ids from the preferences
        SharedPreferences prefs = getPreferences(context);
        String scheduledIds = prefs.getString(SCHEDULED_IDS_KEY, "");

        // A missing or empty value gives an empty array rather than an array holding one empty id.
        return !scheduledIds.isEmpty() ? scheduledIds.split(ID_SEPARATOR) : new String[0];
    }

    private static SharedPreferences getPreferences(Context context) {
        // Getting or creating the main package SharedPreferences
        // MODE_PRIVATE means that the shared preference is accessible only from the context that created it.
        return context.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the int little-endian into the last four of sixteen zero bytes. For example, id 1
     * gives 00000000-0000-0000-0000-000001000000 and id -1 gives
     * 00000000-0000-0000-0000-0000ffffffff.
     */
    public static String internalIdToUuid(int id) {
        // Create a 16-byte array
        byte[] bytes = new byte[UUID_SIZE];

        // Convert the 32-bit int into 4 bytes
        bytes[12] = (byte) id;
        bytes[13] = (byte) (id >> 8);
        bytes[14] = (byte) (id >> 16);
        bytes[15] = (byte) (id >> 24);

        // Convert the bytes to 2 longs
        // These longs will be used to create the UUID instance
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long mostSignificantBits = bb.getLong();
        long leastSignificantBits = bb.getLong();

        // Create the UUID from the longs
        UUID uuid = new UUID(mostSignificantBits, leastSignificantBits);

        // Return the UUID as a string
        return uuid.toString();
    }

    public static boolean isInternalIdDelivered(Context context, int internalId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Matches on the notification id alone; the tag is ignored.
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == internalId) { return true; }
        }

        return false;
    }

    /**
     * Checks scheduled first, which needs both a live PendingIntent and the matching UUID in
     * prefs.
     */
    public static boolean isInternalIdOnUse(Context context, int internalId) {
        return isInternalIdScheduled(context, internalId)
            || isInternalIdDelivered(context, internalId);
    }

    public static boolean isInternalIdScheduled(Context context, int internalId) {
        // Verifying if the alarm is scheduled using the Unique pending intent defined
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent with this request code and an
        // equal intent. It returns null instead of creating one.
        PendingIntent deliveryPendingIntent =
            PendingIntent.getBroadcast(
                context,
                internalId,
                intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        boolean exists = deliveryPendingIntent != null;

        if (exists) {
            // If the alarm exists, verify if the id exists in the preferences
            String externalId = NotificationIdUtils.internalIdToUuid(internalId);
            // An existing PendingIntent is not enough on its own; the id must also still be listed
            // in prefs.
            exists = NotificationIdUtils.existsScheduledNotificationIdInPrefs(context, externalId);
        }

        return exists;
    }

    public static boolean isValidUuid(String uuid) {
        try {
            // Only IllegalArgumentException is caught, so a null string throws
            // NullPointerException.
            UUID.fromString(uuid);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static void removeScheduledNotificationIdFromPrefs(Context context, String idToRemove) {
        // Checking if the id exists
        if (!existsScheduledNotificationIdInPrefs(context, idToRemove)) {
            Log.w("[NOTIFICATION-SDK]", "Attempted to remove non existing id (" + idToRemove + ") from prefs. Skipping removal.");
            return;
        }

        // Getting the current ids
        String[] currentIds = getAllScheduledNotificationIdFromPrefs(context);
        // The list is copied because Arrays.asList is fixed-size. List.remove(Object) then drops
        // only the first match.
        List<String> idsList = new ArrayList<>(Arrays.asList(currentIds));

        // Removing the id
        idsList.remove(idToRemove);
        String modifiedIds = String.join(ID_SEPARATOR, idsList);

        // Updating the preferences
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // An emptied list removes the key, which reads back the same as a key that was never set.
        if (!idsList.isEmpty()) { editor.putString(SCHEDULED_IDS_KEY, modifiedIds); }
        else { editor.remove(SCHEDULED_IDS_KEY); }

        editor.apply();
    }

    /**
     * Inverse of internalIdToUuid: it reads bytes 12 to 15 little-endian, so
     * 00000000-0000-0000-0000-000001000000 gives 1. The first twelve bytes are ignored, so any
     * valid UUID maps to some int. A malformed string throws IllegalArgumentException.
     */
    public static int uuidToInternalId(String uuidStr) {
        // Create the UUID instance
        UUID uuid = UUID.fromString(uuidStr);

        // Convert the UUID into a 16-byte array
        ByteBuffer bb = ByteBuffer.allocate(UUID_SIZE);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        byte[] bytes = bb.array();

        // Combine the last 4 bytes into an int (handling signed bytes by masking)
        return (bytes[15] & 0xFF) << 24 |
            (bytes[14] & 0xFF) << 16 |
            (bytes[13] & 0xFF) << 8 |
            (bytes[12] & 0xFF);
    }
}
