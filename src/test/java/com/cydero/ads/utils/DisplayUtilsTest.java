/*
 * Checks DisplayUtils on a phone and a tablet screen that Robolectric sets up through qualifiers.
 * The tablet flag is cached in a static, so it is cleared before Unity's activity starts again.
 */
package com.cydero.ads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {
	@Before
	public void startUnity() throws Exception {
		startUnityOnAFreshDisplay();
	}

	/** Starts Unity's activity with DisplayUtils' cached tablet flag cleared. */
	static void startUnityOnAFreshDisplay() throws Exception {
		// A cached answer from an earlier test's display would otherwise be returned unchanged.
		ReflectionHelpers.setStaticField(DisplayUtils.class, "isDeviceTablet", null);
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void phoneInPortrait() {
		assertFalse(DisplayUtils.isDisplayLandscape());
		// Sizes are in pixels: xhdpi has density 2, so 360 by 640 dp becomes 720 by 1280.
		assertEquals(720, DisplayUtils.getDisplayWidth());
		assertEquals(1280, DisplayUtils.getDisplayHeight());
		assertFalse(DisplayUtils.isDeviceTablet());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletInLandscape() {
		assertTrue(DisplayUtils.isDisplayLandscape());
		// At mdpi, density 1, the pixel size equals the 1280 by 800 dp qualifier.
		assertEquals(1280, DisplayUtils.getDisplayWidth());
		assertEquals(800, DisplayUtils.getDisplayHeight());
		assertTrue(DisplayUtils.isDeviceTablet());
	}
}
