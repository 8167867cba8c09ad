/*
 * Reads back the messages Unity got from Robolectric's ShadowLog entries under the tag "Unity",
 * and clears them so a test can check one step at a time.
 */
package com.cydero.unity;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: what Unity received, read from the Unity stand-in's log lines. */
public final class UnityMessages {
	private UnityMessages() {
	}

	/** Each message as "gameObject.method: message", oldest first. */
	public static List<String> received() {
		List<String> messages = new ArrayList<>();
		// Only entries under the "Unity" tag count. Lines logged under other tags are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static void clear() {
		// ShadowLog.clear drops the entries of every tag, not only "Unity".
		ShadowLog.clear();
	}
}
