/*
 * Checks AndroidNativeInfo under Robolectric. Each test starts a UnityPlayerActivity with ad
 * tracking not limited, then reads one of four things: the flat key/value property array, the
 * per-activity emulator check, the advertising id and tracking flag, or the notification setting.
 * ANDROID_ID, the Build fingerprint and the notification setting are changed through Robolectric
 * shadows for each case.
 */
package com.cydero.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativeInfoTest {
	private Activity activity;

	@Before
	public void startUnity() {
		// The flag is static on AdvertisingIdClient, so a value set by one test carries into the
		// next. adIdAndTrackingFollowTheAdvertisingInfo sets it to true, which is why every test
		// starts by setting it back to false.
		AdvertisingIdClient.limitAdTrackingEnabled = false;
		// setup() takes the activity through create, start and resume before get() returns it, so
		// it serves as a working Context.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void nativePropertiesAreFifteenPairsWithAndroidIdAsDeviceId() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		String[] properties = AndroidNativeInfo.getNativeProperties(activity);

		// The 15 keys sit at even indexes, each followed by its value. Key i is at 2*i and its
		// value at 2*i+1.
		assertEquals(30, properties.length);
		String[] keys = new String[15];
		for (int i = 0; i < 15; i++) {
			keys[i] = properties[2 * i];
		}
		assertEquals(Arrays.asList("deviceCarrier", "deviceBrand", "deviceModel", "deviceManufacturer", "androidId",
				"deviceId", "appBuildNumber", "locale", "adId", "adTrackingEnabled", "idForVendor", "macAddress",
				"openGLVersion", "isRooted", "timeZoneOffset"), Arrays.asList(keys));
		// Index 9 holds the value of key 4, androidId, and index 11 holds the value of deviceId.
		// Both equal the ANDROID_ID set above.
		assertEquals("a1b2c3d4e5f60718", properties[9]);
		assertEquals("a1b2c3d4e5f60718", properties[11]);
		// Index 13 is the value of appBuildNumber, the seventh key.
		assertEquals("1215000", properties[13]);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), properties[17]);
		// Index 27 is the value of isRooted, key 13. It is "false" while ANDROID_ID is present.
		assertEquals("false", properties[27]);

		// An emulator, told by a missing ANDROID_ID, counts as rooted.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		// The properties are read again after ANDROID_ID is cleared, so isRooted reflects the new
		// setting.
		assertEquals("true", AndroidNativeInfo.getNativeProperties(activity)[27]);
	}

	@Test
	public void emulatorCheckIsCachedPerActivity() {
		// This first call on the activity sees Robolectric's default fingerprint, and its result
		// is kept for this activity.
		assertFalse(AndroidNativeInfo.checkIsEmulator(activity));
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
		// The fingerprint now looks like an emulator, but the same activity still gets its kept
		// false.
		assertFalse(AndroidNativeInfo.checkIsEmulator(activity));

		Activity another = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// A new activity has no kept result, so the check runs again and sees the changed
		// fingerprint.
		assertTrue(AndroidNativeInfo.checkIsEmulator(another));
	}

	@Test
	public void adIdAndTrackingFollowTheAdvertisingInfo() throws Exception {
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), AndroidNativeInfo.getAdID(activity));
		// Tracking is reported enabled while limitAdTrackingEnabled is false, so the value is the
		// inverse of the limit flag.
		assertTrue(AndroidNativeInfo.getAdTrackingEnabled(activity));

		AdvertisingIdClient.limitAdTrackingEnabled = true;
		assertFalse(AndroidNativeInfo.getAdTrackingEnabled(activity));
	}

	@Test
	public void pushEnabledFollowsTheNotificationSetting() {
		// Notifications are enabled by default in Robolectric's NotificationManager shadow.
		assertTrue(AndroidNativeInfo.getPushEnabled(activity));
		shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.setNotificationsEnabled(false);
		assertFalse(AndroidNativeInfo.getPushEnabled(activity));
	}
}
