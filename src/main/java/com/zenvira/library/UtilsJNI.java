package com.zenvira.library;

import android.content.Context;

/**
 * Natives of the library "whitenoise" that hand it the app's context and cache directory. Call
 * them only after the library has loaded (WhiteNoiseEngine does, right after System.loadLibrary).
 */
public class UtilsJNI {

    public static native void setNativeContext(Context context);

    public static native void setGlobalCachePath(String path, long freeSpace);
}
