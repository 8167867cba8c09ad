/*
 * Process-wide singleton that stores install, referrer, guest-mode and SEAM values as key/value
 * preferences in two stores at once, ExternalSharedPreferences and LocalSharedPreferences, both
 * opened under the same file name. Reads try the external store first and fall back to the local
 * one. Writes and removals go to the local store and then the external one, each in its own try
 * block, so a failure in one store does not stop the other. On construction, if UnityHelpers asks
 * for migration and neither store has the current file, the plain "GsnSharedPreferences" file is
 * migrated to it.
 */
package com.zaltatia.androidplugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

	/**
	 * The Class GsnData.
	 */
	public class GsnData
	{
		/** The instance. */
		private static GsnData instance;
		
		/** The context. */
		private final Context context;
		
    	/**
    	 * Only the value from the first getInstance call is kept, and it fixes the file name for
    	 * the life of the process.
    	 */
    	private String customPreferencesFileName = null; 	
		/** The Constant GsnSharedPreferences. */
		private final static String GsnSharedPreferences = "GsnSharedPreferences";
			
		/** The Constant PREF_INSTALL_ID. */
		private final static String PREF_INSTALL_ID = "PREF_INSTALL_ID";
		
		/**
		 * Gets the single instance of GsnData.
		 *
		 * @param appContext the app context
		 * @return single instance of GsnData
		 */
		public static GsnData getInstance(Context appContext, String customPreferencesFileName)
		{
			// Once the instance exists, later arguments are ignored, so a different context or
			// file name passed later has no effect.
			if(instance == null) {
				instance = new GsnData(appContext, customPreferencesFileName);
			}
			return instance;
		}

		
		private GsnData (Context appContext, String customPreferencesFileName) {
			if(appContext == null) {
				throw new IllegalArgumentException("Context cannot be null");
			}
			
			context = appContext;
			this.customPreferencesFileName = customPreferencesFileName;
			
			// Migration is checked only here, once per process, when the singleton is created.
			if (UnityHelpers.shouldMigrateUserPreferences(appContext)) {
				String preferenceFilename = getGsnSharedPreferencesFilename();
				// Skipping migration when either store already has the target file means existing
				// data under the new name is never overwritten by the old file.
				if (!doPrefFilesExist(preferenceFilename)) {
					MigrateFiles(GsnSharedPreferences, preferenceFilename);
				}
			}
		}  
		
		private String getGsnSharedPreferencesFilename() {
            // For example, package "com.example.game" with no custom name gives
            // "GsnSharedPreferences.com.example.game", and a custom name "save" gives
            // "GsnSharedPreferences.save".
            return customPreferencesFileName == null ? GsnSharedPreferences + "." + context.getPackageName() : GsnSharedPreferences + "." + customPreferencesFileName;
		}
		
		private boolean doPrefFilesExist(String fileName) {
			if (new ExternalSharedPreferences(context, fileName).exist() || 
					new LocalSharedPreferences(context, fileName).exist()) {
				return true;
			}

			return false;
		}

		/**
		 * Each store migrates its own copy. The local store copies its XML file and leaves the old
		 * file in place.
		 */
		private void MigrateFiles(String OldPreferenceFilename,
				String NewPreferenceFilename) {
			new ExternalSharedPreferences(context, OldPreferenceFilename)
					.migrateTo(NewPreferenceFilename);
			new LocalSharedPreferences(context, OldPreferenceFilename)
					.migrateTo(NewPreferenceFilename);
		}
		
		/**
		 * Gets the install id.
		 *
		 * @return the install id
		 */
		public String getInstallId() {
			
			String installId = null;
			
			try {
				installId = getSharedPreferenceAsString (PREF_INSTALL_ID);
				
				// A null from both stores means no id exists yet. A random UUID is generated and
				// written to both stores, so later calls return that same value while either store
				// still holds it.
				if (installId == null) {
					installId = UUID.randomUUID().toString();
					addSharedPreference(PREF_INSTALL_ID, installId);
				}
			}
			catch(Exception ex) {
				LogHelpers.logError("Getting/creating install id", ex);
				// On any error the caller gets null rather than an id that may not have been
				// saved.
				installId = null;
			}
			
			return installId;
		}
		
		/**
		 * These values are written together by setReferrerInfo and read with the external-first
		 * fallback.
		 */
		public String getReferrerWho() { return getSharedPreferenceAsString ("referrer.who"); }
		public String getReferrerWhen() { return getSharedPreferenceAsString ("referrer.when"); }
		
		public String getGuestModeSeed() { return getSharedPreferenceAsString ("guest.mode.seed"); }
		public void setGuestModeSeed(String guestModeSeed) { addSharedPreference ("guest.mode.seed", guestModeSeed); }

		/**
		 * The Boolean getters default to false when neither store has the key.
		 */
		public Boolean getGuestModeDisabled() { return getSharedPreferenceAsBoolean ("guest.mode.disabled", false); }
		public void setGuestModeDisabled(boolean guestModeDisabled) { addSharedPreference ("guest.mode.disabled", guestModeDisabled); }
		
		public String getSEAMUserId() { return getSharedPreferenceAsString ("seam.user.id"); }
		public void setSEAMUserId(String userId) { addSharedPreference ("seam.user.id", userId); }
		
		public String getSEAMSessionToken() { return getSharedPreferenceAsString ("seam.session.token"); }
		public void setSEAMSessionToken(String token) { addSharedPreference ("seam.session.token", token); }
		
		public Boolean hasSEAMFacebook() { return getSharedPreferenceAsBoolean ("seam.has.facebook", false); }
		public void setSEAMFacebook(boolean hasFacebook) { addSharedPreference ("seam.has.facebook", hasFacebook); }
	
		public Boolean isSEAMGSNcom() { return getSharedPreferenceAsBoolean ("seam.is.gsncom", false); }
		public void setSEAMGSNcom(boolean isGSNcom) { addSharedPreference ("seam.is.gsncom", isGSNcom); }

		
		/**
		 * The map always holds both keys, and a value is null when it was never set.
		 */
		public Map<String, String> getReferrerInfo() {
			Map<String, String> referrerInfo = new HashMap<String, String>();
			referrerInfo.put("referrer.who", getReferrerWho());
			referrerInfo.put("referrer.when", getReferrerWhen());

			return referrerInfo;
		}
		
		/**
		 * Passing null for who or when removes that key from the local store instead of storing
		 * null.
		 */
		public void setReferrerInfo(String who, String when) {
			try {
				Map<String, String> referrerInfo = new HashMap<String, String>();
				referrerInfo.put("referrer.who", who);
				referrerInfo.put("referrer.when", when);

				addSharedPreferences(referrerInfo);

			} catch (Exception ex) {
				LogHelpers.logError("Saving referrer information", ex);
			}
		}
		
		/**
		 * Gets the shared preference as boolean.
		 *
		 * @param key the key
		 * @return the shared preference as boolean
		 */
		private final Boolean getSharedPreferenceAsBoolean (String key, Boolean defaultValue) {
			
			// Read from the best available option
			
			boolean found = false;
			Boolean value = false;
			
			String preferenceFilename = getGsnSharedPreferencesFilename();
			
			// Try to get it from the external store, if there is one
			try {
				ISharedPreferences externalPreferences = new ExternalSharedPreferences(context, preferenceFilename);
				
				// contains() decides which store answers. A key present externally wins even when
				// its value equals the default; only if it is absent there does the local store
				// answer, falling back to defaultValue.
				if (externalPreferences.contains(key)) {
					found = true;
					value = externalPreferences.getSharedPreferenceAsBoolean(key, defaultValue);
				}
			}
			catch(Exception ex) {
				LogHelpers.logError("Reading external boolean preference", ex);
			}
			
			// Read the internal setting if not found externally
			if (!found) {
				ISharedPreferences localPreferences = new LocalSharedPreferences(context, preferenceFilename);
				
				try {
					value = localPreferences.getSharedPreferenceAsBoolean(key, defaultValue);
				}
				catch(Exception ex) {
					LogHelpers.logError("Reading local boolean preference", ex);
				}
			}
			
			return value;
		}

		/**
		 * Gets the shared preference as string.
		 *
		 * @param key the key
		 * @return the shared preference as string
		 */
		private final String getSharedPreferenceAsString (String key) {
			
			String value = null;
			String preferenceFilename = getGsnSharedPreferencesFilename();
			
			try {
				ISharedPreferences externalPreferences = new ExternalSharedPreferences(context, preferenceFilename);
				value = externalPreferences.getSharedPreferenceAsString(key);
			}
			catch(Exception ex) {
				LogHelpers.logError("Reading external string preference", ex);
			}
			
			// A null external value, whether from an absent key or a caught error, triggers the
			// local lookup; any non-null value, even "", stops the fallback.
			if (value == null) {
				try {
					ISharedPreferences localPreferences = new LocalSharedPreferences(context, preferenceFilename);
					value = localPreferences.getSharedPreferenceAsString(key);
				}
				catch(Exception ex) {
					LogHelpers.logError("Reading local string preference", ex);
				}
			}
			
			return value;
		}
		
		/**
		 * Adds the shared preferences to both local and external storage.
		 *
		 * @param values the keys and values to store
		 */
		private final void addSharedPreferences(Map<String, String> values) {
			
			String preferenceFilename = getGsnSharedPreferencesFilename();
						
			
			// If one store fails, the stores can disagree afterwards, and reads will then prefer
			// the external value.
			try {
				ISharedPreferences localPreferences = new LocalSharedPreferences(context, preferenceFilename);
				localPreferences.addSharedPreferences(values);
			}
			catch (Exception ex) {
				LogHelpers.logError("Storing local preferences", ex);
			}
			
			try {
				ISharedPreferences externalPreferences = new ExternalSharedPreferences(context, preferenceFilename);
				externalPreferences.addSharedPreferences(values);
			}
			catch (Exception ex) {
				LogHelpers.logError("Storing external preferences", ex);
			}
		}		
		
		/**
		 * Removes the shared preference from both local and external storage.
		 *
		 * @param key the key
		 */
		private final void removeSharedPreference(String key) {
		
			// The key is removed from both stores in the same local-then-external order as writes.
			String preferenceFilename = getGsnSharedPreferencesFilename();
			
			try
			{	ISharedPreferences localPreferences = new LocalSharedPreferences(context, preferenceFilename);				
				localPreferences.removeSharedPreference(key);
			}
			catch(Exception ex){
				LogHelpers.logError("Removing local preference", ex);
			}
			
			try
			{	ISharedPreferences externalPreferences = new ExternalSharedPreferences(context, preferenceFilename);
				externalPreferences.removeSharedPreference(key);
			}
			catch(Exception ex) {
				LogHelpers.logError("Removing external preference", ex);
			}
		}
		
		/**
		 * Adds the shared preference to both local and external storage.
		 *
		 * @param key the key
		 * @param value the value
		 */
		private final void addSharedPreference(String key, Boolean value) {
			
			// Boolean overload; unlike the String overload, a null value cannot mean removal.
			String preferenceFilename = getGsnSharedPreferencesFilename();
			
			try {
				ISharedPreferences localPreferences = new LocalSharedPreferences(context, preferenceFilename);
				localPreferences.addSharedPreference(key, value);
			}
			catch(Exception ex) {
				LogHelpers.logError("Adding boolean local preference", ex);
			}
			
			try {
				ISharedPreferences externalPreferences = new ExternalSharedPreferences(context, preferenceFilename);
				externalPreferences.addSharedPreference(key, value);
			}
			catch(Exception ex){
				LogHelpers.logError("Adding boolean external preference", ex);
			}
		}
		
		/**
		 * Adds the shared preference to both local and external storage.
		 *
		 * @param key the key
		 * @param value the value
		 */
		private final void addSharedPreference(String key, String value) {
			
			// A null value removes the key from the local store, so a later read falls through as
			// if it were unset.
			String preferenceFilename = getGsnSharedPreferencesFilename();
			
			try {
				ISharedPreferences localPreferences = new LocalSharedPreferences(context, preferenceFilename);
				localPreferences.addSharedPreference(key, value);
			}
			catch(Exception ex) {
				LogHelpers.logError("Adding string local preference", ex);
			}
			
			try {
				ISharedPreferences externalPreferences = new ExternalSharedPreferences(context, preferenceFilename);
				externalPreferences.addSharedPreference(key, value);
			}
			catch(Exception ex) {
				LogHelpers.logError("Adding string external preference", ex);
			}
		}
	}
