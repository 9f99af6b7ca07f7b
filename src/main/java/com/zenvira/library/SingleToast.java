/*
 * Shows toasts through one shared static Toast, so each new message replaces the one on screen
 * rather than queuing behind it; cancel hides it.
 */
package com.zenvira.library;

import android.content.Context;
import android.widget.Toast;

public class SingleToast {

    public static final String TAG = "SingleToast";

    private static Toast _singleToast = null;

    public static void show(Context context, int resId, int duration) {
        try {
            // A null context or an unknown resource id throws here, and the failure is only
            // logged.
            SingleToast.show(context, context.getResources().getString(resId), duration);
        } catch (Exception e) {
            Log.e(TAG, "Failed to show Toast: " + e.getMessage());
        }
    }

    public static void show(Context context, CharSequence text, int duration) {
        try {
            // The Toast is built once with the first context passed in; later calls reuse it and
            // change only its text and duration.
            if (_singleToast == null) {
                _singleToast = Toast.makeText(context, text, duration);
                _singleToast.show();
            } else {
                _singleToast.setText(text);
                _singleToast.setDuration(duration);
                _singleToast.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to show Toast: " + e.getMessage());
        }
    }

    public static void cancel() {
        if (_singleToast != null) {
            _singleToast.cancel();
        }
    }
}
