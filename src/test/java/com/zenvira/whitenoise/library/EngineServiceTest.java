/*
 * Runs WhiteNoiseService and WhiteNoiseEngine together under Robolectric. It covers the playback
 * notification and its actions, stopping on unbind, media buttons through the media session, and
 * timer events that fade, stop or sound an alarm. setUp starts from a reset engine with scenes
 * "first" and "second" in "sounds", first active, and tearDown resets again. Main-looper work runs
 * only when a test idles it, so the tests idle after broadcasts and key presses and poll with
 * waitUntil for events timed on the real clock.
 */
package com.zenvira.whitenoise.library;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.zenvira.library.Utils;
import com.zenvira.whitenoise.common.SoundScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service and the engine's timers, alarms and media buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WhiteNoiseEngine engine;

    @Before
    public void setUp() throws Exception {
        EngineTestFiles.reset();
        engine = WhiteNoiseEngine.getInstance(context);
        engine.addScene(EngineTestFiles.sound(context, "first", false), 0, "sounds");
        engine.addScene(EngineTestFiles.sound(context, "second", false), 1, "sounds");
        engine.setCategory("sounds");
        engine.setActiveIndex(0);
    }

    @After
    public void tearDown() throws Exception {
        EngineTestFiles.reset();
    }

    @Test
    public void serviceShowsPlaybackNotificationAndItsActionsWork() {
        WhiteNoiseService service = Robolectric.buildService(WhiteNoiseService.class).create().get();
        // Playback starts first so the notification is built for the playing state.
        engine.play();
        assertTrue(service.updateNotification());   // playing puts the service in the foreground
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(3, n.actions.length);          // previous, pause, next
        assertNotNull(n.deleteIntent);

        // Action strings are the package name, a dot, then the action name.
        String prefix = context.getPackageName() + ".";
        service.handleNotificationAction(prefix + "ACTION_NEXT");
        // NEXT moves from the first scene to the second and keeps playing.
        assertEquals("second", engine.getActiveScene().getUid());
        assertTrue(engine.isPlaying());
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));  // headphones out
        // The noisy broadcast is handled on the main looper, which must be idled before playback
        // reads as paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(engine.isPlaying());
        // Each PLAY_PAUSE flips the state, here from paused to playing and then back.
        service.handleNotificationAction(prefix + "ACTION_PLAY_PAUSE");
        assertTrue(engine.isPlaying());
        service.handleNotificationAction(prefix + "ACTION_PLAY_PAUSE");
        assertFalse(engine.isPlaying());
        service.handleNotificationAction(prefix + "ACTION_DELETE");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theLastClientLeavingAnIdleServiceStopsIt() {
        WhiteNoiseService service = Robolectric.buildService(WhiteNoiseService.class).create().get();
        // After one bind and one unbind, no client remains.
        service.onBind(new Intent());
        service.onUnbind(new Intent());              // nothing plays and no timer waits
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mediaButtonsReachTheEngineThroughTheSession() throws Exception {
        // The preference is set to false before registering so a session token is available below.
        EnginePreferences.getInstance(context).setBoolean("disable_remote_controls", false);
        engine.registerRemoteControls();
        assertNotNull(engine.getMediaSessionToken());
        // The callback the system hands a key to when the session is the active one.
        Object helper = get(engine, WhiteNoiseEngine.class, "mediaSession");
        // The framework callback is reached in three reflective steps: the engine's mediaSession
        // field, that object's callback field, then the mCallbackObj field declared on
        // MediaSessionCompat.Callback.
        Object compat = get(helper, helper.getClass(), "callback");
        MediaSession.Callback controller = get(compat, MediaSessionCompat.Callback.class, "mCallbackObj");
        // Each press sends a down and an up event and then idles the main looper, so the engine
        // has acted before the assertion.
        press(controller, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(engine.isPlaying());
        press(controller, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("second", engine.getActiveScene().getUid());
        press(controller, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(engine.isPlaying());
    }

    @Test
    public void stopAfterTimerFadesAndStops() throws Exception {
        engine.play();
        Event stop = new Event(3, "Stop", 1, 3, 0);  // fires in 3 s, fading over those 3 s
        stop.getEventExtras().put("eventAction", 1);
        stop.getEventExtras().put("eventFade", 3);
        // With action 1 and a 3 s fade, the engine lowers the volume ahead of the stop.
        engine.scheduleEvent(stop);
        waitUntil(new Condition() {
            public boolean met() {
                // Polling until the volume drops below full shows the fade has begun while
                // playback is still running.
                return engine.getVolume() < 1.0f;
            }
        });
        assertTrue(engine.isPlaying());
        assertTrue(engine.getVolume() <= 0.7f);      // fading out before the stop
        waitUntil(new Condition() {
            public boolean met() {
                return !engine.isPlaying();
            }
        });
        assertEquals(1.0f, engine.getVolume(), 0f);  // the next play starts at full volume
    }

    @Test
    public void alarmPlaysItsSound() throws Exception {
        // alarm(0, null) fires about a second from now with the alarm sound and no fade.
        engine.scheduleEvent(alarm(0, null));
        waitUntil(new Condition() {
            public boolean met() {
                return engine.isAlarmPlaying();
            }
        });
        assertTrue(engine.isPlaying());
    }

    @Test
    public void alarmPlaysMusic() throws Exception {
        File music = new File(Utils.getDataDir(context), "song.mp3");
        FileOutputStream out = new FileOutputStream(music);
        out.write(new byte[64]);
        out.close();
        String uri = Uri.fromFile(music).toString();
        // This registers a 60000 ms duration and no preparation delay for this URI, so the shadow
        // MediaPlayer can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        engine.scheduleEvent(alarm(2, uri));
        waitUntil(new Condition() {
            public boolean met() {
                return engine.isMusicPlaying();
            }
        });
        assertTrue(engine.isAlarmPlaying());
        assertFalse(engine.isPlaying());             // the music, not the alarm sound
    }

    /** An alarm one second from now: type 0 plays the alarm sound, type 2 the music at uri. */
    private static Event alarm(int type, String uri) {
        // The event fires one second out, and its extras set action 3, the given alarm type and no
        // fade.
        Event alarm = new Event(1, "Alarm", 1, 0, 60);
        alarm.getEventExtras().put("eventAction", 3);
        alarm.getEventExtras().put("eventAlarmType", type);
        alarm.getEventExtras().put("eventFade", 0);
        // eventSoundId is set only when a uri is given.
        if (uri != null) alarm.getEventExtras().put("eventSoundId", uri);
        return alarm;
    }

    private static void press(MediaSession.Callback session, int key) {
        // Each key goes as a down then an up event, each wrapped in an ACTION_MEDIA_BUTTON intent.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, Class<?> c, String name) throws Exception {
        // c names the class that declares the field, which can be a superclass of the owner's
        // runtime class, as with MediaSessionCompat.Callback. getDeclaredField does not search
        // superclasses.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private interface Condition {
        boolean met();
    }

    private static void waitUntil(Condition c) throws Exception {
        // The loop polls for up to 5 s, idling the main looper every 20 ms so posted timer work
        // can run.
        for (long end = System.currentTimeMillis() + 5000; !c.met() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails the test.
        assertTrue(c.met());
    }
}
