package com.zenvira.whitenoise.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;

import com.zenvira.whitenoise.library.AppResources;
import com.zenvira.whitenoise.library.WhiteNoiseEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/** The generator screen's jobs, each driven the way a user does it. */
@RunWith(RobolectricTestRunner.class)
public class GeneratorJobsTest {
    private GeneratorScreen screen;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        screen = GeneratorScreen.start();
        prefs = AppPrefs.getInstance(screen.activity);
    }

    @After
    public void tearDown() {
        screen.finish();
    }

    private WhiteNoiseEngine engine() {
        return WhiteNoiseEngine.getInstance(screen.activity);
    }

    private String playLabel() {
        return ((Button) screen.view("playButton")).getText().toString();
    }

    @Test
    public void playAndStopThePreview() {
        final AtomicLong written = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> written.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(track);
        try {
            assertEquals("Play", playLabel());
            screen.tap("playButton");
            screen.waitMs(300);
            assertTrue(engine().isPlaying());
            assertEquals("Stop", playLabel());
            assertTrue(written.get() > 0); // the preview streams to an AudioTrack

            screen.tap("playButton");
            screen.waitMs(800); // 0.2 s fade out, then stop
            assertFalse(engine().isPlaying());
            assertEquals("Play", playLabel());
            long stopped = written.get();
            screen.waitMs(300);
            assertEquals(stopped, written.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(track);
        }
    }

    @Test
    public void colourDragSavesRetintsAndRegeneratesWhilePlaying() throws Exception {
        byte[] white = Files.readAllBytes(screen.previewFile().toPath());
        screen.tap("playButton");

        screen.drag("colorWidget", 0);
        screen.waitMs(500);

        GeneratorControlView colour = screen.control("colorWidget");
        assertEquals(0, prefs.getInt("genNoiseColor", 50));
        assertEquals("Brown", GeneratorScreen.valueText(colour));
        SeekBar bar = (SeekBar) colour.findViewById(AppResources.IdRes.seekBar);
        assertEquals(new PorterDuffColorFilter(GeneratorColors.getBrownColor(), PorterDuff.Mode.SRC_IN),
                bar.getThumb().getCurrent().getColorFilter());
        assertFalse(Arrays.equals(white, Files.readAllBytes(screen.previewFile().toPath())));
        assertTrue(engine().isPlaying());
    }

    @Test
    public void cutButtonsStepSaveAndRegenerate() throws Exception {
        byte[] full = Files.readAllBytes(screen.previewFile().toPath());

        screen.plus("lowCutWidget");
        assertEquals(30, prefs.getInt("genLowCut", 20));
        assertEquals("30 Hz", GeneratorScreen.valueText(screen.control("lowCutWidget")));

        screen.minus("highCutWidget");
        assertEquals(21990, prefs.getInt("genHighCut", 22000));
        assertEquals("21990 Hz", GeneratorScreen.valueText(screen.control("highCutWidget")));
        assertFalse(Arrays.equals(full, Files.readAllBytes(screen.previewFile().toPath())));
        assertFalse(engine().isPlaying());
    }

    @Test
    public void volumeSliderAndKeysSetTheMusicVolume() {
        AudioManager audio = (AudioManager) screen.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        screen.drag("volumeView", 50);
        assertEquals(Math.round(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        screen.key(KeyEvent.KEYCODE_VOLUME_UP);
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max * 0.5f) + 1, level);
        assertEquals(Math.round(100f * level / max) + " %", GeneratorScreen.valueText(screen.control("volumeView")));
    }

    @Test
    public void menuResetPutsTheSlidersBackAndRegenerates() throws Exception {
        byte[] defaults = Files.readAllBytes(screen.previewFile().toPath());
        screen.drag("colorWidget", 10);
        screen.plus("lowCutWidget");

        screen.menu("Menu_Reset");

        assertEquals(50, prefs.getInt("genNoiseColor", -1));
        assertEquals(20, prefs.getInt("genLowCut", -1));
        assertEquals("White", GeneratorScreen.valueText(screen.control("colorWidget")));
        assertEquals("20 Hz", GeneratorScreen.valueText(screen.control("lowCutWidget")));
        assertArrayEquals(defaults, Files.readAllBytes(screen.previewFile().toPath()));
    }

    @Test
    public void menuAndAdPlaceholderOpenTheirPages() {
        screen.menu("Menu_MoreApps");
        assertTrue(screen.opened().startsWith("http://app.vendor.example/more/?store=Google"));

        screen.menu("Menu_Download");
        assertEquals("http://app.vendor.example/whitenoiselite/?google", screen.opened());

        screen.tap("adview_placeholder");
        assertEquals("http://app.vendor.example/whitenoiselite/?google", screen.opened());
    }

    /** The colour slider's label and tint rules: names at -6/-3/0/3/6 dB, mixed names between. */
    @Test
    public void colourNamesAndTintsFollowTheSlope() {
        Resources res = screen.activity.getResources();
        assertEquals("Brown", GeneratorColors.getColorLabel(res, -6f));
        assertEquals("Brown-Pink", GeneratorColors.getColorLabel(res, -4.5f));
        assertEquals("White", GeneratorColors.getColorLabel(res, 0.05f)); // truncated to 0.0
        assertEquals("White-Blue", GeneratorColors.getColorLabel(res, 2.99f));
        assertEquals("Violet", GeneratorColors.getColorLabel(res, 6f));
        assertEquals("", GeneratorColors.getColorLabel(res, 6.5f));

        SoundGenerator generator = SoundGenerator.getInstance(screen.activity);
        assertEquals(GeneratorColors.getBrownColor(), generator.getColorForFrequency(0, -6f));
        assertEquals(GeneratorColors.getVioletColor(), generator.getColorForFrequency(0, 9f));
        int[] pink = GeneratorColors.toRgbComponents(GeneratorColors.getPinkColor());
        int[] brown = GeneratorColors.toRgbComponents(GeneratorColors.getBrownColor());
        int mid = generator.getColorForFrequency(0, -4.5f);
        assertEquals((brown[2] + pink[2]) / 2, Color.blue(mid), 1);
    }

    /** A sound that cannot be written ends in the error dialog, and nothing plays. */
    @Test
    public void failedGenerationShowsTheErrorDialog() {
        GeneratorConfig config = new GeneratorConfig(0);
        config.setDirectory(new File(screen.previewFile().getParentFile(), "missing").getPath());
        config.setAutoPlay(true);
        SoundGenerator.getInstance(screen.activity).generate(config);
        screen.settle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The sound could not be generated. Please try again.",
                shadowOf(dialog).getMessage().toString());
        assertFalse(engine().isPlaying());
    }

    /** A full generation that ends just as its 0.5 s progress timer fires leaves no progress dialog up. */
    @Test
    public void fullGenerationLeavesNoProgressDialog() {
        GeneratorConfig config = new GeneratorConfig(0);
        config.setDirectory(screen.previewFile().getParent());
        SoundGenerator.getInstance(screen.activity).generate(config);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the sound is written and its end is posted ...
        screen.waitMs(700); // ... as the progress timer fires
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(config.getErrorCode() == 0 && config.getScene() != null);
        assertTrue(dialog == null || !dialog.isShowing());
    }
}
