/*
 * Tests FacebookUtils the way Unity uses it: the test object is itself every callback and records
 * each call in calls. Login goes through LoginActivity, which opens a login screen for a result
 * that the test delivers. Dialogs such as invites and shares get their answer by passing the
 * result to facebook.callbackManager. The result codes the tests check are 1 for success, 2 for
 * error and 3 for cancel, plus 0 for a missing invite id.
 */
package com.cydero.facebooklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Unity's side: it creates a FacebookUtils and implements the callback interfaces itself. */
@RunWith(RobolectricTestRunner.class)
public class FacebookUtilsTest implements FacebookLoginCallback, FacebookInviteFriendsCallback,
		FacebookShareLinkCallback, RefreshAccessTokenCallback {
	/**
	 * Each callback appends a line here, so the assertions check both the order and the count.
	 */
	private final List<String> calls = new ArrayList<>();
	private FacebookUtils facebook;
	private Activity activity;

	@Override
	public void onSuccess(String id, int code) {
		calls.add("onSuccess " + id + " " + code);
	}

	@Override
	public void onError(String error, int code) {
		calls.add("onError " + error + " " + code);
	}

	@Override
	public void onCancel() {
		calls.add("onCancel");
	}

	@Override
	public void onCompletion(String token, String error, int code) {
		calls.add("onCompletion " + token + " " + error + " " + code);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		facebook = new FacebookUtils();
		// Logging out drops any token left by an earlier test. Clearing the log keeps the log
		// assertions to this test.
		facebook.logout();
		ShadowLog.clear();
	}

	/** loginWithPermission, then the login screen answers LoginActivity with resultCode and data. */
	private LoginActivity logIn(int resultCode, Intent data, String... permissions) {
		// loginWithPermission starts LoginActivity. Its intent is then taken from the host
		// activity and built into a real activity.
		facebook.loginWithPermission(activity, permissions, this);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent loginScreen = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).receiveResult(loginScreen, resultCode, data);
		return login;
	}

	/** The dialog screen answers; the host hands the result on to the FacebookUtils' manager. */
	private void answerDialog(int resultCode, boolean withId) {
		ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		// A null intent stands for an answer with no request or post id.
		facebook.callbackManager.onActivityResult(dialog.requestCode, resultCode, withId ? dialog.intent : null);
	}

	@Test
	public void loginReportsTheNewTokenAndFinishes() {
		LoginActivity login = logIn(Activity.RESULT_OK, null, "email", "public_profile");

		// The success callback carries the new access token string and code 1.
		assertEquals(Arrays.asList("onSuccess " + facebook.getAccessToken() + " 1"), calls);
		assertFalse(facebook.getAccessToken().isEmpty());
		assertTrue(facebook.isLoggedIn());
		// LoginActivity finishes itself once it has reported.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginScreenKeptAcrossARecreatedLoginActivity() {
		facebook.loginWithPermission(activity, new String[] { "email" }, this);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		Intent loginScreen = shadowOf(login.get()).getNextStartedActivityForResult().intent;
		// The recreated LoginActivity must not open a second login screen. The result of the first
		// one must still reach the callback.
		login.recreate(); // e.g. the screen turned while the login screen is open

		for (ShadowActivity.IntentForResult started; (started = shadowOf(login.get()).getNextStartedActivityForResult()) != null; ) {
			assertNotEquals("no second login screen", loginScreen.getAction(), started.intent.getAction());
		}
		shadowOf(login.get()).receiveResult(loginScreen, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("onSuccess " + facebook.getAccessToken() + " 1"), calls);
	}

	@Test
	public void loginCancelAndErrorArriveAsOnErrorAndFinish() {
		assertTrue(logIn(Activity.RESULT_CANCELED, null, "email").isFinishing());
		assertTrue(logIn(Activity.RESULT_CANCELED, new Intent().putExtra("error", "No network"), "email")
				.isFinishing());

		// A cancelled login arrives as onError with code 3, not as onCancel. An error extra
		// arrives with code 2.
		assertEquals(Arrays.asList("onError Login cancelled 3",
				"onError No network 2"), calls);
		assertFalse(facebook.isLoggedIn());
	}

	@Test
	public void tokenGettersReadTheCurrentTokenUntilLogout() {
		// Twelve hours apart, so one of the two dates is past noon and a 12-hour clock would show.
		logIn(Activity.RESULT_OK, new Intent().putExtra("expires_in", 12 * 3600L)
						.putStringArrayListExtra("declined", new ArrayList<>(Arrays.asList("user_friends", "user_age_range"))),
				"email", "user_friends", "public_profile", "user_age_range");

		// Granted permissions are the requested ones minus the declined ones, in request order,
		// joined with commas.
		assertEquals("email,public_profile", facebook.getPermissions());
		assertEquals("user_friends,user_age_range", facebook.getDeclinedPermissions());
		AccessToken token = AccessToken.getCurrentAccessToken();
		assertEquals(token.getUserId(), facebook.getUserId());
		// Both dates use a 24-hour yyyy-MM-dd HH:mm:ss form in the default locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		assertEquals(Arrays.asList(format.format(token.getExpires()), format.format(token.getLastRefresh())),
				Arrays.asList(facebook.getAccessTokenExpirationDate(), facebook.getAccessTokenRefreshDate()));

		facebook.logout();
		// After logout every getter returns "" rather than null.
		assertEquals(Arrays.asList("", "", "", "", "", ""), Arrays.asList(facebook.getAccessToken(),
				facebook.getUserId(), facebook.getPermissions(), facebook.getDeclinedPermissions(),
				facebook.getAccessTokenExpirationDate(), facebook.getAccessTokenRefreshDate()));
		assertFalse(facebook.isLoggedIn());
	}

	@Test
	public void anExpiredTokenIsLoggedOutButStillReturned() {
		// A token that expires at once is not treated as logged in, but its string is still
		// returned.
		logIn(Activity.RESULT_OK, new Intent().putExtra("expires_in", 0L), "email");

		assertFalse(facebook.isLoggedIn());
		assertFalse(facebook.getAccessToken().isEmpty());
	}

	@Test
	public void refreshAccessTokenReportsTheFailureOrTheToken() {
		facebook.refreshAccessToken(this);
		String failure = calls.remove(0);
		logIn(Activity.RESULT_OK, null, "email");
		calls.clear();
		facebook.refreshAccessToken(this);

		// With no token, the completion has an empty token, the error text and code 2. With a
		// token, the error is empty and the code is 1.
		assertEquals("onCompletion  No current access token to refresh 2", failure);
		assertEquals(Arrays.asList("onCompletion " + facebook.getAccessToken() + "  1"), calls);
	}

	@Test
	public void inviteFriendsReportsTheRequestId() {
		facebook.inviteFriends(activity, "Play with me", "Bingo", "level=3", this);
		answerDialog(Activity.RESULT_OK, true);

		assertEquals(1, calls.size());
		// The request id is one or more lowercase hex digits.
		assertTrue(calls.get(0), calls.get(0).matches("onSuccess [0-9a-f]+ 1"));
	}

	@Test
	public void inviteFriendsReportsNoIdCancelAndRefusalAsErrors() {
		facebook.inviteFriends(activity, "Play with me", "Bingo", "", this);
		answerDialog(Activity.RESULT_OK, false);
		facebook.inviteFriends(activity, "Play with me", "Bingo", "", this);
		answerDialog(Activity.RESULT_CANCELED, true);
		// A null message fails at once with code 2, before any dialog opens.
		facebook.inviteFriends(activity, null, "Bingo", "", this);

		assertEquals(Arrays.asList("onError [Invite Friends] : Request id is null 0",
				"onError [Invite Friends] : Request cancelled 3",
				"onError Message must be specified for game request content 2"), calls);
	}

	@Test
	public void shareLinkReportsThePostIdCancelOrError() {
		facebook.shareLink(activity, "https://example.com/bingo", this);
		answerDialog(Activity.RESULT_OK, true);
		facebook.shareLink(activity, "https://example.com/bingo", this);
		answerDialog(Activity.RESULT_CANCELED, true);
		// An empty link fails at once without a dialog. The share after it succeeds with an empty
		// post id.
		facebook.shareLink(activity, "", this);
		facebook.shareLink(activity, "https://example.com/bingo", this);
		answerDialog(Activity.RESULT_OK, false); // shared without a post id

		assertEquals(4, calls.size());
		assertTrue(calls.get(0), calls.get(0).matches("onSuccess [0-9a-f]+ 1"));
		assertEquals(Arrays.asList("onCancel", "onError A link share needs a content URL 2", "onSuccess  1"), calls.subList(1, 4));
	}

	@Test
	public void logPurchaseLogsTheEventAndAnUnknownCurrencyWithoutThrowing() {
		facebook.logPurchase(activity, 4.99, "USD");
		facebook.logPurchase(activity, 4.99, "XYZ");

		// Only the USD purchase reaches AppEventsLogger. The unknown currency is caught and logged
		// under FacebookLibrary.
		assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.startsWith("purchase 4.99 USD "));
		assertEquals(1, ShadowLog.getLogsForTag("FacebookLibrary").size());
		assertTrue(ShadowLog.getLogsForTag("FacebookLibrary").get(0).msg.startsWith("Error logging purchase : "));
	}

	@Test
	public void activateAppTakesTheApplicationAndInitializesTheSdk() {
		// activateApp casts its argument to Application, so passing an Activity throws
		// ClassCastException.
		assertThrows(ClassCastException.class, () -> facebook.activateApp(activity));
		facebook.activateApp(activity.getApplication());

		assertTrue(facebook.isInitialized());
	}

	@Test
	public void setsDataProcessingOptionsAndPinsTheGraphApiVersion() {
		facebook.setDataProcessingOptions(false);
		facebook.setDataProcessingOptions(true);

		// false turns on the LDU option, and true clears the options.
		assertEquals("Data processing options: [LDU]", ShadowLog.getLogsForTag("FacebookSdk").get(0).msg);
		assertEquals("Data processing options: []", ShadowLog.getLogsForTag("FacebookSdk").get(1).msg);
		// The Graph API version is fixed at "v21.0".
		assertEquals("v21.0", facebook.getGraphApiVersion());
	}
}
