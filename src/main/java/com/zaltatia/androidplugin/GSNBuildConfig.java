/*
 * Holds the process-wide debug flag that LogHelpers checks before writing debug lines.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

/**
 * Whether the plug-in runs in a debug build: set from the app's debuggable flag.
 */
public class GSNBuildConfig
{
	/**
	 * Package-private and false until setDebugFlag runs, so debug logging stays off before then.
	 */
	static boolean debug = false;

	public static void setDebugFlag(Activity activity) {
		debug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
