/*
 * Checks NativeUtility's device, locale, telephony, messaging and advertising helpers against
 * Robolectric shadows of Settings, TelephonyManager, PackageManager and NotificationManager. Ids
 * that NativeUtility keeps between calls are tested by changing the underlying setting and seeing
 * the old value return. The advertising id arrives through a callback that is only run once the
 * main looper is idled.
 */
package com.prisavex.nativeutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilityTest {
	private Application context;

	@Before
	public void setUp() {
		// This static flag is not reset by Robolectric.
		// advertisingIdentifierIsCalledBackOnTheMainThread sets it to true, so it is set back
		// here.
		AdvertisingIdClient.limitAdTrackingEnabled = false;
		context = RuntimeEnvironment.getApplication();
	}

	private void setAndroidId(String id) {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@Test
	public void rawUdidIsCachedAfterTheFirstRead() {
		// The first read stores the id. The second setting below must not change what is returned.
		setAndroidId("first0123456789a");
		assertEquals("first0123456789a", NativeUtility.getRawUDID(context));
		setAndroidId("second0123456789");
		assertEquals("first0123456789a", NativeUtility.getRawUDID(context));
	}

	@Test
	public void openUdidIsWrittenAsSha1AndIdThenAcceptedNextTime() throws Exception {
		String id = NativeUtility.getOpenUDID(context);
		// 40 lowercase hex characters, the length of a SHA-1 digest written in hex.
		assertTrue(id.matches("[0-9a-f]{40}"));
		File file = new File(context.getApplicationInfo().dataDir, "bgodid");
		// The file holds SHA1(id), a dash and the id. The next call accepts it and returns the
		// same id.
		assertEquals(Utilities.SHA1(id) + "-" + id, new String(Files.readAllBytes(file.toPath())));
		assertEquals(id, NativeUtility.getOpenUDID(context));

		// A file whose hash does not match is rejected: the kept id is written again.
		Files.write(file.toPath(), ("0000-" + id).getBytes());
		assertEquals(id, NativeUtility.getOpenUDID(context));
		// After the mismatch, the file is rewritten with the correct hash in front of the kept id.
		assertEquals(Utilities.SHA1(id) + "-" + id, new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void androidIdRejectsListedIdsAndFallsBackToARandomOne() {
		// This ANDROID_ID is one that getAndroidId rejects, so it must not come back.
		setAndroidId("9774d56d682e549c");
		String random = NativeUtility.getAndroidId(context);
		assertNotEquals("9774d56d682e549c", random);
		// The fallback is a random hex string of 5 to 16 characters.
		assertTrue(random.matches("[0-9a-f]{5,16}"));

		setAndroidId("a1b2c3d4e5f60718");
		// A valid ANDROID_ID set later is ignored: the random id chosen first is kept.
		assertEquals(random, NativeUtility.getAndroidId(context));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void localesAndCountryName() {
		// These are the language code, the language's name in that language, and the country's
		// display name.
		assertEquals("fr", NativeUtility.getCurrentLocale(context));
		assertEquals("français", NativeUtility.getSystemLocale());
		assertEquals("France", NativeUtility.getCountryName());
	}

	@Test
	public void countryCodeComesFromTheSimThenTheNetworkButNotOnCdma() {
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// With the SIM absent, the result is "" even though both SIM and network country codes are
		// set.
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		telephony.setSimCountryIso("us");
		telephony.setNetworkCountryIso("gb");
		assertEquals("", NativeUtility.getCountryCode(context));

		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		// With the SIM ready, the two-letter SIM country code "us" wins over the network's "gb".
		assertEquals("us", NativeUtility.getCountryCode(context));

		// A three-letter SIM code is not used. On a GSM phone the network country "gb" is returned
		// instead.
		telephony.setSimCountryIso("usa");
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertEquals("gb", NativeUtility.getCountryCode(context));

		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		// On a CDMA phone the network country is not used either, so the result is "".
		assertEquals("", NativeUtility.getCountryCode(context));
	}

	@Test
	public void smsGoesToTheDefaultSmsApp() {
		// With no default SMS package, the device counts as unable to send SMS.
		assertFalse(NativeUtility.canDeviceSendSMS(context));
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		assertTrue(NativeUtility.canDeviceSendSMS(context));

		// The send intent is aimed at the default SMS package and carries the text as EXTRA_TEXT.
		NativeUtility.launchSMS(context, "Play bingo with me");
		Intent sms = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("com.example.sms", sms.getPackage());
		assertEquals("Play bingo with me", sms.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emailClientIsLaunchedAndFound() {
		// The body is given as HTML. The text extra read below is "Join me", with the markup gone.
		NativeUtility.launchEmailClient(context, "Bingo", "<b>Join</b> me");
		Intent email = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		assertEquals("Bingo", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Join me", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// No activity resolves a SEND of type message/rfc822 yet, so no mail client is found.
		assertFalse(NativeUtility.isMailClientPresent(context));
		Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new android.content.pm.ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		// A resolver is registered for the same intent, after which the mail check finds a client.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, mail);
		assertTrue(NativeUtility.isMailClientPresent(context));
	}

	@Test
	public void deviceAndAppFacts() {
		// The memory used is never less than the free memory reported.
		assertTrue(NativeUtility.getRealMemoryUsed() >= NativeUtility.getRealFreeMemory());
		assertTrue(NativeUtility.getTotalPss() >= 0);
		assertEquals(context.getApplicationInfo().dataDir, NativeUtility.getDataDirectoryPath(context));
		assertEquals(Build.DEVICE, NativeUtility.getDeviceName());
		assertEquals(Build.MANUFACTURER, NativeUtility.getManufacturer());
		assertEquals(Build.VERSION.RELEASE, NativeUtility.getDeviceVersionRelease());
		// With a null Build.MODEL, getDeviceModel returns "" rather than null.
		ShadowBuild.setModel(null);
		assertEquals("", NativeUtility.getDeviceModel());

		// No referrer file has been written yet, so the result is "". After writeToFile it returns
		// the stored text.
		assertEquals("", NativeUtility.getReferrerString(context));
		Utilities.writeToFile("utm_source=friend", context, Utilities.REFERRER_STRING_PATH);
		assertEquals("utm_source=friend", NativeUtility.getReferrerString(context));

		assertTrue(NativeUtility.isPushNotificationEnabled(context));
		shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		assertFalse(NativeUtility.isPushNotificationEnabled(context));
	}

	@Test
	public void advertisingIdentifierIsCalledBackOnTheMainThread() throws Exception {
		// Limiting is turned on, so the callback's second argument must be true.
		AdvertisingIdClient.limitAdTrackingEnabled = true;
		// Slots for the id, the limit flag and the calling thread. An array lets the lambda store
		// into it.
		Object[] result = new Object[3];
		NativeUtility.getGoogleAdvertisingIdentifier(context, (adId, limited) -> {
			result[0] = adId;
			result[1] = limited;
			result[2] = Thread.currentThread();
		});
		// Polls up to 500 times at 10 ms each, about 5 s, idling the main looper each time so the
		// posted callback can run.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(result[0]);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), result[0]);
		assertEquals(true, result[1]);
		// The callback ran on the main looper's thread, not on the thread that fetched the id.
		assertEquals(Looper.getMainLooper().getThread(), result[2]);
	}
}
