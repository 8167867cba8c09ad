/*
 * Forces crashes. One method schedules an exception on the main thread after a delay; the other
 * two throw at once on the calling thread.
 */
package com.solrolor.sdk.errorreporter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ForcedCrashNativeManager
{
	private static final String TAG = "ForcedCrashManager";

	public static void ScheduleNativeCrash(final int numberOfSeconds)
	{
		Log.d(TAG, "ForcedCrashNativeManager.ScheduleNativeCrash(" + numberOfSeconds + ")");

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				throw new RuntimeException("Crashed after " + numberOfSeconds + " seconds!");
			}
		}, numberOfSeconds * 1000);
	}

	public static void TriggerRuntimeException()
	{
		Log.d(TAG, "ForcedCrashNativeManager.TriggerRuntimeException");
		throw new RuntimeException();
	}

	public static void TriggerOutOfRangeException()
	{
		Log.d(TAG, "ForcedCrashNativeManager.TriggerAndroidOutOfRangeException");
		throw new IndexOutOfBoundsException();
	}
}
