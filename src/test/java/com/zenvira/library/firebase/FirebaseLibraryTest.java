/*
 * Covers two Firebase helpers under Robolectric. The first test starts the messaging service with
 * a push intent that has a notification title, a body and a link. It checks the posted
 * notification and where its tap leads. The second test opens RemoteConfigHelper and reads values
 * once the open callback has run on the main looper.
 */
package com.zenvira.library.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseLibraryTest {

    /** A push message with a notification part becomes a notification whose tap opens the app. */
    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The gcm.notification.* extras make up the message's notification part, and "link" is a
        // data field carried alongside it.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("from", "/topics/all");
        push.putExtra("gcm.notification.title", "New Sounds");
        push.putExtra("gcm.notification.body", "Rain and thunder are here.");
        push.putExtra("link", "https://example.org/sounds");
        // startCommand delivers the push intent with flags 0 and start id 1.
        Robolectric.buildService(FirebaseDefaultNotificationReceiver.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts its notification under id 4.
        Notification notification = shadowOf(manager).getNotification(4);
        assertNotNull(notification);
        assertEquals("New Sounds", shadowOf(notification).getContentTitle().toString());
        assertEquals("Rain and thunder are here.", shadowOf(notification).getContentText().toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The link from the push travels to the app in the tap intent's "link" extra.
        assertEquals("https://example.org/sounds", open.getStringExtra("link"));
        assertEquals("com.zenvira.whitenoise.generator.MainActivity", app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    /** Remote config serves the defaults resource once the (stand-in) fetch has completed. */
    @Test
    public void remoteConfigDefaultIsRead() {
        RemoteConfigHelper helper = RemoteConfigHelper.sharedInstance(RuntimeEnvironment.getApplication());
        // init is called once, with false, before the config is opened.
        helper.init(false);
        final boolean[] opened = {false};
        helper.openRemoteConfig(new RemoteConfigHelper.ConfigOpenListener() {
            @Override
            public void onConfigOpened() {
                opened[0] = true;
            }
        });
        // The open callback runs through the main looper, so opened[0] stays false until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(opened[0]);
        assertTrue(helper.containsKey("stats_disabled"));
        // The default argument is true, so a false result must come from the config's own value.
        assertFalse(helper.boolForKey("stats_disabled", true));
        // A key the defaults lack gives the caller's default.
        assertEquals("fallback", helper.stringForKey("no_such_key", "fallback"));
    }
}
