/*
 * Checks helper rules the ad code depends on: lenient JSON list parsing, full-screen creative
 * sizes for a phone and a tablet, defaults returned by failed reflection calls, and the mapping
 * from MAX error codes to reasons. Each test starts Unity's activity on the configured display
 * with the cached tablet flag cleared.
 */
package com.cydero.ads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.applovin.mediation.MaxError;
import com.cydero.ads.networks.max.MaxMediator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The rules the ad jobs rest on: JSON lists, full-screen creative sizes, reflection, MAX errors. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	@Before
	public void startUnity() throws Exception {
		DisplayUtilsTest.startUnityOnAFreshDisplay();
	}

	@Test
	public void jsonListIsEmptyForNullBlankOrMalformedText() {
		assertEquals(Arrays.asList("bingo", "casual"), JsonUtils.toListString("[\"bingo\",\"casual\"]"));
		// Null, blank, an unterminated array and a JSON object all give an empty list, not an
		// exception.
		for (String text : Arrays.asList(null, "  ", "[\"bingo\"", "{}")) {
			assertEquals(text, Collections.emptyList(), JsonUtils.toListString(text));
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void phoneCreativeInPortrait() {
		// A 360 by 640 dp portrait phone gets a 320 by 480 creative for both the full-screen and
		// the phone sizes.
		assertEquals(Arrays.asList(320, 480, 320, 480), Arrays.asList(CreativeUtils.getFullscreenWidth(),
				CreativeUtils.getFullscreenHeight(), CreativeUtils.getFullscreenPhoneWidth(), CreativeUtils.getFullscreenPhoneHeight()));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletCreativeInLandscape() {
		// A landscape xlarge tablet gets 1024 by 768 full-screen, and the phone size turns to 480
		// by 320.
		assertEquals(Arrays.asList(1024, 768, 480, 320), Arrays.asList(CreativeUtils.getFullscreenWidth(),
				CreativeUtils.getFullscreenHeight(), CreativeUtils.getFullscreenPhoneWidth(), CreativeUtils.getFullscreenPhoneHeight()));
	}

	@Test
	public void reflectionFailuresGiveDefaults() {
		// A missing class gives null, a missing method gives false, and calling getCountry with a
		// String argument gives "".
		assertNull(ReflectionUtils.getClassForName("com.cydero.ads.Absent"));
		assertFalse(ReflectionUtils.invokeStaticMethodReturnBoolean(MaxMediator.class, "absent", new Class[] {}, new Object[] {}));
		assertEquals("", ReflectionUtils.invokeStaticMethodReturnString(MaxMediator.class, "getCountry", new Class[] {String.class}, new Object[] {"x"}));
	}

	@Test
	public void maxErrorCodesMapToReasons() throws Exception {
		// 204 means no fill, three negative codes mean a network error, and any other code is
		// unspecified.
		String[][] cases = {{"204", "NO_FILL"}, {"-1000", "NETWORK_ERROR"}, {"-1001", "NETWORK_ERROR"}, {"-1009", "NETWORK_ERROR"}, {"-5001", "UNSPECIFIED"}};
		for (String[] c : cases) {
			JSONObject json = new JSONObject(MaxMediator.generateMaxErrorJsonString("unit", new MaxError(Integer.parseInt(c[0]), "why")));
			assertEquals(c[1], json.getString("reason"));
			// reason_detail joins the code and the message as "code - message".
			assertEquals(c[0] + " - why", json.getString("reason_detail"));
			assertEquals("unit", json.getString("ad_unit_id"));
		}
	}
}
