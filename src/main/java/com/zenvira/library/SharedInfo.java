package com.zenvira.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value strings (e.g. "LoginUserId"), kept in the "SharedInfo" preferences file.
 * An unset key reads as null.
 */
public class SharedInfo {
    private SharedPreferences mPrefs;

    private SharedInfo(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("SharedInfo", Context.MODE_PRIVATE);
    }

    /**
     * The shared state is the preferences file, so each call hands out a view of it for the
     * given context's application.
     */
    public static SharedInfo sharedInstance(Context context) {
        return new SharedInfo(context);
    }

    public String getStringForKey(String key) {
        return mPrefs.getString(key, null);
    }
}
