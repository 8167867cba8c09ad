/*
 * Keeps the inherited preference logic but moves its backing file to the root of external storage.
 * The store is opened from the file that getPreferencesAsFile returns, so the two overrides always
 * agree on one location.
 */
package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The same preferences kept in a hidden file ".<name>.xml" on shared external storage, where
 * they outlive a reinstall of the app. Writing there needs WRITE_EXTERNAL_STORAGE.
 */
public class ExternalSharedPreferences extends LocalSharedPreferences
{
	/**
	 * The context and file name are kept by LocalSharedPreferences and used by the overrides
	 * below.
	 */
	public ExternalSharedPreferences(Context appContext, String preferenceFilename) {
		super(appContext, preferenceFilename);
	}

	/** Through Context's file form of getSharedPreferences, a framework method outside the public SDK. */
	@Override
	protected SharedPreferences getGsnSharedPreferences() {
		return context.getSharedPreferences(getPreferencesAsFile(), Context.MODE_PRIVATE);
	}

	@Override
	protected File getPreferencesAsFile() {
		// For example, a name of "gsn" gives ".gsn.xml" in the storage root. The leading dot hides
		// the file from ordinary listings.
		return new File(Environment.getExternalStorageDirectory(), "." + this.preferencesFileName + ".xml");
	}
}
