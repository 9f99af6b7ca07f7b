/*
 * Robolectric tests of play-time statistics: each test plays a generated sound scene through the
 * WhiteNoiseEngine singleton, fakes how long it played by moving StatsEngine's private start time
 * back, stops it, then checks the "stats" preferences and the local StatsServer. setUp clears the
 * singletons before every test and points the whitenoise.stats.url system property at the server,
 * so each test's new engine uploads there; tearDown resets again and stops the server.
 */
package com.zenvira.whitenoise.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.zenvira.stubs.StatsServer;
import com.zenvira.whitenoise.common.SoundScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play time: saved per sound when playback stops, uploaded to the stats server, kept when refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineStatsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StatsServer server;

    @Before
    public void setUp() throws Exception {
        EngineTestFiles.reset();
        server = new StatsServer(0);
        // Set before any test fetches the engine, so the engine it creates sends uploads to this
        // server.
        System.setProperty("whitenoise.stats.url", server.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        EngineTestFiles.reset();
        System.clearProperty("whitenoise.stats.url");
        server.stop();
    }

    @Test
    public void playTimeIsSavedUploadedAndSubtracted() throws Exception {
        SharedPreferences stats = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        SoundScene rain = EngineTestFiles.sound(context, "rain", true);

        server.setAccepting(false);
        playFor(engine, rain, 125);
        // 125 s is stored as 2 minutes, so a part minute is not rounded up.
        assertEquals(2, stats.getLong("rain", 0));
        // The test treats the appearance of stats.upload as the sign that an upload was tried,
        // then gives the refused response time to arrive.
        waitFor(stats, "stats.upload");
        settle(500);
        assertEquals(2, stats.getLong("rain_upload", 0));  // the refused upload stays pending
        assertEquals(0, server.getMinutes("rain"));

        server.setAccepting(true);
        stats.edit().remove("stats.upload").apply();         // the next upload is due
        playFor(engine, rain, 61);
        // 61 s adds one minute to the stored 2.
        assertEquals(3, stats.getLong("rain", 0));
        // Polls for about 5 s at most (250 rounds of at least 20 ms) until the accepted upload
        // clears the pending count.
        for (int i = 0; i < 250 && stats.getLong("rain_upload", -1) != 0; i++) settle(20);
        assertEquals(3, server.getMinutes("rain"));           // both sessions reached the server
        assertEquals(0, stats.getLong("rain_upload", -1));   // and were taken off the pending count
        assertEquals(3, stats.getLong("total_play_time", 0));
    }

    @Test
    public void legacyPlayTimeMovesToTheSoundsUid() throws Exception {
        SharedPreferences stats = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
        // An older version kept int minutes under the file name; no upload is due.
        stats.edit().putInt(".rain", 5).putLong("stats.upload", System.currentTimeMillis()).commit();
        WhiteNoiseEngine engine = WhiteNoiseEngine.getInstance(context);
        playFor(engine, EngineTestFiles.sound(context, "rain", true), 61);
        // The 5 legacy minutes plus the 1 just played.
        assertEquals(6, stats.getLong("rain", 0));
        assertFalse(stats.contains(".rain"));
    }

    /** Plays the scene, moves its start back by the given seconds, and stops. */
    private static void playFor(WhiteNoiseEngine engine, SoundScene scene, int seconds) throws Exception {
        engine.playScene(scene, false);
        assertTrue(engine.isPlaying());
        Field start = StatsEngine.class.getDeclaredField("playStartTime");
        start.setAccessible(true);
        // With 125 s, stop() sees 125000 ms of play without any waiting; the L keeps the product
        // in long arithmetic.
        start.setLong(engine.getStatsEngine(), System.currentTimeMillis() - seconds * 1000L);
        engine.stop();
    }

    /** Lets the upload's response arrive, wherever its callback is delivered. */
    private static void settle(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            // Idling the main looper runs callbacks posted there, and the sleep gives a background
            // thread time to deliver.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void waitFor(SharedPreferences prefs, String key) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!prefs.contains(key) && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // Fails the test if the key has not appeared within 5 s.
        assertTrue(prefs.contains(key));
    }
}
