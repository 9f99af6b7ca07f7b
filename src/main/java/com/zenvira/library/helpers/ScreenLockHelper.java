/*
 * Tracks whether the screen is on, whether the user is present and whether a daydream is running,
 * using system broadcasts and activity lifecycle hooks. The flags change only when onReceive gets
 * a matching action or when onStart or onUserLeaveHint is called. They start out assuming the
 * screen is on and the user is present. isScreenOn and isScreenLocked combine these cached flags
 * with live PowerManager and KeyguardManager queries.
 */
package com.zenvira.library.helpers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.zenvira.library.Log;

/**
 * Helps to detect if the screen is locked or turned off.
 */
public class ScreenLockHelper extends BroadcastReceiver {
    public static final String TAG = "ScreenLockHelper";

    // Singleton
    private static ScreenLockHelper mHelper;
    /**
     * Created lazily; synchronized so that two threads calling at the same time get one shared
     * instance.
     */
    public static synchronized ScreenLockHelper sharedInstance() {
        if (mHelper == null) {
            mHelper = new ScreenLockHelper();
        }
        return mHelper;
    }

    // INSTANCE
    private boolean isScreenOn = true;
    private boolean userPresent = true;
    private boolean isDaydream = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // An intent without an action cannot match any case, so it is ignored.
        if (action == null)
            return;

        // Each recognised action sets one flag and returns; any other action leaves all flags
        // unchanged.
        if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
            Log.d(TAG, "User is present");
            userPresent = true;
            return;
        }

        if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "Screen was shut off.");
            isScreenOn = false;
            return;
        }

        if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
            Log.d(TAG, "Screen was turned on.");
            isScreenOn = true;
            return;
        }

        if (action.equalsIgnoreCase(Intent.ACTION_DREAMING_STARTED)) {
            Log.d(TAG, "Daydream started.");
            isDaydream = true;
            return;
        }

        if (action.equalsIgnoreCase(Intent.ACTION_DREAMING_STOPPED)) {
            Log.d(TAG, "Daydream stopped.");
            isDaydream = false;
            return;
        }
    }

    /**
     * Only sets presence to true; screen and daydream flags are left to the broadcasts.
     */
    public void onStart(Context context) {
        // After onStart we are in this state if we got this far.
        Log.d(TAG, "onStart (user present)");
        userPresent = true;
    }

    /**
     * Clears presence; onStart or a user-present broadcast sets it back.
     */
    public void onUserLeaveHint(Context context) {

        Log.d(TAG, "onUserLeaveHint");
        userPresent = false;
    }

    public boolean isUserPresent() { return userPresent; }

    /**
     * Reports on only when the system and the last broadcast both agree; a null context gives
     * false.
     */
    public boolean isScreenOn(Context context) {
        if (context == null)
            return false;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is used from API 20 on, and the older isScreenOn call below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive() && isScreenOn;
        } else {
            return powerManager.isScreenOn() && isScreenOn;
        }
    }

    public boolean isScreenLocked(Context context) {

        if (context == null)
            return false;

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // Check the lock state in multiple ways
        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        // Below API 22, an off screen counts as locked; from API 22 on, the keyguard's own
        // isDeviceLocked replaces this guess.
        boolean isDeviceLocked = !isScreenOn(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            isDeviceLocked = keyguardManager.isDeviceLocked();
        }

        // Either signal is enough; for example, restricted input mode being true gives locked even
        // if isDeviceLocked is false.
        return isLocked || isDeviceLocked;
    }

    public boolean isDayDreaming() {
        return isDaydream;
    }
}
