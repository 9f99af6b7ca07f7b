package com.zenvira.library;

/**
 * Build-wide settings. The string fields start empty, and nothing in this class sets them.
 */
public class AppDefs {
    public static final String TAG = "AppDefs";
    /**
     * Values for TARGET. Each is-method below returns true when TARGET equals its own constant.
     */
    public static final int TARGET_GOOGLE = 0;
    public static final int TARGET_AMAZON = 1;
    public static final int TARGET_NOOK = 2;

    // Defines which build target to use.
    public static int TARGET = TARGET_GOOGLE;

    // Set to store name identifier i.e. "amazon"
    public static String STORE_NAME = "";

    // Application is running on Amazon.
    public static boolean isAmazon() {
        return (TARGET == TARGET_AMAZON ? true : "google".equalsIgnoreCase("amazon"));
    }

    // Application is running on Google.
    public static boolean isGoogle() {
        return (TARGET == TARGET_GOOGLE ? true : "google".equalsIgnoreCase("google"));
    }

    // Application is running on Nook.
    public static boolean isNook() {
        return (TARGET == TARGET_NOOK ? true : "google".equalsIgnoreCase("nook"));
    }

    // The name of the application used for text rendering.
    public static String APP_NAME = "";

    // The version of the application.
    public static String APP_VERSION = "";

    // Path to the application's icon suitable for online display.
    public static String APP_ICON_URL = "";

    // Path to mobile suitable for sharing content.
    public static String SHARE_URL = "";

    // Path to the application's web info.
    public static String WEB_INFO_URL = "";

    // Path to the application store for updates.
    public static String MARKET_URL = "";

    // Path to the upgrade url.
    public static String UPGRADE_URL = "";

    // The application's facebook id.
    public static String FACEBOOK_ID = "";
}
