/*
 * Robolectric tests that start a UnityPlayerActivity and check the JSON that
 * SystemInfo.getSystemInfoJson builds, with and without a game id, along with SystemInfo.getMemory
 * and SystemInfo.getAndroidId. Each test changes device facts before it reads the JSON: the secure
 * Android id, Build.SERIAL and the build tags. The expected device_id depends on which source the
 * test leaves usable. With no game id it is the Android id. With a game id it is the serial, then
 * the per-game install id.
 */
package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
	private Activity activity;

	/**
	 * GsnDataTest.forgetInstance runs before the activity is built, so GsnData.getInstance in a
	 * test belongs to this test's activity and not to an earlier one.
	 */
	@Before
	public void startUnity() throws Exception {
		GsnDataTest.forgetInstance();
		// setup() takes the activity through create, start and resume, so the tests get a running
		// activity.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/**
	 * The id goes into Robolectric's Settings.Secure through the content resolver. Until a test
	 * calls this, getAndroidId gives "" (see memoryAndAndroidId).
	 */
	private void setAndroidId(String id) {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@Test
	public void infoWithoutGameIdHasItsKeysAndTheAndroidIdAsDeviceId() throws Exception {
		// A 16-character id is used here because the 8-character "a1b2c3d4" is turned into "" by
		// getAndroidId, as the later tests show.
		setAndroidId("a1b2c3d4e5f60718");
		JSONObject info = new JSONObject(SystemInfo.getSystemInfoJson(activity));

		// Every key must be present, even where its value may be empty.
		for (String key : new String[] { "platform", "installId", "packageName", "bundleId", "GsnEnv", "device", "model",
				"operating_system", "osVersion", "legacyUserAgent", "screenWidth", "screenHeight", "language", "country",
				"timezone", "gmtOffset", "system", "googleAdId", "adTrackingEnabled", "androidId", "device_id",
				"device_id_type", "isJailBroken" }) {
			// The key is the failure message, so a failing run names the missing key.
			assertTrue(key, info.has(key));
		}
		assertEquals("android", info.getString("platform"));
		assertEquals("production", info.getString("GsnEnv"));
		assertEquals(Build.VERSION.SDK_INT, info.getJSONObject("system").getInt("sdk"));
		// With no game id, installId must match the GsnData singleton got with a null game id.
		assertEquals(GsnData.getInstance(activity, null).getInstallId(), info.getString("installId"));
		assertEquals("a1b2c3d4e5f60718", info.getString("device_id"));
		assertEquals("androidId", info.getString("device_id_type"));
		// Robolectric's default build tags are not "test-keys", so isJailBroken is false here. The
		// next test sets that tag and expects true.
		assertEquals(false, info.getBoolean("isJailBroken"));

		// A manifest without any meta-data leaves the Gsn environment out.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = null;
		assertFalse(new JSONObject(SystemInfo.getSystemInfoJson(activity)).has("GsnEnv"));
	}

	@Test
	public void infoWithGameIdTakesTheSerialThenTheInstallIdAsDeviceId() throws Exception {
		// SERIAL is a static final field, so the test writes it by reflection. With game id
		// "bingo", the serial SERIAL42 is taken before anything else.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL42");
		ShadowBuild.setTags("test-keys");
		JSONObject info = new JSONObject(SystemInfo.getSystemInfoJson(activity, "bingo"));
		assertEquals("SERIAL42", info.getString("device_id"));
		assertEquals("serialId", info.getString("device_id_type"));
		assertEquals(true, info.getBoolean("isJailBroken"));

		// The serial "unknown" and the 8-character Android id are both refused, so androidId comes
		// back "" and device_id falls back to the install id.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
		setAndroidId("a1b2c3d4");
		info = new JSONObject(SystemInfo.getSystemInfoJson(activity, "bingo"));
		assertEquals("", info.getString("androidId"));
		assertEquals("installId", info.getString("device_id_type"));
		// The install id for a game is kept in the preferences file "GsnSharedPreferences." plus
		// the game id, so "bingo" reads "GsnSharedPreferences.bingo" under PREF_INSTALL_ID.
		assertEquals(new LocalSharedPreferences(activity, "GsnSharedPreferences.bingo").getSharedPreferenceAsString("PREF_INSTALL_ID"),
				info.getString("device_id"));
	}

	@Test
	public void memoryAndAndroidId() {
		// getMemory returns three values. The first must equal Runtime.maxMemory, and the three
		// must not increase, ending above zero.
		long[] memory = SystemInfo.getMemory();
		Runtime runtime = Runtime.getRuntime();
		assertEquals(runtime.maxMemory(), memory[0]);
		assertTrue(memory[0] >= memory[1] && memory[1] >= memory[2] && memory[2] > 0);

		assertEquals("", SystemInfo.getAndroidId(activity));
		setAndroidId("a1b2c3d4");
		assertEquals("", SystemInfo.getAndroidId(activity));
		setAndroidId("a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", SystemInfo.getAndroidId(activity));
	}
}
