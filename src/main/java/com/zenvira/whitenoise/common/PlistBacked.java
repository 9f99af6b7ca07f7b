/*
 * Wraps a property-list dictionary and reads typed values out of it. Each read falls back to a
 * caller's default when the key is absent, maps to nothing, or holds a value of another type.
 * Instance getters all delegate to the static ones, which share one private lookup. Subclasses
 * read and write the protected dictionary directly.
 */
package com.zenvira.whitenoise.common;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

public class PlistBacked {

    /**
     * The parcel constructors of SoundInfo and SoundScene replace this outright, so a reference
     * taken earlier from getDict can stop tracking the object.
     */
    protected NSDictionary dict;

    public PlistBacked() {
        dict = new NSDictionary();
    }

    /**
     * Puts the given entries into a new dictionary rather than keeping the caller's map, so later
     * puts here add no keys to the caller's dictionary.
     */
    public PlistBacked(NSDictionary dict) {
        this.dict = new NSDictionary();
        this.dict.putAll(dict);
    }

    public NSDictionary getDict() {
        return dict;
    }

    public String getString(String key) {
        return getString(dict, key, null);
    }

    public String getString(String key, String defaultValue) {
        return getString(dict, key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(dict, key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return getInt(dict, key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(dict, key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(dict, key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return getFloat(dict, key, defaultValue);
    }

    /**
     * Turns three cases into null: no dictionary, a missing key, or a null entry. Every typed
     * getter reads null as "use the default"; otherwise this returns the plain Java form of the
     * stored object.
     */
    private static Object lookup(NSDictionary dict, String key) {
        if (dict == null) {
            return null;
        }
        if (!dict.containsKey(key)) {
            return null;
        }
        NSObject val = dict.objectForKey(key);
        if (val == null) {
            return null;
        }
        return val.toJavaObject();
    }


    public static String getString(NSDictionary dict, String key) {
        return getString(dict, key, null);
    }

    /**
     * A stored non-string value, such as a number, returns the default rather than its text.
     */
    public static String getString(NSDictionary dict, String key, String defaultValue) {
        Object o = lookup(dict, key);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof String) {
            return (String) o;
        }
        return defaultValue;
    }

    /**
     * Only an Integer is accepted; any other kind of value, such as the string "5" or a real
     * number, yields the default.
     */
    public static int getInt(NSDictionary dict, String key, int defaultValue) {
        Object o = lookup(dict, key);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof Integer) {
            return (Integer) o;
        }
        return defaultValue;
    }

    public static boolean getBoolean(NSDictionary dict, String key, boolean defaultValue) {
        Object o = lookup(dict, key);
        if (o == null) {
            return defaultValue;
        }
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return defaultValue;
    }

    /**
     * Accepts either floating type and narrows it to float. An integer entry is not converted, so
     * a stored 1 gives the default rather than 1.0f.
     */
    public static float getFloat(NSDictionary dict, String key, float defaultValue) {
        Object o = lookup(dict, key);
        if (o == null) {
            return defaultValue;
        }

        if (o instanceof Double) {
            return ((Double) o).floatValue();
        }
        if (o instanceof Float) {
            return ((Float) o).floatValue();
        }
        return defaultValue;
    }


}
