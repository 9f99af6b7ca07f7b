/*
 * Robolectric tests of the app rater's two prompt paths. The first covers the alert dialog shown
 * after enough recorded events, whose positive button opens the store page and marks the app
 * rated. The second covers the rating activity and the direct rate action used from a menu. Each
 * test starts with reset, so state left in the shared instance by the other test does not carry
 * over.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zenvira.library.views.RatingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRaterTest {

    /** Once the thresholds are met the prompt appears; Rate opens the store's rating page and this version is not asked again. */
    @Test
    public void promptWhenReadyThenRateOpensStorePage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppRater rater = AppRater.sharedInstance(activity);
        rater.reset();
        // false picks the plain AlertDialog, which ShadowAlertDialog can capture.
        rater.setUseRatingActivity(false);
        rater.setDaysRequired(1);
        rater.setEventsRequired(3);

        rater.recordEvent(activity, true);
        rater.recordEvent(activity, true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third event reaches the required count of 3, so the dialog opens during this call.
        rater.recordEvent(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Noise Generator", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://app.vendor.example/noisegenerator/?google", store.getDataString());
        assertTrue(rater.haveRated());
        assertFalse(rater.readyToRate());
        // After rating, the event count is back to zero and readyToRate stays false.
        assertEquals(0, rater.totalEvents());
    }

    /** With the rating activity chosen, the prompt is RatingFragmentActivity; Menu Rate (rateApp) goes straight to the store. */
    @Test
    public void ratingActivityAndMenuRate() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppRater rater = AppRater.sharedInstance(activity);
        rater.reset();
        rater.setUseRatingActivity(true);
        // setReadyToRate bypasses the thresholds, so a single event is enough to start the rating
        // activity.
        rater.setReadyToRate();
        assertTrue(rater.readyToRate());
        rater.recordEvent(activity, true);
        assertEquals(RatingFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // rateApp opens the same store address with no prompt.
        rater.rateApp(activity);
        assertEquals("http://app.vendor.example/noisegenerator/?google", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
