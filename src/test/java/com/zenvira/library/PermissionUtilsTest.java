/*
 * Tests the permission helpers for the support-library path (PermissionCompatUtils with a support
 * Fragment) and the framework path (PermissionUtils with an Activity and a framework Fragment).
 * Robolectric shadows control whether a rationale is due and record what was requested. Each
 * button click is followed by idling the main looper, because the resulting request runs there.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilsTest {
    /**
     * The camera permission is the one every case here asks for.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;

    /** Support fragment: when a rationale is due, the explanation comes first and OK requests. */
    @Test
    public void compatRationaleThenRequestFromFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it has a host activity before the request is
        // made.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // Makes shouldShowRequestPermissionRationale report true for the camera permission, which
        // selects the explanation-first branch.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        // Returns false because the permission is not held. The explanation dialog is shown
        // instead of a request.
        assertFalse(PermissionCompatUtils.requestPermission(fragment, CAMERA, 7, "Camera", "To take the photo."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To take the photo.", shadowOf(dialog).getMessage().toString());
        // Nothing is requested until OK is tapped.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the camera permission is in the request.
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // The support fragment manager routes the result back to the fragment by the low 16 bits.
        assertEquals(7, request.requestCode & 0xffff);

        // Once the permission is granted, the same call returns true.
        shadowOf(activity).grantPermissions(CAMERA);
        assertTrue(PermissionCompatUtils.requestPermission(fragment, CAMERA, 7, "Camera", "To take the photo."));
    }

    /** Framework classes: the alert asks first; Cancel requests nothing, OK requests; no rationale requests at once. */
    @Test
    public void alertCancelOrRequestFromActivityAndFrameworkFragment() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The call returns true while the alert is waiting for an answer.
        assertTrue(PermissionUtils.requestPermissionWithAlert(activity, CAMERA, 3, "To take the photo."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A second alert is raised, and it is the latest one that gets OK below.
        PermissionUtils.requestPermissionWithAlert(activity, CAMERA, 3, "To take the photo.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asked from an Activity, the request code 3 arrives unchanged.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        android.app.Fragment fragment = new android.app.Fragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // No rationale is forced here, so the framework fragment requests WRITE_EXTERNAL_STORAGE
        // at once and the call returns false.
        assertFalse(PermissionUtils.requestWritePermissions(fragment, 0, 0));
        // The framework fragment asks through the system's permission request screen.
        android.content.Intent request = shadowOf(activity).getNextStartedActivity();
        // The extra key is the platform's own field for the permission names in that request
        // screen's intent.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }
}
