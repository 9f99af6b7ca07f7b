/*
 * Stores and reads typed key-value settings in one Android SharedPreferences file, which the
 * constructor picks as either the app's default file or a named private file. Each write opens its
 * own editor and finishes with apply(), so the in-memory value changes at once and the disk write
 * happens in the background. Callers who want several changes in one write can take the editor
 * from edit() and apply it themselves. Each typed read catches any exception from the lookup, logs
 * it and returns the caller's default. The string-set helpers add, remove and test single values
 * on top of the raw set getter and setter, copying the stored set before they change it.
 */
package com.zenvira.library.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvira.library.Log;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore implements SettingsStore {

	public static final String TAG = "PreferenceStore";
	
	/**
	 * Assigned once by a constructor and used by every other method.
	 */
	private SharedPreferences _sharedPrefs;

	/**
	 * Creates a PreferenceStore backed by the default SharedPreferences
	 * obtained from the PreferenceManager class.
	 * 
	 * @param context
	 * 
	 */
	public PreferenceStore(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Cannot create PreferenceStore with null context.");

		_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creates Secondary PreferenceStore with passed in name.
	 * 
	 * @param context
	 * @param name
	 */
	public PreferenceStore(Context context, String name) {
		if (context == null)
			throw new IllegalArgumentException("Cannot create PreferenceStore with null context.");

		// MODE_PRIVATE limits the named file to this app.
		_sharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Creates preferences store with the default store returned from the android PreferenceManager.
	 *
	 * @param context
	 */
	public static PreferenceStore defaultStore(Context context) {
		return new PreferenceStore(context);
	}

	/**
	 * Creates preferences store with the passed in name
	 *
	 * @param context
	 * @param name
	 */
	public static PreferenceStore withName(Context context, String name) {
		return new PreferenceStore(context, name);
	}

	@Override
	public boolean contains(String key) {
		// A null or empty key is reported as absent without asking SharedPreferences.
		if (key == null || key.length() == 0)
			return false;

		return _sharedPrefs.contains(key);
	}

	@Override
	public void clear() {
		_sharedPrefs.edit().clear().apply();
	}

	/**
	 * Returns a fresh editor; nothing it holds is saved until the caller calls apply() or commit()
	 * on it.
	 */
	public SharedPreferences.Editor edit() {
		return _sharedPrefs.edit();
	}

	@Override
	public void remove(String key) {
		_sharedPrefs.edit().remove(key).apply();
	}

	@Override
	public void putString(String key, String newValue) {
		_sharedPrefs.edit().putString(key, newValue).apply();
	}

	public void putStringSet(String key, Set<String> set) {
		_sharedPrefs.edit().putStringSet(key, set).apply();
	}

	public Set<String> getStringSet(String key, Set<String> defValues) {
		Set<String> set = null;

		try {
			// SharedPreferences throws ClassCastException when the key holds a value of another
			// type; the catch turns that into the default.
			set = _sharedPrefs.getStringSet(key, defValues);
		} catch(Exception e) {
			Log.e(TAG, "Failed to read string set for key: " + key + ":" + e.getMessage());
			set = defValues;
		}
		return set;
	}

	/**
	 * Reads, copies, adds and writes the whole set back, so a value already present still causes a
	 * write with an unchanged set.
	 */
	public void putInStringSet(String key, String value) {
		Set<String> set = getStringSet(key, null);
		if (set == null) {
			set = new HashSet<String>();
		} else {
			// The set returned by SharedPreferences must not be modified in place
			set = new HashSet<String>(set);
		}

		if (!set.contains(value)) {
			set.add(value);
		}

		putStringSet(key, set);
	}

	/**
	 * A missing key still ends in a write: removing "a" from an absent "tags" stores an empty set,
	 * after which contains("tags") returns true.
	 */
	public void removeFromStringSet(String key, String value) {
		Set<String> set = getStringSet(key, null);
		if (set == null) {
			set = new HashSet<String>();
		} else {
			// The set returned by SharedPreferences must not be modified in place
			set = new HashSet<String>(set);
		}

		if (set.contains(value)) {
			set.remove(value);
		}

		putStringSet(key, set);
	}

	public boolean stringSetContains(String key, String value) {
		Set<String> set = getStringSet(key, null);
		// An absent key or a failed read both count as not containing the value.
		if (set == null) return false;

		return set.contains(value);
	}

	@Override
	public void putInt(String key, int newValue) {
		_sharedPrefs.edit().putInt(key, newValue).apply();
	}

	@Override
	public void putFloat(String key, float newValue) {
		_sharedPrefs.edit().putFloat(key, newValue).apply();
	}

	@Override
	public void putLong(String key, long newValue) {
		_sharedPrefs.edit().putLong(key, newValue).apply();
	}

	@Override
	public void putBool(String key, boolean newValue) {
		_sharedPrefs.edit().putBoolean(key, newValue).apply();
	}

	@Override
	public String getString(String key, String defValue) {
		String value = null;

		try {
			value = _sharedPrefs.getString(key, defValue);
		} catch (Exception e) {
			Log.e(TAG, "Failed to lookup string value: " + e.getMessage());
			value = defValue;
		}

		return value;
	}

	@Override
	public int getInt(String key, int defValue) {
		int value = 0;

		try {
			value = _sharedPrefs.getInt(key, defValue);
		} catch (Exception e) {
			Log.e(TAG, "Failed to lookup int value: " + e.getMessage());
			value = defValue;
		}

		return value;
	}

	@Override
	public float getFloat(String key, float defValue) {
		float value = 0;

		try {
			value = _sharedPrefs.getFloat(key, defValue);
		} catch (Exception e) {
			Log.e(TAG, "Failed to lookup float value: " + e.getMessage());
			value = defValue;
		}

		return value;
	}

	@Override
	public long getLong(String key, long defValue) {
		long value = 0;

		try {
			value = _sharedPrefs.getLong(key, defValue);
		} catch (Exception e) {
			Log.e(TAG, "Failed to lookup long value: " + e.getMessage());
			value = defValue;
		}

		return value;
	}

	@Override
	public boolean getBool(String key, boolean defValue) {
		boolean value = false;

		try {
			value = _sharedPrefs.getBoolean(key, defValue);
		} catch (Exception e) {
			Log.e(TAG, "Failed to lookup boolean value: " + e.getMessage());
			value = defValue;
		}

		return value;
	}

}
