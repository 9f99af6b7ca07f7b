/*
 * Lazily creates one preferences object on the first getInstance call and returns that same object
 * afterwards, so any context passed on later calls is ignored; it keeps the application context
 * and the default shared preferences for it.
 */
package com.zenvira.whitenoise.generator;

import android.content.Context;

import com.zenvira.library.Utils;
import com.zenvira.whitenoise.library.EnginePreferences;

public class AppPrefs extends EnginePreferences{

    private static AppPrefs instance = null;

    private AppPrefs(Context c){
        super(c);
        this.context=c.getApplicationContext();
        this.prefs = Utils.getDefaultSharedPreferences(context);
    }

    public static AppPrefs getInstance(Context context){
        if(instance==null){
            instance = new AppPrefs(context);
        }
        return instance;
    }
}
