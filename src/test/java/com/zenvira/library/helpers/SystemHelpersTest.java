/*
 * Tests three helpers that call system services. TwitterHelper picks an installed client to share
 * a text, WakeLockHelper acquires and releases a wake lock, and ScreenLockHelper works with
 * CoreApp when the app is reported as background or foreground. Package manager and power manager
 * shadows supply the installed apps and record the wake locks. The CoreApp test feeds screen
 * intents into ScreenLockHelper directly and collects the app-state broadcasts.
 */
package com.zenvira.library.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvira.library.CoreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemHelpersTest {

    /** The first installed client of the preference list gets the tweet; none installed, nothing starts. */
    @Test
    @Config(application = Application.class)
    public void twitterClientIsPickedByPreference() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With no client installed, it returns false and starts nothing.
        assertFalse(TwitterHelper.launchTwitter(activity, "Listening to brown noise"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two clients are registered for text/plain ACTION_SEND. The second one registered is the
        // one chosen, so the pick follows the helper's preference order rather than the order of
        // registration.
        for (String pkg : new String[]{"com.hootsuite.droid", "com.twitter.android.lite"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Compose";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        assertTrue(TwitterHelper.launchTwitter(activity, "Listening to brown noise"));
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The chosen client is set as the intent's package.
        assertEquals("com.twitter.android.lite", tweet.getPackage());
        assertEquals("Listening to brown noise", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The screen wake lock is held until release; a second release has nothing left to release. */
    @Test
    @Config(application = Application.class)
    public void wakeLockHeldUntilRelease() {
        Application app = RuntimeEnvironment.getApplication();
        // DISABLE_KEYGUARD is granted before the locks are acquired.
        shadowOf(app).grantPermissions(Manifest.permission.DISABLE_KEYGUARD);
        WakeLockHelper.acquireLocks(app);
        // The latest wake lock created is the one acquireLocks took.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(WakeLockHelper.TAG, shadowOf(lock).getTag());

        WakeLockHelper.releaseLocks(app);
        assertFalse(lock.isHeld());
        // Calling release again leaves the lock released and raises no error.
        WakeLockHelper.releaseLocks(app);
        assertFalse(lock.isHeld());
    }

    /** CoreApp reports background when the last activity stops with the screen on, but not after screen off. */
    @Test
    @Config(application = CoreApp.class)
    public void screenOffStopIsNotReportedAsBackground() {
        CoreApp app = (CoreApp) RuntimeEnvironment.getApplication();
        final List<String> actions = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The common prefix is removed so the list holds short names such as LAUNCHED.
                actions.add(intent.getAction().replace("com.zenvira.whitenoise.APP_", ""));
            }
        }, new IntentFilter() {{
            addAction(CoreApp.ACTION_APP_LAUNCHED);
            addAction(CoreApp.ACTION_APP_BACKGROUND);
            addAction(CoreApp.ACTION_APP_FOREGROUND);
        }});
        // One shared instance keeps the screen state. onReceive is called directly, as the system
        // would call it.
        ScreenLockHelper screen = ScreenLockHelper.sharedInstance();

        // setup takes the activity through create, start and resume, which is reported as
        // LAUNCHED.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        screen.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(screen.isScreenOn(app));
        // A stop while the screen is off sends no BACKGROUND, and the restart below sends no
        // FOREGROUND.
        controller.pause().stop();
        controller.restart().resume();
        screen.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(screen.isScreenOn(app));
        assertFalse(screen.isScreenLocked(app));
        // With the screen on, this stop sends BACKGROUND. The restart on the next line sends
        // FOREGROUND without waiting for resume.
        controller.pause().stop();
        controller.restart();
        // Exactly three broadcasts, in this order.
        assertEquals("[LAUNCHED, BACKGROUND, FOREGROUND]", actions.toString());
    }
}
