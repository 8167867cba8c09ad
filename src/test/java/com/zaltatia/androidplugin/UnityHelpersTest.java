/*
 * Robolectric tests of UnityHelpers, the static bridge between Unity and Android. They cover
 * messages sent to Unity, started intents, map-to-JSON conversion, alert dialogs, disk, memory and
 * package queries, values kept in both a local and an external preference store, manifest facts,
 * Firebase traces, and the external-storage permission. Each test starts with a fresh activity, a
 * forgotten GsnData singleton and an empty UnityMessages record, so nothing carries over between
 * tests. Results are read back through Robolectric shadows of the activity, looper, dialogs, log,
 * package manager and StatFs.
 */
package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.cydero.unity.UnityMessages;
import com.google.firebase.perf.metrics.Trace;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
	private Activity activity;

	@Before
	public void startUnity() throws Exception {
		GsnDataTest.forgetInstance();
		// Clearing the record means UnityMessages.received() holds only the messages of the
		// running test.
		UnityMessages.clear();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/**
	 * The method looks through ShadowLog entries tagged "AndroidPlugin" for one that has the given
	 * priority and a message starting with text. It matches on a prefix so that text added after
	 * it does not matter. It returns false when no entry matches.
	 */
	private boolean logged(int priority, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidPlugin")) {
			if (item.type == priority && item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sendMessageReachesUnity() {
		UnityHelpers.sendMessage("CyderoPlatform", "HandleInfo", "{}");
		// Each recorded message prints as "Object.Method: payload" inside the list's brackets.
		assertEquals("[CyderoPlatform.HandleInfo: {}]", UnityMessages.received().toString());
	}

	@Test
	public void launchWebViewViewsTheUrl() {
		UnityHelpers.launchWebView(activity, "https://example.com/help");
		// getNextStartedActivity gives the intent passed to startActivity, or null if no activity
		// was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/help", intent.getDataString());
		// The URL is also expected in the EXTRA_MESSAGE extra, not only as the intent's data.
		assertEquals("https://example.com/help", intent.getStringExtra(UnityHelpers.EXTRA_MESSAGE));
	}

	@Test
	public void toJsonNestsMapsAndSkipsWhatJsonRefuses() throws Exception {
		Map<String, Object> inner = new HashMap<>();
		inner.put("sdk", 35);
		Map<String, Object> map = new HashMap<>();
		map.put("system", inner);
		map.put("name", "bingo");
		// org.json refuses NaN as a value, so toJson is expected to leave the "ratio" entry out
		// instead of failing the whole map.
		map.put("ratio", Double.NaN);
		JSONObject json = UnityHelpers.toJson(map);
		assertEquals(35, json.getJSONObject("system").getInt("sdk"));
		assertEquals("bingo", json.getString("name"));
		assertFalse(json.has("ratio"));
	}

	@Test
	public void showAlertShowsADialogThatItsButtonCloses() {
		UnityHelpers.showAlert(activity, "Bingo", "No connection", "OK");
		// Idling the main looper runs any work that showAlert posted, before the test looks up the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Bingo", shadowOf(dialog).getTitle().toString());
		assertEquals("No connection", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal from the button click runs only after another idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void diskMemoryAndInstalledApps() {
		// ShadowStatFs uses a 4096-byte block, so 1,000,000 available blocks give 1,000,000 × 4096
		// = 4,096,000,000 bytes.
		ShadowStatFs.registerStats("/data", 1_000_000, 1_000_000, 1_000_000);
		assertEquals(4_096_000_000L, UnityHelpers.getFreeDiskspace("/data"));
		assertTrue(UnityHelpers.getRealMemoryUsed() >= UnityHelpers.getRealFreeMemory());
		assertTrue(UnityHelpers.getTotalPss() >= 0);

		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		// Four packages are installed beside the app itself. The expected result lists the app's
		// own package and the two packages not under "com.", in alphabetical order, joined by the
		// separator with none at the end.
		for (String name : new String[] { "org.example.game", "com.google.maps", "com.android.chrome", "net.example.chat" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			packages.installPackage(info);
		}
		assertEquals("air.com.prisavex.bingo;net.example.chat;org.example.game", UnityHelpers.getInstalledApps(activity, ";"));
		// isPackageExisted is an instance method, so the test needs an instance of UnityHelpers.
		assertTrue(new UnityHelpers().isPackageExisted(activity, "net.example.chat"));
		assertFalse(new UnityHelpers().isPackageExisted(activity, "net.example.none"));
	}

	@Test
	public void storedValuesGoThroughBothStores() {
		// Defaults before anything is stored: guest mode is on, and the seed and referrer are "".
		assertTrue(UnityHelpers.getGuestModeEnabled(activity));
		assertEquals("", UnityHelpers.getGuestModeSeed(activity));
		assertEquals("", UnityHelpers.getReferrer(activity));
		UnityHelpers.setGuestModeEnabled(activity, false);
		UnityHelpers.setGuestModeSeed(activity, "seed-7");
		// The referrer is written through GsnData and read through UnityHelpers, so both must use
		// the same store.
		GsnData.getInstance(activity, null).setReferrerInfo("friend", "2026-12-01");
		UnityHelpers.setSEAMUserId(activity, "user-1");
		UnityHelpers.setSEAMSessionToken(activity, "token-1");
		UnityHelpers.setSEAMFacebook(activity, true);
		UnityHelpers.setSEAMGSNcom(activity, true);

		assertFalse(UnityHelpers.getGuestModeEnabled(activity));
		assertEquals("seed-7", UnityHelpers.getGuestModeSeed(activity));
		assertEquals("friend", UnityHelpers.getReferrer(activity));
		assertEquals("user-1", UnityHelpers.getSEAMUserId(activity));
		assertEquals("token-1", UnityHelpers.getSEAMSessionToken(activity));
		assertTrue(UnityHelpers.hasSEAMFacebook(activity));
		assertTrue(UnityHelpers.isSEAMGSNcom(activity));

		// The UnityHelpers store is named after the app's package. SystemInfoTest's install-id
		// file is instead named after the game id.
		String file = "GsnSharedPreferences.air.com.prisavex.bingo";
		LocalSharedPreferences local = new LocalSharedPreferences(activity, file);
		assertEquals("user-1", local.getSharedPreferenceAsString("seam.user.id"));
		assertEquals("friend", local.getSharedPreferenceAsString("referrer.who"));

		// The external store is read first, a false there included.
		ExternalSharedPreferences external = new ExternalSharedPreferences(activity, file);
		// token-1 is still in the local store, so getting token-2 back shows the external store
		// wins.
		external.addSharedPreference("seam.session.token", "token-2");
		external.addSharedPreference("seam.has.facebook", false);
		assertEquals("token-2", UnityHelpers.getSEAMSessionToken(activity));
		assertFalse(UnityHelpers.hasSEAMFacebook(activity));
	}

	@Test
	public void appFactsFromThePackageAndManifest() {
		assertEquals("1.215.0", UnityHelpers.getVersionName(activity));
		assertEquals("production", UnityHelpers.readStringKey(activity, "com.zaltatia.gigya"));
		assertEquals("", UnityHelpers.readStringKey(activity, "com.zaltatia.none"));
		assertTrue(UnityHelpers.shouldMigrateUserPreferences(activity));
	}

	@Test
	public void firebaseTracesStopAndAWrongHandleIsLogged() {
		// The debuggable flag is set before GSNBuildConfig.setDebugFlag reads it, and debug is
		// turned on before the test looks for a DEBUG-level log.
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		GSNBuildConfig.setDebugFlag(activity);
		// The trace handle is typed as Object, so the test checks that it is a Firebase Trace.
		Object trace = UnityHelpers.startFirebaseTrace("load_lobby");
		assertTrue(trace instanceof Trace);
		UnityHelpers.stopFirebaseTrace(trace);
		assertTrue(logged(Log.DEBUG, "Stopped Firebase Trace: load_lobby"));

		// A String in place of a Trace must not throw. The failure is expected at ERROR level in
		// the log instead.
		UnityHelpers.stopFirebaseTrace("load_lobby");
		assertTrue(logged(Log.ERROR, "Stop Firebase Trace failed"));
	}

	@Test
	public void externalStoragePermissionAndAppSettings() {
		// Robolectric grants no permissions unless a test asks it to, so storage starts out not
		// granted and denied.
		assertFalse(UnityHelpers.isExternalStorageGranted(activity));
		assertTrue(UnityHelpers.isExternalStorageDenied(activity));
		UnityHelpers.requestExternalStorage(activity);
		// The request must use request code 1 and list WRITE_EXTERNAL_STORAGE first.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// Granting the permission on the application shadow flips both checks.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(UnityHelpers.isExternalStorageGranted(activity));
		assertFalse(UnityHelpers.isExternalStorageDenied(activity));

		UnityHelpers.openAppSettings(activity);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings screen gets the app through the data URI "package:" plus the package name.
		assertEquals("package:air.com.prisavex.bingo", settings.getDataString());
	}
}
