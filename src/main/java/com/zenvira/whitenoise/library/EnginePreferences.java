/*
 * Wraps the app's default SharedPreferences in a single, lazily created instance with typed
 * getters and setters, each setter writing through apply.
 */
package com.zenvira.whitenoise.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvira.library.Utils;

public class EnginePreferences {

    private static EnginePreferences instance = null;

    protected Context context;
    protected SharedPreferences prefs;
    
    protected EnginePreferences(Context context) {
        this.context = context.getApplicationContext();
        prefs = Utils.getDefaultSharedPreferences(this.context);
    }
    
    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static EnginePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new EnginePreferences(context);
        }
        return instance;
    }
    
    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after sees the new value.
     */
    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
    
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
    
    public void setInt(String key, int value) {
        
        prefs.edit().putInt(key, value).apply();

    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }



    public void setString(String key, String value) {
        
        prefs.edit().putString(key, value).apply();
    
    }
    
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

}
