/*
 * Implements ISharedPreferences over the Android SharedPreferences file named by
 * preferencesFileName, opened in MODE_PRIVATE on each call. Writes go through an Editor and
 * commit() synchronously; almost every method catches and logs its exceptions, but
 * getSharedPreferenceAsBoolean lets them reach the caller. exist() and migrateTo() work on the
 * backing XML file directly, so GsnData can detect an existing file and copy an old one.
 */
package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatia.androidplugin.utils.FileUtils;

import java.io.File;
import java.util.Map;

	/**
	 * The Class LocalSharedPreferences.
	 */

	public class LocalSharedPreferences implements ISharedPreferences
	{
		/** The context. */
		protected final Context context;
		
		/** The preference filename. */
		protected final String preferencesFileName;
		
		/**
		 * Instantiates a new local shared preferences.
		 *
		 * @param appContext the app context
		 */
		public LocalSharedPreferences (Context appContext, String preferenceFilename) {
			this.context = appContext;		
			this.preferencesFileName = preferenceFilename;
		}
		
		protected SharedPreferences getGsnSharedPreferences() {
			// Android returns the same SharedPreferences object for the same name within a
			// process, so opening it on each call does not reload the file every time.
			return context.getSharedPreferences(this.preferencesFileName, Context.MODE_PRIVATE); 
		}
		
		/**
		 * The file that getGsnSharedPreferences reads, "shared_prefs/<name>.xml". Both exist() and
		 * migrateTo() work on this file.
		 */
		protected File getPreferencesAsFile() {
			// Context.getDataDir() is available from API level 24.
			return new File(context.getDataDir(),
					"shared_prefs/" + this.preferencesFileName + ".xml");
		}
		
		public boolean exist() {
			return getPreferencesAsFile().exists();
		}
		
		public void migrateTo(String newName) {
			File prefs = getPreferencesAsFile();
            // The copy is placed next to the original, following the same file name pattern.
            // The original file is left in place.
            File migratedPrefs = new File(prefs.getParent(), prefs.getName()
                    .replace(this.preferencesFileName, newName));
            
            FileUtils.copyFile(prefs, migratedPrefs);
		}
		
		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#contains(java.lang.String)
		 */
		public boolean contains(String key){
			// Tells an absent key apart from a stored value that equals the default, which
			// getBoolean alone cannot do.
			return getGsnSharedPreferences().contains(key);
		}

		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#getSharedPreferenceAsBoolean(java.lang.String)
		 */
		public final Boolean getSharedPreferenceAsBoolean (String key, Boolean defaultValue) throws Exception{
			// SharedPreferences.getBoolean throws ClassCastException when the key holds a
			// non-boolean value. That exception propagates, and GsnData catches it.
			return getGsnSharedPreferences().getBoolean(key, defaultValue);
		}
		
		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#getSharedPreferenceAsString(java.lang.String)
		 */
		public final String getSharedPreferenceAsString (String key) {

			String value = null;
			
			try {
				// Null means the key is missing or the read failed, for example because the value
				// was stored as another type.
				value = getGsnSharedPreferences().getString(key, null);
			}
			catch(Exception ex) {
				LogHelpers.logError(ex);
			}
			
			return value;
		}
		
		
		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#addSharedPreferences(java.util.Map)
		 */
		public final void addSharedPreferences(Map<String, String> values) {
	
			try {
				
				SharedPreferences.Editor editor = getGsnSharedPreferences().edit();
			
				// A null value in the map removes its key. All puts and removes are applied by the
				// single commit below, so they land together.
				for(String key : values.keySet()) {
					String value = values.get(key);
					
					if (value != null) {
						editor.putString(key, values.get(key));
					}
					else {
						editor.remove(key);
					}
				}
				
				editor.commit();
			}
			catch(Exception ex) {
				LogHelpers.logError("Removing shared preference", ex);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#removeSharedPreference(java.lang.String)
		 */
		public final void removeSharedPreference(String key) {
			
			try
			{	
				SharedPreferences.Editor editor = getGsnSharedPreferences().edit();
				editor.remove(key);
				editor.commit();
			}
			catch(Exception ex) {
				LogHelpers.logError("Removing shared preference", ex);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#addSharedPreference(java.lang.String, java.lang.Boolean)
		 */
		public final void addSharedPreference(String key, Boolean value){  
			
			try {
				SharedPreferences.Editor editor = getGsnSharedPreferences().edit();  
				// putBoolean takes a primitive, so a null Boolean throws NullPointerException on
				// unboxing; the exception is caught and nothing is written.
				editor.putBoolean(key, value); 
				editor.commit();
			}
			catch(Exception ex) {
				LogHelpers.logError("Removing shared preference", ex);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.zaltatia.androidplugin.ISharedPreferences#addSharedPreference(java.lang.String, java.lang.String)
		 */
		public final void addSharedPreference(String key, String value){  
			
			try {
				SharedPreferences.Editor editor = getGsnSharedPreferences().edit();  
				
				// Storing null clears the key rather than saving a null string.
				if (value != null) {
					editor.putString(key, value); 
				}
				else {
					editor.remove(key);
				}
				
				editor.commit();
			}
			catch(Exception ex) {
				LogHelpers.logError("Removing shared preference", ex);
			}
		}
	}
