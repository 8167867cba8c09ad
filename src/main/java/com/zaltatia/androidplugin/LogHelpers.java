/*
 * Writes the plug-in's log lines under one tag. Debug lines go out only when GSNBuildConfig.debug
 * has been set.
 */
package com.zaltatia.androidplugin;

import android.util.Log;

/**
 * The plug-in's log lines; debug lines only in a debuggable app (see GSNBuildConfig).
 */
public class LogHelpers
{
	private static final String TAG = "AndroidPlugin";

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static void logError(Throwable error) {
		// String.valueOf prints "null" for a null error instead of throwing.
		Log.e(TAG, String.valueOf(error), error);
	}

	public static void logError(String message, Throwable error) {
		Log.e(TAG, message, error);
	}

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logDebug(Object message) {
		// Before GSNBuildConfig.setDebugFlag runs, the flag is false and debug lines are dropped.
		if (GSNBuildConfig.debug) {
			Log.d(TAG, String.valueOf(message));
		}
	}
}
