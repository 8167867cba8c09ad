/*
 * GsnData is a per-process singleton held in the static field "instance". Tests set it to null to
 * act like a fresh start. The tests cover the install id, kept in both local and external
 * preferences, and the copying of guest preferences from the plain "GsnSharedPreferences" file
 * into a name-suffixed file. That copying is switched by the manifest meta-data
 * "com.zaltatia.guestUserMigration".
 */
package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class GsnDataTest {
	private Application context;

	/** Forgets the GsnData of an earlier test, as a new process would. */
	static void forgetInstance() throws Exception {
		// Without this, getInstance would return the object built by an earlier test or call, and
		// no loading code would run.
		ReflectionHelpers.setStaticField(GsnData.class, "instance", null);
	}

	@Before
	public void setUp() throws Exception {
		forgetInstance();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void installIdIsMadeOnceAndKeptOutsideTheApp() throws Exception {
		String installId = GsnData.getInstance(context, null).getInstallId();
		// The install id has a fixed length of 36 characters.
		assertEquals(36, installId.length());
		// A second getInstance returns the same object, so the same id comes back.
		assertEquals(installId, GsnData.getInstance(context, null).getInstallId());

		// The external copy outlives the app's own preferences.
		new LocalSharedPreferences(context, "GsnSharedPreferences.air.com.prisavex.bingo").removeSharedPreference("PREF_INSTALL_ID");
		forgetInstance();
		// After a fresh start, the id comes back from the external copy unchanged.
		assertEquals(installId, GsnData.getInstance(context, null).getInstallId());
	}

	@Test
	public void guestPreferencesMigrateOnlyWhenTheManifestAsksForIt() throws Exception {
		// Old unsuffixed files, local and external, hold different seeds to show which one is read
		// from where.
		new LocalSharedPreferences(context, "GsnSharedPreferences").addSharedPreference("guest.mode.seed", "local seed");
		new ExternalSharedPreferences(context, "GsnSharedPreferences").addSharedPreference("guest.mode.seed", "external seed");

		// The seed returned comes from the external file. The local seed is copied into the new
		// "GsnSharedPreferences.bingo" file.
		assertEquals("external seed", GsnData.getInstance(context, "bingo").getGuestModeSeed());
		assertEquals("local seed", new LocalSharedPreferences(context, "GsnSharedPreferences.bingo")
				.getSharedPreferenceAsString("guest.mode.seed"));

		// Setting the meta-data to false turns migration off. A fresh instance named "other" then
		// creates neither suffixed file.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putBoolean("com.zaltatia.guestUserMigration", false);
		forgetInstance();
		GsnData.getInstance(context, "other");
		assertFalse(new LocalSharedPreferences(context, "GsnSharedPreferences.other").exist());
		assertFalse(new ExternalSharedPreferences(context, "GsnSharedPreferences.other").exist());
	}

	@Test
	public void migrationLeavesAnExistingNewFileAlone() throws Exception {
		new LocalSharedPreferences(context, "GsnSharedPreferences.bingo").addSharedPreference("guest.mode.seed", "new seed");
		new ExternalSharedPreferences(context, "GsnSharedPreferences").addSharedPreference("guest.mode.seed", "old seed");
		// The new local file already exists, so its seed is kept and the old external seed is not
		// copied over it.
		assertEquals("new seed", GsnData.getInstance(context, "bingo").getGuestModeSeed());
	}
}
