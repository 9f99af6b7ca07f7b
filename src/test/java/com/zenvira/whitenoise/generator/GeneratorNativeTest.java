package com.zenvira.whitenoise.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvira.library.RAFStream;
import com.zenvira.whitenoise.common.WhiteNoiseData;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The native generator's output as the app's own .wnd reader sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeneratorNativeTest {
    private static final int RATE = 44100;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void loadLibrary() {
        System.loadLibrary("whitenoise");
    }

    /** Colour is the spectral slope, low and high cut filter the band, and the loop joins up. */
    @Test
    public void noiseFollowsColourAndCutsAndLoopsSeamlessly() throws Exception {
        short[][] brown = noise(-6, 20, 22000);
        short[][] violet = noise(6, 20, 22000);
        short[][] band = noise(0, 1000, 4000);

        // About 6 dB per octave over the 5.6 octaves from 100 Hz to 5 kHz.
        assertTrue(db(brown[0], 100) - db(brown[0], 5000) > 28);
        assertTrue(db(violet[0], 5000) - db(violet[0], 100) > 28);
        // Two octaves outside the band at 24 dB per octave.
        assertTrue(db(band[0], 2000) - db(band[0], 250) > 35);
        assertTrue(db(band[0], 2000) - db(band[0], 16000) > 35);

        // Brown noise wanders far between distant samples, so only a looped signal ends where it
        // started.
        short[] s = brown[0];
        double step = 0;
        for (int i = 1; i < s.length; i++) step += Math.abs(s[i] - s[i - 1]);
        step /= s.length - 1;
        assertTrue(Math.abs(s[0] - s[s.length - 1]) < 4 * step);
    }

    /** A tone puts the left frequency on the left channel and the right one on the right. */
    @Test
    public void toneWritesLeftAndRightFrequencies() throws Exception {
        File beat = tmp.newFile("beat.wnd");
        assertTrue(GeneratorNative.generateTone(beat.getPath(), 2.0, 195f, 205f));
        short[][] lr = read(beat, 2, 2.0);
        assertTrue(db(lr[0], 195) - db(lr[0], 205) > 40);
        assertTrue(db(lr[1], 205) - db(lr[1], 195) > 40);

        File tone = tmp.newFile("tone.wnd");
        assertTrue(GeneratorNative.generateTone(tone.getPath(), 2.0, 440f, 440f));
        read(tone, 1, 2.0);
    }

    /** A skip after some reading moves on from there, and the next byte read is the file's. */
    @Test
    public void fileStreamSkipsFromWhereReadingStopped() throws Exception {
        File tone = tmp.newFile("skip.wnd");
        assertTrue(GeneratorNative.generateTone(tone.getPath(), 1.0, 440f, 440f));
        byte[] all = Files.readAllBytes(tone.toPath());
        RAFStream in = new RAFStream(tone);
        assertEquals(20, in.read(new byte[20], 0, 20));
        assertEquals(100, in.skip(100));
        assertEquals(all[120] & 0xFF, in.read());
        in.close();
    }

    private short[][] noise(int gain, int lowCut, int highCut) throws Exception {
        File f = tmp.newFile();
        assertTrue(GeneratorNative.generateNoise(f.getPath(), false, gain, lowCut, highCut));
        return read(f, 1, -1);
    }

    /** Reads a file through WhiteNoiseData as the players do; returns one array per channel. */
    private short[][] read(File f, int channels, double seconds) throws Exception {
        RAFStream in = new RAFStream(f);
        WhiteNoiseData data = new WhiteNoiseData(RuntimeEnvironment.getApplication(), in);
        assertTrue(data.isValid());
        assertEquals(channels, data.getChannelCount());
        assertEquals(channels == 1 ? 1 : 0, data.getMonoFlag());
        WhiteNoiseData.Entry e = data.getEntry(0);
        assertEquals(1, e.format); // PCM
        assertEquals(e.dataLength, e.decodedLength);
        if (seconds > 0) assertEquals(seconds, data.getDuration(0), 1e-3);
        byte[] bytes = new byte[e.dataLength];
        in.skip(e.dataOffset);
        int n = 0;
        while (n < bytes.length) n += in.read(bytes, n, bytes.length - n);
        data.close();
        int frames = bytes.length / 2 / channels;
        short[][] out = new short[channels][frames];
        for (int i = 0; i < frames * channels; i++) {
            out[i % channels][i / channels] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
        return out;
    }

    /** Mean power in dB of the DFT bins around hz (Goertzel), over a 2^16 part of a long signal. */
    private static double db(short[] s, double hz) {
        int n = s.length > 1 << 17 ? 1 << 16 : s.length, center = (int) Math.round(hz * n / RATE);
        double sum = 0;
        for (int j = -6; j <= 6; j++) {
            double w = 2 * Math.PI * (center + j) / n, c = 2 * Math.cos(w), p1 = 0, p2 = 0;
            for (int i = 0; i < n; i++) {
                double p = s[i] + c * p1 - p2;
                p2 = p1;
                p1 = p;
            }
            sum += p1 * p1 + p2 * p2 - c * p1 * p2;
        }
        return 10 * Math.log10(sum / 13 + 1e-9);
    }
}
