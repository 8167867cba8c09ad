/*
 * A thin bridge from Java to Unity scripts, plus a process-wide ready flag. Unity sets that flag,
 * and other code reads it to decide whether messages can go out now.
 */
package com.cydero.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to Unity game objects. Unity sets the Cydero platform ready once its receivers
 * exist; until then PendingEventManager queues the events meant for them.
 */
public class UnitySupport {
	/**
	 * volatile makes a write from Unity's thread visible to readers on any other thread.
	 */
	private static volatile boolean cyderoPlatformReady = false;

	public static void invokeSendMessage(String gameObject, String method, String message) {
		// Delivers the string to the named method of the named GameObject in the Unity scene.
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}

	public static boolean getCyderoPlatformReady() {
		return cyderoPlatformReady;
	}

	public static void setCyderoPlatformReady(boolean ready) {
		cyderoPlatformReady = ready;
	}
}
