/*
 * The contract for the plug-in's key-value preference stores. It offers typed reads and single or
 * bulk writes of String and Boolean values.
 */
package com.zaltatia.androidplugin;

import java.util.Map;

/**
 * A store of the plug-in's preferences, read and written by key.
 */
public interface ISharedPreferences
{
	boolean contains(String key);

	/**
	 * Unlike the other reads, this one declares a checked Exception, so callers must handle it.
	 */
	Boolean getSharedPreferenceAsBoolean(String key, Boolean defaultValue) throws Exception;

	String getSharedPreferenceAsString(String key);

	/**
	 * Adds every entry of the map as a String value.
	 */
	void addSharedPreferences(Map<String, String> values);

	void removeSharedPreference(String key);

	void addSharedPreference(String key, Boolean value);

	void addSharedPreference(String key, String value);
}
