/*
 * Checks and requests Android runtime permissions from an Activity or a framework
 * android.app.Fragment, with an optional AlertDialog explaining why. Resource-id overloads resolve
 * their strings, mapping 0 to an empty string, then hand off to the String overloads, which test
 * the grant and issue the request. The write-storage helpers pin the permission to
 * WRITE_EXTERNAL_STORAGE and the code to STORAGE_REQUEST. The outcome is delivered afterwards to
 * the host's permission-result callback with the request code passed in. requestPermission answers
 * true only for a permission already held, whereas requestPermissionWithAlert answers true only
 * when it displayed its dialog.
 */
package com.zenvira.library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static final String TAG = "PermissionUtils";

    /**
     * Codes that come back with the permission result so callers can match it to the request;
     * STORAGE_REQUEST is the code the write helpers use.
     */
    public static final int GENERIC_REQUEST = 1;
    public static final int STORAGE_REQUEST = 5;

    /**
     * A null context or permission yields false; otherwise the answer is whether the app currently
     * holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }

        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows a dialog titled R.string.permission_required that cannot be cancelled; OK asks through
     * the framework fragment, so the fragment receives the result, while Cancel just dismisses.
     * Returns true after showing the dialog, and false for bad arguments or an already granted
     * permission.
     */
    public static boolean requestPermissionWithAlert(final Fragment fromFragment, final String permission, final int requestCode, String message) {
        if (fromFragment == null) {
            return false;
        }

        if (permission == null || permission.length() <= 0) {
            return false;
        }

        // A fragment that is not attached has no activity, and without one neither the grant check
        // nor the dialog can run, so it returns false.
        final Activity activity = fromFragment.getActivity();
        if (activity == null) {
            return false;
        }

        if (hasPermission(activity, permission)) {
            return false;
        }

        // An empty or null message skips the dialog: resource ids 0, 0 become empty strings, the
        // request is made immediately, and the result is false because the grant is missing.
        if (message == null || message.length() <= 0) {
            return requestPermission(fromFragment, permission, requestCode, 0, 0);
        }

        final AlertDialog.Builder prompt = new AlertDialog.Builder(activity);
        prompt.setTitle(activity.getString(R.string.permission_required));
        prompt.setMessage(message);
        prompt.setNegativeButton(R.string.cancel, null);
        prompt.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fromFragment.requestPermissions(new String[]{permission}, requestCode);
            }
        });

        // The dialog ignores back presses and outside taps, so one of its two buttons must be
        // pressed.
        prompt.setCancelable(false);
        prompt.create().show();

        return true;
    }

    /**
     * Activity version of the alert flow; the request uses ActivityCompat, so the activity's
     * callback gets the result.
     */
    public static boolean requestPermissionWithAlert(final Activity fromActivity, final String permission, final int requestCode, String message) {
        if (fromActivity == null) {
            return false;
        }

        if (permission == null || permission.length() <= 0) {
            return false;
        }

        if (hasPermission(fromActivity, permission)) {
            return false;
        }

        if (message == null || message.length() <= 0) {
            return requestPermission(fromActivity, permission, requestCode, 0, 0);
        }

        final AlertDialog.Builder prompt = new AlertDialog.Builder(fromActivity);
        prompt.setTitle(fromActivity.getString(R.string.permission_required));
        prompt.setMessage(message);
        prompt.setNegativeButton(R.string.cancel, null);
        prompt.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(fromActivity, new String[]{permission}, requestCode);
            }
        });

        prompt.setCancelable(false);
        prompt.create().show();

        return true;
    }

    /**
     * Turns the resource ids into strings through the fragment, with 0 meaning no text, and
     * forwards to the String overload.
     */
    public static boolean requestPermission(final Fragment fragment, final String permission, final int requestCode, int titleRes, int msgRes) {
        if (fragment == null) {
            return false;
        }

        final String title = (titleRes != 0 ? fragment.getString(titleRes) : "");
        final String message = (msgRes != 0 ? fragment.getString(msgRes) : "");

        return requestPermission(fragment, permission, requestCode, title, message);
    }

    /**
     * Gives true only if the permission is already held; otherwise it asks for it, maybe after a
     * rationale dialog, and gives false, leaving the real answer to the result callback. Example:
     * after one denial with message "Needed to save files", the rationale check is true, so the
     * dialog shows and OK calls requestPermissions with requestCode.
     */
    public static boolean requestPermission(final Fragment fromFragment, final String permission, final int requestCode, final String title, final String message) {
        if (fromFragment == null) {
            return false;
        }

        if (permission == null || permission.length() <= 0) {
            return false;
        }

        Activity activity = fromFragment.getActivity();
        if (activity == null) {
            return false;
        }

        if (hasPermission(activity, permission) == false) {

            Log.d(TAG, "Requesting permission: " + permission);
            final boolean hasMessage = (message != null && message.length() > 0);
            // A dialog is shown first only when shouldShowRequestPermissionRationale is true and the message is non-empty.
            // Otherwise the request is made straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && hasMessage) {
                final AlertDialog.Builder prompt = new AlertDialog.Builder(activity);
                prompt.setTitle(title);
                prompt.setMessage(message);
                prompt.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fromFragment.requestPermissions(new String[]{permission}, requestCode);
                    }
                });

                // With only an OK button and no cancel, dismissing this dialog always goes on to
                // the permission request.
                prompt.setCancelable(false);
                prompt.create().show();
            } else {
                fromFragment.requestPermissions(new String[]{permission}, requestCode);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Activity resource-id overload: an id of 0 becomes an empty string, and an empty message
     * means no rationale dialog.
     */
    public static boolean requestPermission(final Activity activity, final String permission, final int requestCode, int titleRes, int msgRes) {
        if (activity == null) {
            return false;
        }

        final String title = (titleRes != 0 ? activity.getString(titleRes) : "");
        final String message = (msgRes != 0 ? activity.getString(msgRes) : "");

        return requestPermission(activity, permission, requestCode, title, message);
    }

    /**
     * Follows the Fragment version's contract: true for a permission already held, otherwise false
     * once ActivityCompat has started the request delivered to the activity.
     */
    public static boolean requestPermission(final Activity fromActivity, final String permission, final int requestCode, final String title, final String message) {
        if (fromActivity == null) {
            return false;
        }

        if (permission == null || permission.length() <= 0) {
            return false;
        }

        if (hasPermission(fromActivity, permission) == false) {

            Log.d(TAG, "Requesting permission: " + permission);
            final boolean hasMessage = (message != null && message.length() > 0);
            if (ActivityCompat.shouldShowRequestPermissionRationale(fromActivity, permission) && hasMessage) {
                final AlertDialog.Builder prompt = new AlertDialog.Builder(fromActivity);
                prompt.setTitle(title);
                prompt.setMessage(message);
                prompt.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(fromActivity, new String[]{permission}, requestCode);
                    }
                });

                prompt.setCancelable(false);
                prompt.create().show();
            } else {
                ActivityCompat.requestPermissions(fromActivity, new String[]{permission}, requestCode);
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Whether WRITE_EXTERNAL_STORAGE is granted; false when the context is null.
     */
    public static boolean hasWritePermissions(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resolves the ids, treating 0 as empty, and asks for WRITE_EXTERNAL_STORAGE with
     * STORAGE_REQUEST; true only when it was granted beforehand.
     */
    public static boolean requestWritePermissions(Activity activity, int titleRes, int msgRes) {
        if (activity == null) {
            return false;
        }

        final String title = (titleRes != 0 ? activity.getString(titleRes) : "");
        final String message = (msgRes != 0 ? activity.getString(msgRes) : "");

        return requestWritePermissions(activity, title, message);
    }

    public static boolean requestWritePermissions(Activity activity, String title, String message) {
        return requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionUtils.STORAGE_REQUEST, title, message);
    }

    /**
     * Framework-fragment variant; the fragment receives the result under STORAGE_REQUEST.
     */
    public static boolean requestWritePermissions(Fragment fragment, int titleRes, int msgRes) {
        if (fragment == null) {
            return false;
        }

        final String title = (titleRes != 0 ? fragment.getString(titleRes) : "");
        final String message = (msgRes != 0 ? fragment.getString(msgRes) : "");

        return requestWritePermissions(fragment, title, message);
    }

    public static boolean requestWritePermissions(Fragment fragment, String title, String message) {
        return requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionUtils.STORAGE_REQUEST, title, message);
    }
}
