/*
 * Static helpers for an Android app covering storage paths, file copying, moving and deleting,
 * package and device details, opening links, mail and settings screens, and intents sent to a
 * separate market app. Many methods catch their own exceptions, log them and return a neutral
 * value such as "", null, false or -1 instead of throwing. init writes the store target, store
 * name, app name and version into AppDefs fields, and sendFeedback and the store URL getters read
 * AppDefs.STORE_NAME later. The path helpers build on getDataDir, getPreferredDataDir, getCacheDir
 * and getSharedDir. Their ...WithFile variants append subdirectories, created on demand, and an
 * optional file name.
 */
package com.zenvira.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvira.library.views.WebActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * All members are static, and the only state is the two static fields below.
 */
public class Utils {

    private static final String LOG_TAG = "Utils";
    /**
     * Key under which is24HourTime looks for the user's stored 24-hour choice; it is a mutable
     * public static, so reassigning it changes the key every later lookup uses.
     */
    public static String PREFERENCE_TIME24HOUR  = "time24Hour";

    /********************************************************************
     * External Storage / Directories
     ********************************************************************/

    public static boolean isExternalStorageAvailable(){
        // Only MEDIA_MOUNTED counts as available, so every other state, a read-only mount
        // included, returns false.
        try {
            String state        = Environment.getExternalStorageState();
            if (state != null) {
                return state.equals(Environment.MEDIA_MOUNTED);
            } else {
                return false;
            }
        }catch (Exception ex){
            // If the external storage state can't be checked, let the app run without it.
            Log.e(LOG_TAG, "Failed to retrieve if external storage is mounted: " + ex.getMessage());
        }

        return false;
    }

    /*
    Provides minimum information about the applcation
     */
    public static String buildInitString(Context context){

        // The placeholders are never returned as they stand: the method returns either the full
        // summary built from them or "" when any lookup throws.
        String appName          = "";
        String appVersion       = "";
        String firmwareVersion  = "";
        String deviceModel      = "";
        boolean storageAvailable  = false;
        String screenDensity    = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            appName = context.getString(packageInfo.applicationInfo.labelRes);
            appVersion = packageInfo.versionName;
            firmwareVersion = android.os.Build.VERSION.RELEASE;
            deviceModel = android.os.Build.MODEL;
            storageAvailable = isExternalStorageAvailable();

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Holds width by height in pixels, e.g. "1080x1920"; the real density is appended
            // separately as densityDpi and the scale factor, e.g. "dpi: 420(2.625)".
            screenDensity = metrics.widthPixels + "x" + metrics.heightPixels;
            return appName + " " + appVersion + " device: " + deviceModel + " android: " + firmwareVersion + " SDCard: " + storageAvailable + " screen: " + screenDensity + " dpi: " + metrics.densityDpi + "(" + metrics.density + ")";

        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to retrieve package info: " + ex.getMessage());
        }

