/*
 * Answers whether Unity's current activity is at least STARTED in its lifecycle. It keeps no state
 * of its own, reading UnityPlayer.currentActivity on every call.
 */
package com.cydero.unity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.unity3d.player.UnityPlayer;

/** Tells whether Unity's activity is in the foreground. */
public class UnityActivityManager {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final UnityActivityManager instance = new UnityActivityManager();

	public static UnityActivityManager getInstance() {
		return instance;
	}

	/** True from the activity's onStart to its onStop; false when Unity has no activity. */
	public boolean isInForeground() {
		Activity activity = UnityPlayer.currentActivity;
		// instanceof is false for a null activity and for one that is not a LifecycleOwner, and
		// both cases give false.
		return activity instanceof LifecycleOwner
				&& ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
	}
}
