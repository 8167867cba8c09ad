/*
 * Reports root when the build tags contain "test-keys" or any of a fixed list of su or Superuser
 * paths exists.
 */
package com.zaltatia.androidplugin;

import android.os.Build;

import java.io.File;

/**
 * Tells a rooted device by a build signed with test keys or an su binary on the system paths.
 */
public class DeviceIsRooted
{
	private static final String[] SU_PATHS = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/su/bin/su",
			"/system/app/Superuser.apk" };

	public static boolean isDeviceRooted() {
		// Build.TAGS may be null, which the null check handles.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		// Returns as soon as one path exists.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