        return "";
    }

    /**
     * Sets the AppDefs fields that sendFeedback and the store URL getters read later. Store
     * matching ignores case, and any name other than the two recognised ones, null included,
     * selects the default target and display name.
     */
    public static void init(Context context, String storeName){
        try {
            // Setup app and store details
            if (storeName!= null && storeName.compareToIgnoreCase("amazon") == 0) {
                AppDefs.TARGET = AppDefs.TARGET_AMAZON;
                AppDefs.STORE_NAME = "Amazon";
            } else if (storeName!= null && storeName.compareToIgnoreCase("nook") == 0) {
                AppDefs.TARGET = AppDefs.TARGET_NOOK;
                AppDefs.STORE_NAME = "Nook";
            } else {
                AppDefs.TARGET = AppDefs.TARGET_GOOGLE;
                AppDefs.STORE_NAME = "Google";
            }

            // The store fields are written before this lookup, so if the package lookup throws,
            // they stay set while APP_NAME and APP_VERSION keep whatever values they had before.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            AppDefs.APP_NAME = context.getString(packageInfo.applicationInfo.labelRes);
            AppDefs.APP_VERSION = packageInfo.versionName;
            String deviceName   = android.os.Build.VERSION.RELEASE;
            String deviceModel  = android.os.Build.MODEL;
            boolean extStorage  = isExternalStorageAvailable();

            Log.i(LOG_TAG, AppDefs.APP_NAME + " " + AppDefs.APP_VERSION + " store: " + AppDefs.STORE_NAME + " device: " + deviceModel + " android: " + deviceName + " SDCard: " + extStorage);
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to retrieve package info: " + ex.getMessage());
        }
    }

    /*
    Registers the normal data directory
     */
    public static void registerDataDir(Context context){
        // Creates the getDataDir directory tree, then an empty .nomedia marker inside it, which
        // tells the media scanner to skip that directory, so files kept here do not show up in
        // media apps.
        try {
            if (context != null){
                String dir = getDataDir(context);
                String legacyDir = getLegacyDataDir(context);
                File dirFile = new File(dir);
                if (dirFile != null){
                    // mkdirs returns false when the directory already exists, so the log also
                    // records exists() to tell that case apart from a real failure.
                    boolean result = dirFile.mkdirs();
                    Log.d(LOG_TAG, "Registering data directory result: " + result + " exists: " + dirFile.exists());
                }

                // createNewFile leaves an existing marker untouched and returns false, so repeated
                // calls keep a single marker; a failure here only reaches the catch and is logged.
                String noMediaFile = getDataDirWithFile(context, ".nomedia");
                dirFile = new File(noMediaFile);
                dirFile.createNewFile();

            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Unable to register storage directory: " + ex.getMessage());
        }
    }

    /*
    Returns the datadirectory
     */
    public static String getDataDir(Context context){
        // Prefers the app-specific external files directory and falls back to internal storage
        // when getExternalFilesDir returns null, e.g. while external storage is unavailable. A
        // null context returns "", which getDataDirWithFile and dumpDataDirectory then build on.
        try {
            if (context != null){
                File extDataDir         = context.getExternalFilesDir(null);
                File dataDir         = (extDataDir != null) ? extDataDir : context.getFilesDir();
                return dataDir.getAbsolutePath();
            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get data directory: " + ex.getMessage());
        }

        return "";
    }

    public static String getMarketDataDir(Context context){
        // The path ends with a separator so a file name can be appended directly; the context is
        // only checked for null and is not otherwise used.
        try {
            if (context != null){
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "ZENVIRA" + File.separatorChar + "Market" + File.separatorChar;
                return path;
            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get market data directory with file: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the data file with a given name
     */
    public static String getDataDirWithFile(Context context, String file){
        // Joins with File.separator, e.g. "<data dir>/.nomedia". A null or empty name yields ""
        // rather than the bare directory, and the directory itself is not created here;
        // registerDataDir does that.
        try {
            if (context != null){
                if (file != null && file.length() != 0){
                    String path = getDataDir(context) + File.separator + file;
                    return path;
                }else{
                    throw new Exception("Null filename provided");
                }
            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get data directory with file: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the data file but from the older version in the data files directory
     */
    public static String getLegacyDataDirWithFile(Context context, String file){
        // Same joining as getDataDirWithFile, but rooted at getLegacyDataDir, the
        // Android/data/<package> path on primary external storage that is built by hand rather
        // than asked of the Context.
        try {
            if (context != null){
                if (file != null && file.length() != 0){
                    String path = getLegacyDataDir(context) + File.separator + file;
                    return path;
                }else{
                    throw new Exception("Null filename provided");
                }
            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get legacy data directory with file: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the legacy data directory
     */
    public static String getLegacyDataDir(Context context){
        try {
            if (context != null){
                // No trailing separator is added, unlike the market, public and shared directory
                // helpers.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName();
                return path;
            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get legacy data directory: " + ex.getMessage());
        }

        return "";
    }

    public static String getPublicDataDir(Context context){
        // The folder name is the app label from getAppName, spaces kept, e.g. label "My App" ends
        // the path in "My App/" under the shared folder; if the label lookup fails the name part
        // is empty and the path ends in two separators. Nothing is created here.
        try {
            if (context != null){
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        "ZENVIRA" + File.separator + getAppName(context) + File.separator;
                return path;
            }else{
                throw new Exception("Null context provided");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get public data directory: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the shared directory on external storage, creating it if needed
     */
    public static String getSharedDir(){
        // Unlike the other directory getters this one creates the folder; a failed mkdirs is only
        // logged and the path is still returned, so existence is not guaranteed.
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZENVIRA" + File.separator;
            File dir    = new File(path);

            if (dir != null && !dir.exists()){
                boolean result = dir.mkdirs();
                Log.d(LOG_TAG, "Created directory at path: " + path + " result: " + result);
            }

            return path;
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get shared directory: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the shared directory structure with a directory hiarchy and optional file name
     */
    public static String getSharedDirWithFile(String directories, String filename){
        // When getSharedDir returns "" the path is returned unchanged: no directories are created
        // and the file name is not appended.
        String path = getSharedDir();
        if (path != null && path.length() > 0){
            // Guarantees exactly one separator between the parts.
            // getSharedDirWithFile("sounds/rain", "a.mp3") gives
            // "<external>/ZENVIRA/sounds/rain/a.mp3".
            if (path.charAt(path.length()-1) != File.separatorChar){
                path += File.separatorChar;
            }

            // directories may span several levels, e.g. "a/b", since mkdirs creates every missing
            // parent; the trailing separator is added first so the file name lands inside the last
            // level.
            if (directories != null && directories.length() > 0) {
                if (directories.charAt(directories.length()-1) != File.separatorChar){
                    directories += File.separatorChar;
                }

                path += directories;

                File dir = new File(path);
                if (dir != null && !dir.exists()){
                    boolean result = dir.mkdirs();
                    Log.d(LOG_TAG, "Create directory at path: " + path + " result: " + result);
                }
            }

            // A null filename returns the directory path ending in a separator; an empty string
            // gives the same result.
            if (filename != null){
                path += filename;
            }
        }

        return path;
    }

    /*
    Returns the app files directory (internal or external) that has the most free space.
     */
    public static String getPreferredDataDir(Context context){
        // Picks the external files directory only when it has strictly more free space, e.g. 2 GB
        // free internally against 5 GB externally picks external, while a tie keeps internal. The
        // choice is made on every call, so the result can switch as space changes and earlier
        // files may sit under the other root.
        try {
            if (context != null){

                File filesDir       = context.getFilesDir();
                File extFilesDir    = context.getExternalFilesDir(null);
                File dataDir        = filesDir;

                if (extFilesDir != null){
                    if (extFilesDir.getFreeSpace() > filesDir.getFreeSpace()){
                        dataDir = extFilesDir;
                    }
                }

                String path = dataDir.getAbsolutePath() + File.separator;
                return path;
            }else{
                throw new Exception("Null context provided");
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to get preffered data directory: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the preferred places to store app data with a directory hiarchy and optional filename
     */
    public static String getPreferredDataDirWithFile(Context context, String directories, String filename){
        // Same assembly as getSharedDirWithFile on top of getPreferredDataDir: ("images", "a.png")
        // gives "<chosen files dir>/images/a.png" and creates "images" if it is missing.
        String path = getPreferredDataDir(context);
        if (path != null && path.length() > 0){
            if (path.charAt(path.length()-1) != File.separatorChar){
                path += File.separatorChar;
            }

            if (directories != null && directories.length() > 0) {
                if (directories.charAt(directories.length()-1) != File.separatorChar){
                    directories += File.separatorChar;
                }

                path += directories;

                File dir = new File(path);
                if (dir != null && !dir.exists()){
                    boolean result = dir.mkdirs();
                    Log.d(LOG_TAG, "Create directory at path: " + path + " result: " + result);
                }
            }

            if (filename != null){
                path += filename;
            }
        }

        return path;
    }

    /*
    Returns the best place to store cache files
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getCacheDir(Context context){
        // Same strict free-space comparison as getPreferredDataDir, but between the internal and
        // external cache directories; a tie or a missing external cache keeps the internal one.
        try {
            if (context != null){
                File cacheDir       = context.getCacheDir();

                File dataDir        = cacheDir;
                File extCacheDir    = context.getExternalCacheDir();
                if (extCacheDir != null){
                    if (extCacheDir.getFreeSpace() > cacheDir.getFreeSpace()){
                        dataDir = extCacheDir;
                    }
                }

                String path = dataDir.getAbsolutePath() + File.separator;
                return path;
            }else{
                throw new Exception("Null context provided");
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to get cache directory: " + ex.getMessage());
        }

        return "";
    }

    /*
    Returns the preferred places to store cache files with a directory hiarchy and optional filename
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getCacheDirWithFile(Context context, String directories, String filename){
        // Builds on getCacheDir exactly as getPreferredDataDirWithFile builds on
        // getPreferredDataDir; if getCacheDir returns "", nothing is created and "" is returned.
        String path = getCacheDir(context);
        if (path != null && path.length() > 0){
            if (path.charAt(path.length()-1) != File.separatorChar){
                path += File.separatorChar;
            }

            if (directories != null && directories.length() > 0) {
                if (directories.charAt(directories.length()-1) != File.separatorChar){
                    directories += File.separatorChar;
                }

                path += directories;

                File dir = new File(path);
                if (dir != null && !dir.exists()){
                    boolean result = dir.mkdirs();
                    Log.d(LOG_TAG, "Create directory at path: " + path + " result: " + result);
                }
            }

            if (filename != null){
                path += filename;
            }
        }

        return path;
    }

    /*
    Hash a string
     */
    public static String getMD5Hash(String data){
        // Hashes the UTF-8 bytes, so the same text always gives the same 32-character lowercase
        // hex string; null input is logged and returns "".
        try {
            //Create MD5 Hash
            if (data != null){
                MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                digest.update(data.getBytes("UTF-8"));

                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuffer hexString = new StringBuffer();
                for (int i=0; i<messageDigest.length; i++) {
                    // OR-ing with 0x100 forces three hex digits so a leading zero survives: byte
                    // 0x0A becomes 0x10A, "10a", and substring(1,3) keeps "0a". A negative byte
                    // such as -1 is masked to 0xFF first, giving "1ff" and then "ff".
                    hexString.append(Integer.toHexString(0x100 | (messageDigest[i] & 0xFF)).substring(1,3));
                }
                return hexString.toString();
            }else{
                throw new Exception("Null string provided");
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to get md5 hash: " + ex.getMessage());
        }

        return "";
    }

    /********************************************************************
     * General Purpose Functions
     ********************************************************************/

    public static float getPixelsForDensity(Context context, float width) {
        // Converts dp to pixels with the display scale: at density 2.0, 16 dp gives 32 px. A null
        // context returns the value unchanged, as if density were 1.
        if (context == null){
            return width;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
    }

    public static float getPixelFontSizeForDensitySize(Context context, float width) {
        // Like getPixelsForDensity but in sp units, which also apply the user's font size setting,
        // so the result can exceed the dp result on the same screen.
        if (context == null){
            return width;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, width, context.getResources().getDisplayMetrics());
    }

    /*
    Returns true if the device screen width is at least the given width in dp.
     */
    public static boolean isScreenWidthAtLeast(Context context, float width){
        if (context == null){
            return false;
        }

        // Converts the pixel width to dp before comparing: 1080 px at density 2.625 is about 411
        // dp, so a 400 dp threshold passes and 480 fails. widthPixels follows the current
        // orientation, so the answer can change on rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        if (dpWidth >= width){
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getFreeSpaceAtPath(String path){
        // Returns 0 for an empty path and for anything that is not an existing directory, a
        // regular file included, so 0 does not separate a full volume from a bad path.
        if (path == null || path.length() == 0){
            return 0;
        }

        File dir = new File(path);
        if (dir != null && dir.isDirectory()){
            long freeSpace  = dir.getFreeSpace();
            return freeSpace;
        }

        return 0;
    }

    /********************************************************************
     * Basic File Operations
     *******************************************************************/

    public static String getAPKPath(Context context){
        try {
            // sourceDir is the path of the installed base APK; a null context throws inside the
            // try and yields "".
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo( context.getPackageName(), 0 );
            return info.sourceDir;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Failed to find APK path: " + ex.getMessage());
            return "";
        }
    }

    public static boolean copyFile(String src, String dst) throws IOException {
        // Bad paths return false, but I/O failures propagate as IOException; fileCopy wraps this
        // method to turn those into false.
        if (src == null || src.length() == 0 || dst == null || dst.length() == 0){
            Log.e(LOG_TAG, "Failed to copy file because of bad params");
            return false;
        }

        Log.d(LOG_TAG, "Copying file " + src + " to " + dst);

        // try-with-resources closes both streams even when a read or write throws; the destination
        // is created or truncated on open, so a failure midway leaves a partial file.
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at the end; an empty source gives an
            // empty destination and still returns true.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

        return true;
    }

    public static boolean copyStream(InputStream src, String dst) throws IOException {
        // Only the output file is closed here; src stays open and remains the caller's to close.
        // Despite the throws clause, every failure, IOException included, is caught and returned
        // as false.
        try {
            if (src == null){
                throw new Exception("Input stream is null");
            }

            if (dst == null || dst.length() == 0) {
                throw new Exception("Dst string is null");
            }

            Log.d(LOG_TAG, "Copying stream to " + dst);

            try (FileOutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = src.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            return true;
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to copy stream: " + ex.getMessage());
        }

        return false;
    }

    public static InputStream fileOpen(String path){
        // Returns an open FileInputStream that the caller must close, e.g. with tryCloseHandle, or
        // null when the path is empty, missing or cannot be opened.
        try {
            if (path != null && path.length() != 0){
                File file = new File(path);
                if (file != null){
                    if (file.exists()) {
                        InputStream stream = new FileInputStream(file);
                        return stream;
                    }else{
                        throw new Exception("File does not exist: " + path);
                    }
                }else{
                    throw new Exception("Failed to create file class");
                }
            }else{
                throw new Exception("File path is null");
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to open file: " + ex.getMessage());
        }
        return null;
    }

    public static boolean fileExists(String path){
        // True for directories as well as files, since File.exists does not tell them apart.
        if (path == null || path.length() == 0){
            Log.e(LOG_TAG, "Invalid path provided.");
            return false;
        }

        File existFile = new File(path);
        if (existFile != null){
            return existFile.exists();
        }

        return false;
    }

    public static boolean fileMove(String src, String dst){
        // A single File.renameTo with no copy, so it returns false instead of moving when the
        // target directory is missing or the two paths sit on different file systems.
        if (src == null || src.length() == 0 || dst == null || dst.length() == 0){
            Log.e(LOG_TAG, "Invalid src or dst path provided.");
            return false;
        }

        File srcFile = new File(src);
        if (srcFile != null){
            File dstFile = new File(dst);
            if (dstFile != null){
                return srcFile.renameTo(dstFile);
            }
        }

        return false;
    }

    public static boolean fileRemove(String src){
        // Renames the file to its path plus the current time in milliseconds, e.g. "/x/a.dat" to
        // "/x/a.dat<millis>", then deletes that new path; the result comes from deleting the
        // renamed path.
        if (src == null || src.length() == 0){
            Log.e(LOG_TAG, "Invalid src path provided.");
            return false;
        }

        File srcFile = new File(src);
        if (srcFile != null){
            String dst = src + System.currentTimeMillis();
            File dstFile = new File(dst);
            if (dstFile != null){
                srcFile.renameTo(dstFile);
                return dstFile.delete();
            }
        }

        return false;
    }

    public static boolean fileRemoveDirectory(String path){
        // Deletes depth-first, clearing files and subdirectories before the directory itself,
        // because File.delete fails on a non-empty directory. Inner failures are only logged, and
        // the result reflects just the final delete, which fails if anything inside survived. A
        // path to a plain file returns false and deletes nothing.
        if (path == null || path.length() == 0){
            return false;
        }

        File file = new File(path);
        if (file != null && file.isDirectory() && file.exists()){
            File[] files    = file.listFiles();
            // listFiles returns null on an I/O error or when the directory cannot be read, and
            // nothing is deleted then.
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++){
                File tempFile = files[i];
                if (tempFile.isDirectory()) {
                    // Recurse sub directories
                    boolean result = fileRemoveDirectory(tempFile.getAbsolutePath());
                    Log.d(LOG_TAG,"Removing sub directory: " + tempFile.getAbsolutePath() + " result: " + result);
                }else{
                    boolean result = tempFile.delete();
                    Log.d(LOG_TAG,"Removing file: " + tempFile.getAbsolutePath() + " result: " + result);
                }
            }

            return file.delete();
        }

        return false;
    }

    public static boolean fileCopy(String src, String dst){
        // Turns both bad paths and copyFile's IOException into a logged false, for callers that do
        // not want checked exceptions.
        try {
            if (src == null || src.length() == 0 || dst == null || dst.length() == 0){
                throw new Exception("Invalid src or dst path provided");
            }
            return copyFile(src, dst);
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to copy file: " + ex.getMessage());
        }

        return false;
    }

    public static boolean tryCloseHandle(Closeable stream){
        // True only when close finished; a null handle and a close that throws both return false,
        // the latter logged, so this fits cleanup code without its own try.
        if (stream == null){
            return false;
        }

        try {
            stream.close();
            return true;
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to close handle: " + ex.getMessage());
        }

        return false;
    }

    /********************************************************************
    /* Application Relation Operations
     *******************************************************************/

    /*
    Returns the application label. This may contain spaces.
     */
    public static String getAppName(Context context){
        try {
            // Resolves the label through its string resource id, so the text follows the current
            // locale; any package or resource failure returns "".
            if (context != null){
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String appName = context.getString(packageInfo.applicationInfo.labelRes);
                return appName;
            }else{
                throw new Exception("Context is null");
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to get app name: " + ex.getMessage());
        }
        return "";
    }

    public static String getAppVersion(Context context){
        try {
            if (context != null){
                // versionName is the display string; getAppVersionCode below returns the integer
                // versionCode, with -1 when the lookup fails.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
            }else{
                throw new Exception("Context is null");
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to find app version: " + ex.getMessage());
        }
        return "";
    }

    public static int getAppVersionCode(Context context){
        try {
            if (context != null){
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionCode;
            }else{
                throw new Exception("Context is null");
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to find app version: " + ex.getMessage());
        }
        return -1;
    }

    public static String getPrefsName(Context context){
        // Strips spaces from the label, e.g. "My App" gives "MyApp"; is24HourTime builds the same
        // name inline, so both read one preferences file.
        String appName = Utils.getAppName(context);
        appName = appName.replace(" ", "");
        return appName;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context){
        if (context == null){
            Log.e(LOG_TAG, "Failed to get shared prefs because of null context");
            return null;
        }else {
            // MODE_PRIVATE limits the file to this app; a null context returns null rather than
            // throwing.
            String preferenceName = Utils.getPrefsName(context);
            return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
    }

    public static String getShareAppName(Context context){
        // "@" plus the label in lower case with spaces kept, e.g. "My App" gives "@my app"; a null
        // context gets a fixed handle instead.
        if (context == null){
            return "@WhiteNoise";
        }

        String appName = getAppName(context).toLowerCase(Locale.US);
        return "@" + appName;
    }

    public static String getAppURL(Context context){
        if (context == null){
            return "";
        }
        // Appends the share handle, "@" included and lowercased again, to a fixed base URL.
        return "http://app.vendor.example/" + getShareAppName(context).toLowerCase(Locale.US);
    }

    public static String getRatingURL(Context context){
        // A null context or an empty label falls back to a fixed default page; otherwise the label
        // loses its spaces and is lowercased, e.g. "My App" becomes ".../myapp/" followed by a
        // fixed store query.
        if (context == null){
            return "http://app.vendor.example/whitenoise";
        }

        String appName = getAppName(context);
        if (appName == null || appName.length() ==0){
            return "http://app.vendor.example/whitenoise";
        }

        String formattedName = appName.replace(" ", "").toLowerCase(Locale.US);
        return "http://app.vendor.example/" + formattedName + "/" + "?google";
    }

    public static boolean is24HourTime(Context context) {
        // An explicit app preference wins; only when the key was never written does the device
        // setting decide, so the app follows later device changes until the user picks a value.
        // Any failure returns false, meaning 12-hour display.
        boolean time24hour = false;

        if (context == null){
            return time24hour;
        }

        try {
            // Same preferences name that getPrefsName produces, built inline.
            String preferenceName = Utils.getAppName(context).replace(" ", "");
            SharedPreferences sharedPrefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

            if (sharedPrefs.contains(PREFERENCE_TIME24HOUR)) {
                // We store their app preference
                time24hour = sharedPrefs.getBoolean(PREFERENCE_TIME24HOUR, time24hour);
            } else {
                // Use the same setting as the device
                time24hour = isDevice24HourTime(context);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Failed to look up 24 hour time setting: " + ex.getMessage());
        }

        return time24hour;
    }

    public static boolean isDevice24HourTime(Context context){
        if (context == null){
            return false;
        }

        boolean time24Hour = false;
        try {
            // TIME_12_24 holds "12", "24" or nothing; only 24 gives true, an unset value keeps
            // false, and a non-numeric value throws into the catch and also gives false.
            String info         = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
            if (info != null && info.length() != 0) {
                int value = Integer.valueOf(info);
                time24Hour = (value == 24);
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to look up device time setting: " + ex.getMessage());
        }

        return time24Hour;
    }

    public static void setNavBarFlag(Activity activity, int flag) {
        // Calls setSystemUiVisibility by reflection, so where that method does not exist the
        // lookup throws and nothing happens; a null activity is swallowed the same way, with no
        // log.
        try {
            View view = activity.getWindow().getDecorView();
            if (view != null) {
                Method m = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
                m.invoke(view, flag);
            }
        } catch (Exception ex) { }
    }

    private static int getImmersiveUiFlags(){
        // Flags accumulate by API level so each release only gets constants it knows:
        // ICE_CREAM_SANDWICH gets hide-navigation, JELLY_BEAN adds fullscreen plus the two layout
        // flags, and JELLY_BEAN_MR2 and later also add IMMERSIVE_STICKY.
        int flags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        return flags;
    }

    public static void setImmersiveMode(final Activity activity, final boolean immersive){
        if (activity == null){
            return;
        }

        try{
            // runOnUiThread runs the change at once when already on the UI thread and posts it
            // otherwise, since the decor view may only be changed from that thread. Turning
            // immersive off writes 0, which clears every system UI flag, not only those
            // getImmersiveUiFlags set.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    View decorView = activity.getWindow().getDecorView();
                    if (immersive == true) {
                        decorView.setSystemUiVisibility(getImmersiveUiFlags());
                    } else {
                        decorView.setSystemUiVisibility(0);
                    }
                }
                }
            });
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to set immersive mode: " + ex.getMessage());
        }
    }

    public static boolean isMultiWindowMode(final Activity activity){
        if (activity == null){
            return false;
        }

        // isInMultiWindowMode exists only from API level N; older releases report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return activity.isInMultiWindowMode();
        }
        return false;
    }

    public static String genUUID(){
        // A random UUID as 36 upper-case characters with hyphens; each call gives a new value.
        return UUID.randomUUID().toString().toUpperCase();
    }

    /*
    Returns the current GMT date as a string in the form yyyy-MM-ddTHH:mm:ssZ
     */
    public static String getGMTDate(){
        // The formatter itself is set to GMT because a Date carries no zone, so the Calendar's
        // zone alone would not change the output; the trailing 'Z' is a literal character.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date d = c.getTime();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        return df.format(d);
    }

    public static String getCreationDate(){
        // Unlike getGMTDate this uses the device's default time zone and no zone marker, so the
        // same instant formats differently on devices in different zones.
        Date d = new Date();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        return df.format(d);
    }

    public static Point getScreenSize(Context context){
        // getSize is called by reflection, and any failure there falls back to the deprecated
        // getWidth and getHeight. A null context throws, since the window manager lookup sits
        // outside the try.
        Point p = null;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        try {
            Method mGetSize = Display.class.getMethod("getSize", Point.class);
            Point size = new Point();
            mGetSize.invoke(display, size);

            int width   = size.x;
            int height  = size.y;
            p = new Point(width, height);
        }catch (Exception ex){
            int width   = display.getWidth();  // deprecated
            int height  = display.getHeight();  // deprecated
            p = new Point(width, height);
        }

        return p;
    }

    public static int getSDKInt(){
        // Parses the string form of the API level, e.g. "23" gives 23; a value that is not a
        // number throws NumberFormatException to the caller.
        String version = android.os.Build.VERSION.SDK;
        return Integer.parseInt(version);
    }

    public static String getVersionString(Context context){
        // Same value as getAppVersion, but failures return null instead of "", and a missing
        // package is logged as a warning rather than an error.
        try {
            if (context != null) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
            } else {
                throw new Exception("Context is null");
            }
        }catch (PackageManager.NameNotFoundException pex){
            Log.w(LOG_TAG, "Unable to read version string because name not found.");
        }catch(Exception ex){
            Log.e(LOG_TAG, "Unable to read version string: " + ex.getMessage());
        }
        return null;
    }

    public static boolean isOnline(Context context){
        // True only when an active network exists and is fully connected; no active network gives
        // null info and false. A null context throws.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isConnectedOrConnecting(Context context){
	    // Looser than isOnline: also true while a connection is still being set up, so a request
	    // sent right away can still fail.
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
    }

    public static boolean hasDeviceMicrophone(Context context){
        boolean hasMicrophone = false;
        if (context == null){
            return hasMicrophone;
        }

        // Checks the declared hardware feature only, not whether the app holds the recording
        // permission.
        PackageManager pmanager = context.getPackageManager();
        if( pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ){
            // Has microphone
            hasMicrophone = true;
        }

        return hasMicrophone;
    }

    /*
	Returns the maximum memory available to the application in Mb, not the actual hardware memory.
    */
    public static int getMaxAllowedMemory(){
        // maxMemory is the heap ceiling in bytes; integer division by 1024 twice truncates, so
        // 268435456 gives 256 and 200 MB plus a few KB still gives 200.
        long lngMaxMem = Runtime.getRuntime().maxMemory();
        int maxMem = (int)(lngMaxMem/1024L/1024L);
        return maxMem;
    }

    /*
	Returns the memory class of the device in Mb.
    */
    public static int getAllowedMemory(Context context){
        // getMemoryClass is the per-app heap budget in MB that the system suggests for this
        // device; a null context throws.
        ActivityManager mgr = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
        return mgr.getMemoryClass();
    }

    /*
	Returns the currently allocated memory in Mb.
    */
    public static int getAllocatedMemory(){
        Runtime rt = Runtime.getRuntime();
        // totalMemory minus freeMemory is what the heap holds now; totalMemory itself grows toward
        // maxMemory, so this is not a share of the limit.
        long lngAllocMem = rt.totalMemory() - rt.freeMemory();
        int allocMem = (int)(lngAllocMem/1024L/1024L);
        return allocMem;
    }

    /*
	returns the free memory available for use.
    */
    public static int getFreeMemory(){
        Runtime rt = Runtime.getRuntime();
        // Headroom up to the ceiling, not free space in the current heap: max 256 MB, total 64 MB
        // and free 16 MB give 48 MB allocated and 208 MB returned.
        long lngAllocMem = rt.totalMemory() - rt.freeMemory();
        long lngTotal	= rt.maxMemory();
        int freeMem = (int)((lngTotal - lngAllocMem)/1024L/1024L);
        return freeMem;
    }

    public static void logMemory(Context context){
        // The four readings are taken one after another, so allocation in between can make used
        // plus free differ slightly from max.
        int max     = Utils.getMaxAllowedMemory();
        int allowed = Utils.getAllowedMemory(context);
        int used    = Utils.getAllocatedMemory();
        int free    = Utils.getFreeMemory();

        Log.d(LOG_TAG, "Free Mem: " + free + " Mb" + " Allocated Mem: " + used + " Mb Allowed Mem: " + allowed + " Mb Max Mem: " + max + " Mb");
    }

    public static String URLEncode(String input) {
        try {
            // Form encoding: spaces become "+" and reserved characters %XX, e.g. "a b&c" gives
            // "a+b%26c". On any failure, null input included, the input is returned unchanged.
            return URLEncoder.encode(input,"UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to encode " + input + ": " + e.getMessage());
        }
        return input;
    }

    public static String URLDecode(String input){
        try {
            // Reverses URLEncode: "+" becomes a space and %XX sequences are decoded; a malformed
            // sequence such as a lone "%" throws IllegalArgumentException, and the original string
            // is returned.
            return URLDecoder.decode(input, "UTF-8");
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to decode: " + input + ": " + ex.getMessage());
        }
        return input;
    }

    public static void openURL(Context context, String url) {
        // Opens in an external app with empty referer and user agent.
        openURL(context, url, false, "", "");
    }

    public static void openURL(Context context, String url, boolean inApp) {
        // Passes empty strings, not nulls, so the in-app path always receives referer and
        // userAgent extras.
        openURL(context, url, inApp, "", "");
    }

    public static void openURL(Context context, String url, boolean inApp, String referer, String userAgent){
        // A null context or an empty URL returns without any message.
        if (context == null || url == null || url.length() == 0) {
            return;
        }

        try {
            // Decode the url in case it was passed encoded
            url = Utils.URLDecode(url);

            // The in-app path starts WebActivity with the URL under "webLink" and the optional
            // values under "referer" and "userAgent"; a null value leaves that extra out.
            if (inApp){
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("webLink", url);

                if (referer != null){
                    intent.putExtra("referer", referer);
                }

                if (userAgent != null){
                    intent.putExtra("userAgent", userAgent);
                }

                context.startActivity(intent);
            }else {
                // Sending browser intent
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity,
                // such as a service or the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Error opening URL: " + ex.getMessage());
            // Any failure, e.g. no app able to handle the URL, is logged and then shown as a
            // localized error toast.
            Toast.makeText(context, context.getString(R.string.error_opening_url), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean canOpenUri(Context context, String uri){
        // Asks the package manager for activities handling ACTION_VIEW on the URI; an empty list
        // returns false. Both context and uri must be non-null, since neither is checked.
        Uri iuri = Uri.parse(uri);
        if (iuri != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, iuri);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
            if (apps != null && apps.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static void sendFeedback(Context context){
        // A rating of 0 keeps the rating line out of the message.
        sendFeedback(context, 0);
    }

    public static void sendFeedback(Context context, int starsRated){
        try {
            // message/rfc822 limits the chooser to mail apps, which read the recipient, subject
            // and body extras.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@vendor.example"});
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String subject = "Feedback for " +
                    context.getString(packageInfo.applicationInfo.labelRes) + " " + packageInfo.versionName + " on Android";

            // Falls back to the not_specified string when STORE_NAME is null or empty, e.g. before
            // init has run.
            String version = AppDefs.STORE_NAME;
            if (version == null || version.length() == 0){
                version = context.getString(R.string.not_specified);
            }

            // The body opens with blank lines so the user writes above the separator, followed by
            // app, version, store and device details; any failure, an unreadable label included,
            // shows an error toast instead.
            String message =
                    "\n\n" +
                    "\n---------------" +
                    "\nApplication: " + context.getString(packageInfo.applicationInfo.labelRes) +
                    "\nApplication Version: " + packageInfo.versionName + " (" + packageInfo.versionCode + ")" +
                    "\nApplication Store: " + version +
                    "\nDevice Firmware: " + Build.VERSION.RELEASE +
                    "\nDevice Model: " + Build.MODEL;

            // Only positive ratings are added, e.g. 4 gives "Rating: 4 Stars".
            if (starsRated > 0){
                message += "\nRating: " + starsRated + " Stars";
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(intent, "Send Feedback"));

        }catch(Exception ex){
            Toast.makeText(context, context.getString(R.string.error_sending_feedback), Toast.LENGTH_LONG).show();
            Log.e(LOG_TAG, "Error sending feedback: " + ex.getMessage());
        }
    }

    public static boolean canMakePhoneCalls(Context context){
        // PHONE_TYPE_NONE means no telephony radio; any other type counts as able to call. This
        // checks the radio type only, not SIM or service state.
        boolean canMake = false;
        TelephonyManager telManager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null && telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
            canMake = true;
        }
        return canMake;
    }

    /*
        Checks if a package is installed
     */
    public static boolean isInstalled(Context context, String packageName){
        // getPackageInfo throws NameNotFoundException for a package that is absent or not visible
        // to this app, and every exception returns false.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.versionCode >= 0){
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static int getInstalledVersion(Context context, String packageName){
        try {
            // -1 marks a package that could not be found and sits below any non-negative version
            // code.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception ex) {
        }
        return -1;
    }

    public static boolean isInstalledAtLeastVersion(Context context, String packageName, int minVersion){
        // A missing package reports -1, so with minVersion 10 an install at 12 passes, one at 9
        // fails and no install fails; a minVersion of -1 or less passes even when nothing is
        // installed.
        int version = getInstalledVersion(context, packageName);
        if (version >= minVersion){
            return true;
        }
        return false;
    }

    public static String getWhiteNoiseFullAppUrl(){
        // Each store link ends with the lowercased store name as its query; AppDefs.STORE_NAME
        // must be non-null, normally set by init, or this throws.
        return "http://app.vendor.example/whitenoise/?" + AppDefs.STORE_NAME.toLowerCase();
    }

    public static String getWhiteNoiseProAppUrl(){
        return "http://app.vendor.example/whitenoisepro/?" + AppDefs.STORE_NAME.toLowerCase();
    }

    public static String getWhiteNoiseFreeAppUrl(){
        return "http://app.vendor.example/whitenoiselite/?" + AppDefs.STORE_NAME.toLowerCase();
    }

    public static String getMarketAppUrl(){
        return "http://app.vendor.example/whitenoisemarket/?" + AppDefs.STORE_NAME.toLowerCase();
    }

    private static Uri getMarketUriFromUrl(String url){
        String marketUri = getMarketUri();
        Uri uri = Uri.parse(marketUri);
        // An empty URL opens the market's root URI.
        if (url == null || url.length() == 0){
            return uri;
        }

        // Parse the url, we have a /sound/<sound name> style here we just want the sound name.
        String[] parts = url.split("/");
        // A URL made only of slashes, e.g. "/", splits into an empty array because split drops
        // trailing empty strings, and falls back to the root URI.
        if (parts == null || parts.length == 0){
            return uri;
        }

        // Worked example: "/sound/Ocean Waves?id=42" leaves "Ocean Waves?id=42" as the last part;
        // "id=" is found at index 12, so newId is "42"; splitting on "?" keeps "Ocean Waves",
        // dashes make "Ocean-Waves", and the result is the market URI plus
        // "sound/Ocean-Waves?id=42".
        String last = parts[parts.length-1];
        // remove query style
        String newId = "";
        int idIndex = last.lastIndexOf("id=");
        // The check is > 0, so "id=" at the very start of the last part is ignored; without an id
        // the URI still ends in "?id=" with an empty value.
        if (idIndex > 0){
            idIndex += 3;
            newId = last.substring(idIndex, last.length());
        }

        String[] idParts = last.split("\\?");
        if ((idParts != null) && (idParts.length > 0)){
            last = idParts[0];
        }else{
            last = "";
        }

        // replace spaces with dashes
        last = last.replace(" ", "-");

        // rebuild the market url so it opens the soundscape
        uri = Uri.parse(getMarketUri() + "sound/" + last + "?id=" + newId);
        return uri;
    }

    public static Intent getMarketIntent(Context context){
        // Explicit intent naming the market's main activity directly, with this app's package name
        // passed as "calling_package". Starting it while the market is absent throws
        // ActivityNotFoundException, which the openMarket helpers catch.
        Intent intent = new Intent();
        intent.setClassName("com.zenvira.whitenoise.market", "com.zenvira.whitenoise.market.MainActivity");
        intent.putExtra("calling_package", context.getPackageName());
        return intent;
    }

    public static void openMarketStore(Context context){
        // Always goes through openURL and the store URL, whether or not the market app is
        // installed.
        if (context != null){
            Utils.openURL(context, Utils.getMarketAppUrl());
        }
    }

    public static void openMarketLogin(Context context, boolean showPermission){
        String uri;
        Intent intent;

        try {
            // Nothing happens when the market app is absent; only a failure to start it falls back
            // to the store page in the browser. The data URI is the market URI plus "login", and
            // showPermission travels as a boolean extra.
            if (isMarketInstalled(context)) {
                uri = Utils.getMarketUri() + "login";
                intent = Utils.getMarketIntent(context);
                intent.setData(Uri.parse(uri));
                intent.putExtra("showPermission", showPermission);
                context.startActivity(intent);
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to open market app: " + ex.getMessage());
            // Fallback to opening app store url in normal browser
            openURL(context, Utils.getMarketUrl());
        }
    }

    public static void openMarketShare(Context context, String itemId){
        String uri;
        Intent intent;

        try {
            if (isMarketInstalled(context)) {
                // itemId is appended without encoding, after the "share/" path.
                uri = Utils.getMarketUri() + "share/" + itemId;
                intent = Utils.getMarketIntent(context);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to open market app: " + ex.getMessage());
            // Fallback to opening app store url in normal browser
            openURL(context, Utils.getMarketUrl());
        }
    }

    public static void openMarketDownload(Context context, String itemId){
        String uri;
        Intent intent;

        try {
            if (isMarketInstalled(context)) {
                // Same pattern as openMarketShare with a "download/" path; an absent market again
                // does nothing.
                uri = Utils.getMarketUri() + "download/" + itemId;
                intent = Utils.getMarketIntent(context);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to open market app: " + ex.getMessage());
            // Fallback to opening app store url in normal browser
            openURL(context, Utils.getMarketUrl());
        }
    }

    public static void openMarketPermission(Context context){
        String uri;
        Intent intent;

        try {
            if (isMarketInstalled(context)) {
                // Same pattern with a "permission" path and no extras.
                uri = Utils.getMarketUri() + "permission";
                intent = Utils.getMarketIntent(context);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to open market app: " + ex.getMessage());
            // Fallback to opening app store url in normal browser
            openURL(context, Utils.getMarketUrl());
        }
    }

    public static void openMarket(Context context, String url){
        try {
            // Unlike the other open helpers this falls back when the market is missing: the given
            // URL, or the store page when none is given, opens in the browser. With the market
            // installed, a URL is rewritten by getMarketUriFromUrl into a sound URI; with none the
            // intent has no data and the market opens on its main screen.
            if (Utils.isMarketInstalled(context)) {
                Intent intent = Utils.getMarketIntent(context);

                if (url != null && url.length() > 0) {
                    intent.setData(getMarketUriFromUrl(url));
                }

                context.startActivity(intent);
            }else{
                // Fallback to opening app store url in normal browser
                String originalUrl = getMarketUrl();
                if (url != null && url.length() > 0){
                    originalUrl = url;
                }

                Utils.openURL(context, originalUrl);
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to open market app: " + ex.getMessage());
            // Fallback to opening app store url in normal browser
            openURL(context, Utils.getMarketUrl());
        }
    }

    public static boolean isMarketInstalled(Context context){
        // Same package string that getMarketPackageName returns, written out separately.
        return Utils.isInstalled(context, "com.zenvira.whitenoise.market");
    }

    public static boolean isWhiteNoiseProInstalled(Context context){
        return Utils.isInstalled(context, "com.zenvira.whitenoise.pro");
    }

    public static boolean isWhiteNoiseFreeInstalled(Context context){
        return Utils.isInstalled(context, "com.zenvira.whitenoise.lite");
    }

    public static boolean isWhiteNoiseFullInstalled(Context context){
        return Utils.isInstalled(context, "com.zenvira.whitenoise.full");
    }

    public static boolean isWhiteNoiseBabyInstalled(Context context){
        return Utils.isInstalled(context, "com.zenvira.whitenoise.baby");
    }

    public static void addParam(String param, StringBuilder builder){
        // Comma-separated by default: adding "a" and then "b" to an empty builder gives "a,b".
        addParam(param, ",", builder);
    }

    public static void addParam(String param, String seperator, StringBuilder builder){
        // A null or empty param adds nothing, not even a separator, so blank values never produce
        // ",,".
        if (builder == null || param == null || param.length() == 0){
            return;
        }

        if (seperator == null || seperator.length() == 0){
            seperator = ",";
        }

        // The separator goes before every item except into an empty builder, so the first item
        // needs no special case; text already in the builder counts as an earlier item.
        if (builder.length() > 0){
            builder.append(seperator);
        }

        builder.append(param);
    }

    public static String getTitleCase(String input){
        // Upper-cases the first character after each space character and leaves the rest as given:
        // "hello  wORLD" gives "Hello  WORLD". Only Character.isSpaceChar splits words, so tabs
        // and hyphens do not, and a null input throws.
        StringBuilder titleCase     = new StringBuilder();
        boolean nextTitleCase       = true;
        char[] inputArray           = input.toCharArray();

        for (char c : inputArray){
            if (Character.isSpaceChar(c)){
                nextTitleCase = true;
            }else if (nextTitleCase){
                // Capitalize Character
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    public static String getFormattedTimeDescription(Context context, long totalMinutes, boolean abbreviated){
        if (context == null){
            return "";
        }

        // hours and days are fractional, while minutes is only the remainder past whole hours:
        // 1510 minutes gives hours about 25.17, days about 1.05 and minutes 10.
        float hours     = totalMinutes / 60.0f;
        float days      = hours / 24.0f;
        long minutes    = totalMinutes % 60;

        if (abbreviated){
            // <number><short time handle>
            String timeString = "";
            // The abbreviated form shows only the largest unit: 1510 minutes passes about 1.05
            // days to days_format, 90 minutes passes 1.5 hours to hours_abbr_format, and 45
            // minutes passes 45 to minutes_abbr_format.
            if (days >= 1){
                String format   = context.getString(R.string.days_format);
                timeString = String.format(format, days);
            }else if (hours >= 1){
                String format   = context.getString(R.string.hours_abbr_format);
                timeString = String.format(format, hours);
            }else{
                String format;
                // With hours below 1, minutes equals totalMinutes, and exactly 1 picks the
                // singular format.
                if (minutes == 1){
                    format = context.getString(R.string.minute_abbr_format);
                }else {
                    format = context.getString(R.string.minutes_abbr_format);
                }
                timeString = String.format(format, minutes);
            }

            return timeString;
        }else{
            // --1 day 14 hours 10 minutes
            int wholeDays       = (int) days;
            // Hours left over after the whole days
            int wholeHours      = (int) hours % 24;
            int wholeMinutes    = (int) minutes;

            // Traced for 1510 minutes: wholeDays 1, wholeHours 25 % 24 = 1 because the cast binds
            // before %, wholeMinutes 10, so the parts read "1 <day> 1 <hour> 10 <minutes>" with
            // words from the string resources. Zero parts are skipped, so 60 minutes gives only "1
            // <hour>".
            StringBuilder timeStringBuilder     = new StringBuilder();
            String timeString                   = "";
            String format;

            if (wholeDays >= 1){
                timeString = "";
                if (wholeDays == 1){
                    timeString = context.getString(R.string.day);
                }else{
                    timeString = context.getString(R.string.days);
                }
                // Count and unit word are joined with one space; the singular word is used only
                // for a count of exactly 1.
                format = "%1$d %2$s";
                timeString  = String.format(format, wholeDays, timeString);
                timeStringBuilder.append(timeString);
            }

            if (wholeHours >= 1){
                timeString = "";
                if (wholeHours == 1){
                    timeString = context.getString(R.string.hour);
                }else{
                    timeString = context.getString(R.string.hours);
                }

                format = "%1$d %2$s";
                timeString  = String.format(format, wholeHours, timeString);

                if (timeStringBuilder.length() > 0){
                    timeStringBuilder.append(" ");
                }
                timeStringBuilder.append(timeString);
            }

            // Zero minutes are left out, so a total of 0 returns an empty string.
            if (minutes >= 1){
                timeString = "";
                if (wholeMinutes == 1){
                    timeString = context.getString(R.string.minute);
                }else{
                    timeString = context.getString(R.string.minutes);
                }

                format = "%1$d %2$s";
                timeString  = String.format(format, wholeMinutes, timeString);

                if (timeStringBuilder.length() > 0){
                    timeStringBuilder.append(" ");
                }
                timeStringBuilder.append(timeString);
            }

            return timeStringBuilder.toString();
        }
    }

    public static String getDeviceId(Context context) {
        try {
            // Tries the secure ANDROID_ID first, then the hardware serial, and only then a fresh
            // random UUID; that last value is not stored, so a device reaching it gets a different
            // id on each call.
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidID != null && androidID.length() > 0){
                return androidID;
            }

            if (android.os.Build.SERIAL != null && android.os.Build.SERIAL.length() > 0){
                return android.os.Build.SERIAL;
            }
        }catch (Exception ex){
            Log.e(LOG_TAG, "Error fetching device id: " + ex.getMessage());
        }

        // Unable to get uuid give them a random uuid
        return genUUID();
    }

    public static String getDeviceInformationAsString(){
        // Manufacturer, model and product joined by single spaces.
        String info =
                android.os.Build.MANUFACTURER + " " +
                android.os.Build.MODEL + " " +
                android.os.Build.PRODUCT;
        return info;
    }

    public static boolean isProVersion(Context context){
        // The edition is decided from this app's own package name, ignoring case; a null context
        // throws inside the try and gives false.
        try {
            String packageName = context.getPackageName();
            return (packageName.equalsIgnoreCase("com.zenvira.whitenoise.pro"));
        }catch(Exception ex){
            Log.e(LOG_TAG, "Error reading application info: " + ex.getMessage());
        }
        return false;
    }

    public static boolean isAnyFreeVersion(Context context){
        // True for either free package name or for the package isBabyVersion checks.
        return (isFreeVersion(context) || isBabyVersion(context));
    }

    public static boolean isBabyVersion(Context context){
        try {
            String packageName = context.getPackageName();
            return (packageName.equalsIgnoreCase("com.zenvira.whitenoise.baby"));
        }catch(Exception ex){
            Log.e(LOG_TAG, "Error reading application info: " + ex.getMessage());
        }

        return false;
    }

    public static boolean isFreeVersion(Context context){
        try {
            String packageName = context.getPackageName();
            // Two package names count as the free edition.
            return (packageName.equalsIgnoreCase("com.zenvira.whitenoise.lite") ||
                    packageName.equalsIgnoreCase("com.zenvira.whitenoise.free"));
        }catch(Exception ex){
            Log.e(LOG_TAG, "Error reading application info: " + ex.getMessage());
        }
        return false;
    }

    public static boolean isFullVersion(Context context){
        try {
            String packageName = context.getPackageName();
            return (packageName.equalsIgnoreCase("com.zenvira.whitenoise.full"));
        }catch(Exception ex){
            Log.e(LOG_TAG, "Error reading application info: " + ex.getMessage());
        }

        return false;
    }

    /********************************************************************
     * Alert View Function
     *******************************************************************/

    public static void showGenericError(Context context, String title, String message){
        // Null title or message become "" before the context check, so the log line shows empty
        // values rather than "null".
        if (title == null){
            title = "";
        }

        if (message == null){
            message = "";
        }

        if (context == null){
            Log.e(LOG_TAG, "Failed to display alert for error with Title: " + title + " Message: " + message);
            return;
        }

        // The OK button has a null listener, so tapping it only dismisses the dialog; the context
        // must be one that can show a dialog, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showGenericError(Context context, String message){
        // Reads the title from resources before delegating, so unlike the three-argument form a
        // null context throws here.
        showGenericError(context, context.getString(R.string.error), message);
    }

    public static void showShortToast(Context context, String message){
        // Only a null context is screened; the message goes to Toast as given.
        if (context == null){
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message){
        if (context == null){
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /*********************************************************************
     * Other shared functions
     ********************************************************************/

    public static String getStringByName(Context context, String resourceName){
        // Missing names give "".
        return getStringByName(context, resourceName, "");
    }

    public static String getStringByName(Context context, String resourceName, String defaultValue){
        // Looks the string up by resource name at run time, e.g. "error" finds R.string.error;
        // getIdentifier returns 0 for an unknown name, which yields defaultValue. Found values
        // follow the current locale.
        if (context == null){
            return defaultValue;
        }

        // If the value is available, just simply return the value
        Resources res = context.getResources();
        int resId = res.getIdentifier(resourceName, "string", context.getPackageName());
        String translatedValue = "";
        if (resId != 0){
            translatedValue = res.getString(resId);
            return translatedValue;
        }

        // Value isn't available, return the default value
        return defaultValue;
    }

    /********************************************************************
     * Debugging Utils
     ********************************************************************/
    private static void dumpDirectoryRecursive(String directory, int depth, StringBuilder dumpBuilder){
        // Each entry is indented one tab per level and printed on its own line, with its children
        // one level deeper: a root "data" holding "a.txt" gives "data", newline, tab, "a.txt",
        // newline. list() returns null for plain files, which ends the recursion.
        for (int i = 0; i < depth; i++){
            dumpBuilder.append("\t");
        }

        File dir = new File(directory);
        if (dir != null){
            String dirName = dir.getName();
            // An empty name, e.g. for the root "/", prints no line, though the indentation tabs
            // are still written.
            if (dirName != null && dirName.length() > 0){
                dumpBuilder.append(dirName + "\n");
            }

            String[] files = dir.list();
            if (files != null && files.length > 0){
                // Check for sub files and directories
                int fileCount = files.length;
                for (int i = 0; i < fileCount; i++){
                    // Child paths are joined with "/" rather than File.separator; on Android the
                    // two are the same.
                    String sub = String.format("%s/%s", directory, files[i]);
                    dumpDirectoryRecursive(sub, depth+1, dumpBuilder);
                }
            }
        }
    }

    public static String dumpDirectory(String directory){
        StringBuilder dumpBuilder = new StringBuilder();
        dumpDirectoryRecursive(directory, 0, dumpBuilder);
        return dumpBuilder.toString();
    }

    public static String dumpDataDirectory(Context context){
        // If the getDataDir directory is missing, or getDataDir returned "", the internal files
        // directory is listed instead; a null context then throws.
        String dataDir = getDataDir(context);
        boolean exists = fileExists(dataDir);

        if (!exists){
            dataDir = context.getFilesDir().getAbsolutePath();
        }

        return dumpDirectory(dataDir);
    }

    public static void logDataDirectory(Context context){
        String dumpString = dumpDataDirectory(context);
        Log.d(LOG_TAG, dumpString);
    }

    /********************************************************************
     * URI Functions
     ********************************************************************/
    public static void grantUriPermissionToInstalledApps(Context context, Uri uri, int flags){
        // Grants the flags on uri to every installed application package, one grantUriPermission
        // call each, rather than to a single receiver.
        if (context == null || uri == null){
            return;
        }

        PackageManager manager = context.getPackageManager();
        List<ApplicationInfo> apps = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for ( ApplicationInfo packageInfo : apps ) {
            context.grantUriPermission(packageInfo.packageName, uri, flags);
        }
    }

    /********************************************************************
     * Activity Helper Functions
     ********************************************************************/
    public static void restartActivity(Activity activity, Intent intent){
        // Get activity context
        if (activity == null){
            return;
        }

        // The application context starts the new instance because the activity is finished before
        // startActivity runs.
        Context context = activity.getApplicationContext();

        if (intent == null){
            // Get the original activity intent
            intent      = activity.getIntent();
        }else{
            // Make copy to avoid adding flags to the caller's intent
            intent      = new Intent(intent);
        }

        // Add flag to make sure activity doesn't animate during restart
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The old instance finishes before the new one starts; with a null intent the activity's
        // own launching intent is reused and receives the no-animation flag itself.
        activity.finish();

        // Prevent old activity from animating
        activity.overridePendingTransition(0, 0);
        context.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static final String getContentFilename(Context context, String uri){
        // Parses the string and delegates; a null context or string gives null.
        if (context != null && uri != null){
            return getContentFilename(context, Uri.parse(uri));
        }

        return null;
    }

    public static String getContentFilename(Context context, Uri uri){
        if (context == null || uri == null){
            return null;
        }

        String name = null;
        try {
            // Checks read access for this app or the process that called it, and returns null when
            // denied instead of letting the query throw.
            int permission = context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (permission == PackageManager.PERMISSION_DENIED){
                Log.e(LOG_TAG, "Failed to retrieve content name for uri: " + uri);
                return null;
            }

            String[] proj = new String[1];
            proj[0] = MediaStore.MediaColumns.DISPLAY_NAME;
            ContentResolver contentResolver = context.getContentResolver();
            // Only DISPLAY_NAME is requested; a null cursor or no rows gives null, and with
            // several rows only the first is read.
            Cursor cursor = contentResolver.query(uri, proj, null, null, null);
            if (cursor == null) {
                Log.d(LOG_TAG, "Failed to retrieve display name for data: " + uri);
                return null;
            }

            if (cursor.getCount() <= 0) {
                cursor.close();
                Log.d(LOG_TAG, "No results for display name for data: " + uri);
                return null;
            }

            cursor.moveToFirst();

            int columnIndex = -1;
            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            // getColumnIndex returns -1 when the provider omits the column, and name then stays
            // null.
            if (columnIndex >= 0){
                name = cursor.getString(columnIndex);
            }

            cursor.close();
            return name;

        }catch (Exception ex){
            Log.e(LOG_TAG, "Failed to get content file name from content uri: " + ex.getMessage());
        }

        return name;
    }

    public static Drawable mutableCopy(Drawable drawable){
        if (drawable == null){
            return drawable;
        }

        try {
            // Mutate a new copy so changes don't affect other users of the same drawable resource.
            Drawable.ConstantState newDrawableState = drawable.getConstantState();
            if (newDrawableState == null){
                // We can skip this when the drawable doesn't have a state object to mutate
                return drawable;
            }

            // newDrawable builds a separate instance from the shared state, and mutate gives that
            // instance its own state, so tint or alpha changes stay on the returned copy.
            return newDrawableState.newDrawable().mutate();
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to create mutable copy of drawable: " + ex.getMessage());
        }

        return drawable;
    }

    public static int getLayoutOrientation(Context context){
        // ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE from the current configuration, or
        // ORIENTATION_UNDEFINED for a null context.
        if (context == null){
            return Configuration.ORIENTATION_UNDEFINED;
        }

        Configuration config = context.getResources().getConfiguration();
        return config.orientation;
    }

    /********************************************************************
     * Internationalization
     ********************************************************************/

    public static String getCurrentLanguageId(){
        // Language code of the default locale without region, e.g. "en", lowercased with the
        // default locale's rules.
        String languageId = Locale.getDefault().getLanguage();
        if (languageId == null){
            languageId = "";
        }
        languageId = languageId.toLowerCase();
        return languageId;
    }

    /********************************************************************
     * Notification Functions
     ********************************************************************/
    public static void showAppNotificationSettings(Context context){
        // Only an Activity context is accepted; any other context returns without opening
        // anything.
        if (context == null ||
            !(context instanceof Activity)){
            return;
        }

        try {
            Activity act = (Activity)context;

            // From LOLLIPOP the app's notification settings open, with the package given under
            // both "app_package" and the provider's APP_PACKAGE key plus the uid, so either form
            // of that screen finds the app; earlier releases open the general app details page via
            // a "package:<name>" URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", act.getPackageName());
                intent.putExtra("app_uid", act.getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", act.getPackageName());
                act.startActivity(intent);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse(String.format("package:%s", act.getPackageName())));
                act.startActivity(intent);
            }
        }catch(Exception ex){
            Log.e(LOG_TAG, "Failed to open app notification settings: " + ex.getMessage());
            Toast.makeText(context, context.getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    /********************************************************************
    * App Intent Functions
    ********************************************************************/
    public static Intent getAppIntent(Context context){
        // A null context returns an empty Intent that names no activity.
        if (context == null){
            return new Intent();
        }

        String packageName = context.getPackageName();
        // The launcher intent declared for this package is preferred; the resource fallback runs
        // only when none is declared.
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (appIntent == null){
            // Fall back to building the intent from the package and activity names in the resources
            String packageIdentifier    = "main_package";
            Resources resources         = context.getResources();
            // main_package and main_activity are optional string resources; missing ones default
            // to this app's package name and "MainActivity".
            int resId = resources.getIdentifier(packageIdentifier, "string", context.getPackageName());
            String mainPackage;
            if (resId != 0){
                mainPackage = resources.getString(resId);
            } else {
                mainPackage = context.getPackageName();
            }

            // Assume main activity
            String mainActivity;
            String activityIdentifier = "main_activity";
            resId = resources.getIdentifier(activityIdentifier, "string", context.getPackageName());
            if (resId != 0){
                mainActivity = resources.getString(resId);
            } else {
                mainActivity = "MainActivity";
            }

            // Create root fully qualified string of the main activity
            String rootMainActivityName = mainPackage + "." + mainActivity;
            // The class name is the package plus the activity name, e.g.
            // "com.zenvira.whitenoise.pro" + "MainActivity" gives
            // "com.zenvira.whitenoise.pro.MainActivity".
            ComponentName mainActivityName = new ComponentName(mainPackage, rootMainActivityName);

            // Create a basic intent
            appIntent = new Intent();
            appIntent.setComponent(mainActivityName);
        }

        // NEW_TASK allows starting from outside an Activity, REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one, and SINGLE_TOP reuses it when it is
        // already on top.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return appIntent;
    }

    public static PendingIntent getAppPendingIntent(Context context){
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent,
        // its extras replaced by those of the latest intent.
        return PendingIntent.getActivity(context, 0, getAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /********************************************************************
     * URI Helpers
     ********************************************************************/
    public static String[] parseCommand(Uri uri){
        String[] command    = { "", ""};
        String domain       = uri.getHost();
        String scheme       = uri.getScheme();

        // Parse the various uri combos

        List<String> segs = uri.getPathSegments();
        // contains rather than equals, so https and any scheme containing "http" take the
        // path-segment form.
        boolean httpDomain = (scheme.contains("http"));
        if (domain != null &&
                domain.length() > 0 &&
                !httpDomain){

            // Parse newer version of the scheme
            command[0] = domain;

            if (segs.size() > 0){
                String sound = segs.get(0);
                command[1] = sound;
            }
        }else{
            // Parse older version of the scheme
            if (segs.size() > 0){
                String sound = segs.get(0);
                command[0] = sound;
            }

            if (segs.size() > 1){
                String param = segs.get(1);
                command[1] = param;
            }
        }

        return command;
    }

    /********************************************************************
     * Market / Licensing / Downloading / Installation related
     ********************************************************************/

    public static String getMarketPackageName(){
        // Same package string that isMarketInstalled checks.
        return "com.zenvira.whitenoise.market";
    }

    public static String getMarketShortUri(){
        return "whitenoisemarket:///";
    }

    /**
     * Base URI that the open helpers extend with "login", "share/", "download/", "permission" or
     * "sound/"; getMarketShortUri is a shorter scheme form, and getMarketUrl is the web store page
     * used as the browser fallback.
     */
    public static String getMarketUri(){
        return "com.zenvira.whitenoisemarket:///";
    }

    public static String getMarketUrl(){
        return "https://store.vendor.example/";
    }

    /********************************************************************
     * Memory helpers
     ********************************************************************/

    public static String getStringForTrimMemoryLevel(int level){
        String levelString = "";
        // Maps the seven ComponentCallbacks2 trim levels to labels for logs; any value not listed
        // gives "UNKNOWN".
        switch(level){
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                levelString = "RUNNING MODERATE";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                levelString = "RUNNING LOW";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                levelString = "RUNNING CRITICAL";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                levelString = "UI HIDDEN";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                levelString = "BACKGROUND";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                levelString = "MODERATE";
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                levelString = "COMPLETE";
                break;
            default:
                levelString = "UNKNOWN";
                break;
        }
        return levelString;
    }
}
