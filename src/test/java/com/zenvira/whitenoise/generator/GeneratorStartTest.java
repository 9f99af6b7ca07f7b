package com.zenvira.whitenoise.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.zenvira.library.RAFStream;
import com.zenvira.whitenoise.common.WhiteNoiseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The start command (README): starts the app, runs the steps typed into -Dgen.input (see
 * GeneratorScreen.run), prints the screen's texts and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class GeneratorStartTest {
    private GeneratorScreen screen;

    @After
    public void tearDown() {
        if (screen != null) screen.finish();
    }

    @Test
    public void startShowsGeneratorWithPreviewWaveform() throws Exception {
        screen = GeneratorScreen.start();
        // A step that ends the app (menu Quit calls System.exit) ends the run with the exit status.
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            for (String step : System.getProperty("gen.input", "").split("[;\n]")) {
                if (step.trim().length() > 0) {
                    System.out.println("> " + step.trim());
                    screen.run(step);
                    String opened = screen.opened();
                    if (opened != null) System.out.println("Opened: " + opened);
                    if (exit[0] >= 0) {
                        System.out.println("The app exited with status " + exit[0]);
                        return;
                    }
                }
            }
        } finally {
            System.setSecurityManager(null);
        }
        for (Notification n : shadowOf((NotificationManager) screen.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }

        List<String> texts = screen.visibleTexts();
        Bitmap shot = screen.screenshot(new File("target/screenshot.png"));
        System.out.println("Screen texts:");
        for (String t : texts) System.out.println("  " + t);
        System.out.println("Screenshot: " + new File("target/screenshot.png").getAbsolutePath());

        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Noise Generator", "Sound Color", "Low Cut", "High Cut", "Volume")));
        // The preview is written as a .wnd file the app's reader accepts ...
        File preview = screen.previewFile();
        assertTrue(preview.exists());
        WhiteNoiseData data = new WhiteNoiseData(screen.activity, new RAFStream(preview));
        assertTrue(data.isValid() && data.getDuration(0) > 1);
        data.close();
        // ... and drawn as a waveform: bars in the preview's tint on the audio view's dark ground.
        View audio = screen.view("audioView");
        int[] at = new int[2];
        audio.getLocationInWindow(at);
        int tint = 0, x, y;
        for (y = at[1]; y < at[1] + audio.getHeight(); y++)
            for (x = at[0]; x < at[0] + audio.getWidth(); x++)
                if (shot.getPixel(x, y) != Color.rgb(27, 27, 27) && shot.getPixel(x, y) != Color.LTGRAY) tint++;
        assertTrue("waveform pixels: " + tint, tint > audio.getWidth() * 4);
        // The frame runs along the view's own left edge, wherever the view sits in its parent.
        assertEquals(Color.LTGRAY, shot.getPixel(at[0], at[1] + audio.getHeight() / 2));
    }
}
