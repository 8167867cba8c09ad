/*
 * Asks the user for one runtime permission on the activity Unity currently holds, but only when it
 * is not already granted.
 */
package com.cydero.unity;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/** Asks for runtime permissions through Unity's activity. */
public class PermissionManager {
	/**
	 * The answer arrives in the activity's onRequestPermissionsResult with this request code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	public static void requestPermission(String permission) {
		Activity activity = UnityPlayer.currentActivity;
		// When the permission is already granted no dialog appears, so no result callback follows.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
	}
}
