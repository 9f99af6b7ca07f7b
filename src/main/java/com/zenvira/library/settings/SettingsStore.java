/*
 * Declares a key-value store for settings: typed put and get pairs for strings, ints, floats,
 * longs and booleans, where each getter takes a default, plus a presence check, removal of one key
 * and clearing of all.
 */
package com.zenvira.library.settings;

/**
 * A store of typed settings by key; PreferenceStore keeps them in SharedPreferences.
 */
public interface SettingsStore {
	boolean contains(String key);

	void clear();

	void remove(String key);

	void putString(String key, String newValue);

	void putInt(String key, int newValue);

	void putFloat(String key, float newValue);

	void putLong(String key, long newValue);

	void putBool(String key, boolean newValue);

	String getString(String key, String defValue);

	int getInt(String key, int defValue);

	float getFloat(String key, float defValue);

	long getLong(String key, long defValue);

	boolean getBool(String key, boolean defValue);
}
