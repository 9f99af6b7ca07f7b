/*
 * Checks NotificationUtils in one pass. It creates the three channels and checks their importance,
 * name and sound. It then posts the link test notification and follows its tap: the tap intent
 * must resolve to the app's main activity, and handleLinkNotification must turn it into a
 * WebActivity launch only once.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvira.library.views.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationUtilsTest {

    /** The three channels exist with their importance; the link notification's tap opens the link in the app. */
    @Test
    public void channelsAndLinkNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // All three channels are created before any is read; each getNotificationChannel call
        // below looks up one of them by its id.
        NotificationUtils.createPushChannel(app);
        NotificationUtils.createMediaChannel(app);
        NotificationUtils.createAppChannel(app);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(NotificationUtils.PUSH_CHANNEL).getImportance());
        assertEquals("Playback", manager.getNotificationChannel(NotificationUtils.MEDIA_CHANNEL).getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(NotificationUtils.MEDIA_CHANNEL).getImportance());
        // The media channel is expected to have no sound at all.
        assertEquals(null, manager.getNotificationChannel(NotificationUtils.MEDIA_CHANNEL).getSound());
        assertNotNull(manager.getNotificationChannel(NotificationUtils.APP_CHANNEL));

        NotificationUtils.sendLinkTestNotification(app);
        // sendLinkTestNotification posts under id 999, which is looked up here.
        Notification notification = shadowOf(manager).getNotification(999);
        assertEquals(NotificationUtils.PUSH_CHANNEL, notification.getChannelId());

        // Tapping opens the app with the link, which the app hands to handleLinkNotification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.zenvira.whitenoise.generator.MainActivity", app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Returns true because the intent carried a link and a web screen was started.
        assertTrue(NotificationUtils.handleLinkNotification(activity, tap));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The link reaches WebActivity through the "webLink" extra.
        assertEquals("https://developer.android.com", web.getStringExtra("webLink"));
        // The link is consumed: the same intent opens nothing a second time.
        assertFalse(NotificationUtils.handleLinkNotification(activity, tap));
    }
}
