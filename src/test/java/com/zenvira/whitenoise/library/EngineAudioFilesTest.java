package com.zenvira.whitenoise.library;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zenvira.whitenoise.common.WhiteNoiseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Reading the two sound formats the engine plays: .wnd packs and IMA4 .caf files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineAudioFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wndHeaderIsReadAndADamagedOneRefused() throws Exception {
        byte[] wnd = EngineTestFiles.wnd(22050);
        WhiteNoiseData data = new WhiteNoiseData(context, new ByteArrayInputStream(wnd));
        assertEquals(1, data.getEntryCount());
        assertEquals(48, data.getEntry(0).loopStart);         // the PCM starts after the header
        assertEquals(44100, data.getEntry(0).loopEnd);        // and runs 22050 16-bit samples
        assertEquals(1.0, data.getDuration(0), 1e-9);

        try {  // the checksum covers the file size, so a cut file fails it
            new WhiteNoiseData(context, new ByteArrayInputStream(wnd, 0, wnd.length - 2));
            fail("a shortened .wnd must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cafIma4DecodesToItsUncompressedLength() throws Exception {
        CafInputStream caf = new CafInputStream(new ByteArrayInputStream(caf(2, 4)));
        assertEquals(1, caf.channels);
        assertEquals(22050, caf.sampleRate);
        byte[] buf = new byte[1024];
        assertEquals(2 * 128 - 4 * 2, readAll(caf, buf));  // blocks x 128 bytes less the padding
        caf.reset();  // looping starts over at the data chunk
        assertEquals(248, readAll(caf, buf));

        try {
            new CafInputStream(new ByteArrayInputStream("RIFF0000WAVE".getBytes()));
            fail("a file that is not caff must be refused");
        } catch (InvalidParameterException expected) {
        }
    }

    private static int readAll(InputStream in, byte[] buf) throws Exception {
        int total = 0, n;
        while ((n = in.read(buf, 0, buf.length)) > 0) total += n;
        return total;
    }

    /** A mono IMA4 caf: desc, pakt (with the padding frame count) and data chunks. */
    private static byte[] caf(int blocks, int padding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("caff".getBytes());
        out.write(new byte[4]);
        out.write("desc".getBytes());
        out.write(ByteBuffer.allocate(40).putLong(32).putDouble(22050).put("ima4".getBytes())
                .putInt(0).putInt(34).putInt(64).putInt(1).putInt(0).array());
        out.write("pakt".getBytes());
        out.write(ByteBuffer.allocate(32).putLong(24).put(new byte[20]).putInt(padding).array());
        out.write("data".getBytes());
        out.write(ByteBuffer.allocate(12).putLong(blocks * 34 + 4).putInt(0).array());
        out.write(new byte[blocks * 34]);
        return out.toByteArray();
    }
}
