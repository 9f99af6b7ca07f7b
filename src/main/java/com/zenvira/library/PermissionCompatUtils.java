/*
 * Checks and requests Android runtime permissions from an Activity or a support-library Fragment,
 * optionally explaining the request in an AlertDialog first. The int-resource overloads turn
 * resource ids into strings, with 0 becoming an empty string, and pass them to the String
 * overloads, which check the grant and make the actual request. The write-storage helpers fix the
 * permission and the request code. The grant result arrives later in the host's permission-result
 * callback under the given request code. The two families report differently: requestPermission
 * returns true only when the permission is already held, while requestPermissionWithAlert returns
 * true only when it has shown its dialog.
 */
package com.zenvira.library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionCompatUtils {
    public static final String TAG = "PermissionUtils";

    /**
     * Request codes handed back in the host's permission-result callback so the caller can tell
     * requests apart; the write-storage helpers always use STORAGE_REQUEST.
     */
    public static final int GENERIC_REQUEST = 1;
    public static final int STORAGE_REQUEST = 5;

    /**
     * False for a null context or permission name, otherwise whether the permission is currently
     * granted to the app.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }

        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Explains the request in a non-cancelable dialog titled with R.string.permission_required
     * before asking; OK issues the request through the fragment so the result reaches that
     * fragment, and Cancel only closes the dialog. Returns false when the arguments are unusable
     * or the permission is already granted, and true once the dialog is shown.
     */
    public static boolean requestPermissionWithAlert(final Fragment fromFragment, final String permission, final int requestCode, String message) {
        if (fromFragment == null) {
            return false;
        }

        if (permission == null || permission.length() <= 0) {
            return false;
        }

        // The dialog and the grant check both need a Context, and a fragment not attached to an
        // activity yields null here, so the method gives up.
        final Activity activity = fromFragment.getActivity();
        if (activity == null) {
            return false;
        }

        if (hasPermission(activity, permission)) {
            return false;
        }

        // With no message there is nothing to explain: passing 0, 0 gives an empty title and
        // message, so requestPermission asks at once and, since the permission is not held,
        // returns false.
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

        // Back presses and outside taps cannot dismiss it, so the user has to choose OK or Cancel.
        prompt.setCancelable(false);
        prompt.create().show();

        return true;
    }

    /**
     * Same flow as the Fragment version, but the request goes through ActivityCompat, so the
     * result comes to the activity.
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
     * Resolves titleRes and msgRes through the fragment, treating 0 as no text, and delegates to
     * the String overload.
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
     * Returns true only when the permission is already granted; otherwise it starts a request,
     * possibly after a rationale dialog, and returns false, so the caller learns the outcome only
     * from the result callback. Example: the user denied once and message is "Needed to save
     * files", so the system asks for a rationale, the dialog appears, and OK calls
     * requestPermissions with requestCode.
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
            // The dialog appears only when shouldShowRequestPermissionRationale is true and a non-empty message was given.
            // Otherwise the request goes out immediately.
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

                // The rationale dialog has only an OK button and cannot be cancelled, so closing
                // it always leads to the permission request.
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
     * Activity counterpart of the resource-id overload: ids of 0 become empty strings, so with
     * msgRes 0 no rationale dialog is shown.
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
     * Same result contract as the Fragment version: true only when already granted, and false
     * after starting a request through ActivityCompat, whose result goes to the activity's
     * callback.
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
     * Tests the WRITE_EXTERNAL_STORAGE grant; gives false for a null context.
     */
    public static boolean hasWritePermissions(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Resolves the resource ids, with 0 meaning empty, and requests WRITE_EXTERNAL_STORAGE under
     * STORAGE_REQUEST; returns true only if it was already granted.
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
        return requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionCompatUtils.STORAGE_REQUEST, title, message);
    }

    /**
     * Fragment variant; the result is delivered to the fragment with request code STORAGE_REQUEST.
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
        return requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionCompatUtils.STORAGE_REQUEST, title, message);
    }
}
