/*
 * Creates or loads a 40-character hex device id kept in private SharedPreferences. sync must run
 * first: it reads the stored value, replaces a missing or malformed one with a new random id, and
 * caches the result in a static for getOpenUDID.
 */
package com.prisavex.nativeutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Keeps the OpenUDID, 40 random hex characters, under "openudid" in the app's preferences.
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	/**
	 * Static, so the value is shared by all instances and lasts as long as the process.
	 */
	private static String sOpenUDID;

	final SharedPreferences mPreferences;

	public OpenUDID_manager(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Loads the stored id, or makes and stores a new one when there is none of 40 characters. */
	public static void sync(Context context) {
		OpenUDID_manager manager = new OpenUDID_manager(context);
		sOpenUDID = manager.mPreferences.getString(PREF_KEY, null);
		// The length check also replaces a stored value that was cut short or otherwise has the
		// wrong length.
		if (sOpenUDID == null || sOpenUDID.length() != 40) {
			// 160 random bits give at most 40 hex digits, and %040x zero-pads a smaller number to
			// exactly 40.
			sOpenUDID = String.format("%040x", new BigInteger(160, new SecureRandom()));
			// commit writes synchronously, so the id is stored before sync returns.
			manager.mPreferences.edit().putString(PREF_KEY, sOpenUDID).commit();
		}
	}

	/** The id that the last sync loaded or made; null before the first sync. */
	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
