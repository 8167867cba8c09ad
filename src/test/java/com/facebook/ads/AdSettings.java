/*
 * Keeps the last array given to setDataProcessingOptions in a public static field, so
 * MaxBridgeTest can read which options MaxBridge set.
 */
package com.facebook.ads;

/** Test double for Facebook's AdSettings, which FacebookWrapper finds by name: keeps the options. */
public class AdSettings {
	public static String[] dataProcessingOptions;

	public static void setDataProcessingOptions(String[] options) {
		dataProcessingOptions = options;
	}
}
