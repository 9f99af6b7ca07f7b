/*
 * Wakes the screen and keeps it on, and also disables the keyguard when the app holds
 * DISABLE_KEYGUARD. Both locks are stored in static fields shared by all callers, so releaseLocks
 * can undo them later. Each step is wrapped on its own, so a failure in one is logged and does not
 * stop the other.
 */
package com.zenvira.library.helpers;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.zenvira.library.Log;
import com.zenvira.library.PermissionCompatUtils;

public class WakeLockHelper {

    public static final String TAG = "WakeLockHelper";

    public static void acquireLocks(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // A full wake lock keeps the screen and keyboard bright. ACQUIRE_CAUSES_WAKEUP turns
            // the screen on when the lock is acquired, and ON_AFTER_RELEASE keeps it on briefly
            // after release. acquire() has no timeout, so the lock is held until releaseLocks
            // runs.
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
            mWakeLock.acquire();

        } catch (Exception e) {
            mWakeLock = null;
            Log.e(TAG, "Unable to acquire wake lock: " + e.getMessage());
        }

        try {
            KeyguardManager keyguardManager;
            // Without the permission the keyguard is not touched and mKeyLock keeps whatever value
            // it had.
            if (PermissionCompatUtils.hasPermission(context, Manifest.permission.DISABLE_KEYGUARD)) {
                keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                mKeyLock = keyguardManager.newKeyguardLock(TAG);
                mKeyLock.disableKeyguard();
            }
        } catch (Exception e) {
            mKeyLock = null;
            Log.w(TAG, "Unable to disable keyguard: " + e.getMessage());
        }
    }

    public static void releaseLocks(Context context) {
        try {
            // Releasing a wake lock that is not held throws, so this checks isHeld first; the
            // finally block drops the reference either way.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to release wake lock: " + e.getMessage());
        } finally {
            mWakeLock = null;
        }

        try {
            // The permission is checked again, so the keyguard is only re-enabled when the call is
            // allowed and a lock was taken.
            if (PermissionCompatUtils.hasPermission(context, Manifest.permission.DISABLE_KEYGUARD) && mKeyLock != null) {
                mKeyLock.reenableKeyguard();
            }
        } catch (Exception e) {
            Log.w(TAG, "Unable to re-enable keyguard: " + e.getMessage());
        } finally {
            mKeyLock = null;
        }
    }

    private static PowerManager.WakeLock mWakeLock;
    private static KeyguardManager.KeyguardLock mKeyLock;
}
