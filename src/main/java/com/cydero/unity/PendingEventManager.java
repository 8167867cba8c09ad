package com.cydero.unity;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This utility class is responsible for preserving events to be sent to Unity
 */
public class PendingEventManager {
	/**
	 * Capability used by the two-argument addEventsForUnity.
	 */
	private static final String CYDERO_PLATFORM = "CyderoPlatform";
	/**
	 * Guarded by its own monitor. Events are keyed by capability and held in sets, so an identical
	 * method and payload queued twice is sent once, and send order is not preserved.
	 */
	private static final Map<String, Set<Pair<String, String>>> pendingEventsForUnity = new HashMap<>();

	public static void addEventsForUnity(@NonNull String unityMethod, @Nullable String jsonValues) {
		addEvent(CYDERO_PLATFORM, unityMethod, jsonValues);
	}

	public static void addEventsForUnity(@NonNull String capability, @NonNull String unityMethod, @Nullable String jsonValues) {
		addEvent(capability, unityMethod, jsonValues);
	}

	public static void sendPendingEvents() {
		sendEvents();
	}

	private static void addEvent(@NonNull String capability, @NonNull String unityMethod, @Nullable String jsonValues) {
		// Once the platform is ready, events go straight to Unity and are never queued. The check
		// holds the lock that sendEvents flushes under, so an event is never queued after the flush.
		synchronized (pendingEventsForUnity) {
			if (UnitySupport.getCyderoPlatformReady()) {
				UnitySupport.invokeSendMessage(capability, unityMethod, jsonValues);
			} else {
				if (!pendingEventsForUnity.containsKey(capability)) {
					pendingEventsForUnity.put(capability, new HashSet<Pair<String, String>>());
				}

				Set<Pair<String, String>> events = pendingEventsForUnity.get(capability);
				events.add(new Pair<>(unityMethod, jsonValues));
			}
		}
	}

	private static void sendEvents() {
		synchronized (pendingEventsForUnity) {
			for (Map.Entry<String, Set<Pair<String, String>>> entry : pendingEventsForUnity.entrySet()) {
				for (Pair<String, String> event : entry.getValue()) {
					UnitySupport.invokeSendMessage(entry.getKey(), event.first, event.second);
				}
			}

			// Cleared under the same lock, so nothing queued during the send is lost.
			pendingEventsForUnity.clear();
		}
	}

}
