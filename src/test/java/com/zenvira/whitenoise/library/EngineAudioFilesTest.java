/*
 * Exercises the path sound data takes into playback. WhiteNoiseData parses a .wnd header into
 * entries, CafInputStream parses a caf container and decodes its IMA4 packets to 16-bit PCM,
 * LoggingBufferedInputStream buffers a source and can start over, and AudioThread swaps its input
 * while its thread reads. The caf helper builds files byte by byte, so each expected length
 * follows from the block count: each 34-byte packet holds 64 mono frames, which decode to 128
 * bytes.
 */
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
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Reading the two sound formats the engine plays, .wnd packs and IMA4 .caf files, and the streams
 * that feed them to the playback threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineAudioFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wndHeaderIsReadAndADamagedOneRefused() throws Exception {
        // 22050 two-byte samples give the 44100-byte data length and the duration of 1.0 asserted
        // below.
        byte[] wnd = EngineTestFiles.wnd(22050);
        WhiteNoiseData data = new WhiteNoiseData(context, new ByteArrayInputStream(wnd));
        assertEquals(1, data.getEntryCount());
        assertEquals(48, data.getEntry(0).dataOffset);        // the PCM starts after the header
        assertEquals(44100, data.getEntry(0).dataLength);     // and runs 22050 16-bit samples
        assertEquals(1.0, data.getDuration(0), 1e-9);

        try {  // the checksum covers the file size, so a cut file fails it
            // Only IllegalArgumentException counts as the refusal; any other exception type fails
            // the test.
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
        // With 2 blocks and 4 padding frames, 2 × 128 = 256 decoded bytes, less 4 frames × 2
        // bytes, gives 248.
        assertEquals(2 * 128 - 4 * 2, readAll(caf, buf));  // blocks x 128 bytes less the padding
        caf.reset();  // looping starts over at the data chunk
        // The second pass must again yield 248 bytes, not whatever was left after the first pass.
        assertEquals(248, readAll(caf, buf));

        File file = new File(context.getFilesDir(), "imported.caf");  // a sound on disk
        Files.write(file.toPath(), caf(2, 4));
        // The same bytes are opened through SoundInfoUtils.openFileStream, so a sound stored on
        // disk must decode the same way.
        caf = new CafInputStream(SoundInfoUtils.openFileStream(file.getPath()));
        assertEquals(22050, caf.sampleRate);
        assertEquals(248, readAll(caf, buf));

        try {
            new CafInputStream(new ByteArrayInputStream("RIFF0000WAVE".getBytes()));
            fail("a file that is not caff must be refused");
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void cafCutShortPlaysTheBlocksThatAreThere() throws Exception {
        byte[] whole = caf(4, 0);
        // whole has 4 packets, and cutting 68 bytes leaves 2 while the data chunk header still
        // declares 4 × 34 + 4 bytes.
        final byte[] cut = Arrays.copyOf(whole, whole.length - 2 * 34);  // the last two blocks are missing
        final CafInputStream[] opened = new CafInputStream[1];
        // Opening runs on a daemon thread joined with a 5 s limit. A constructor that waits
        // forever for the missing bytes then fails the assertion instead of hanging the suite, and
        // the stuck thread does not keep the JVM alive.
        Thread open = new Thread(() -> opened[0] = new CafInputStream(new ByteArrayInputStream(cut)));
        open.setDaemon(true);
        open.start();
        open.join(5000);
        assertNotNull("opening a cut file must end", opened[0]);
        byte[] buf = new byte[1024];
        // Only two packets are present, so one read returns 2 × 128 = 256 bytes and the next read
        // reports the end with -1.
        assertEquals(2 * 128, opened[0].read(buf, 0, buf.length));  // what decodes, not the declared length
        assertEquals(-1, opened[0].read(buf, 0, buf.length));
    }

    @Test
    public void cafStartsOverAtItsDataWhenTheSourceSkipsInSteps() throws Exception {
        byte[] bytes = caf(2, 0);
        // This source's skip moves at most 16 bytes per call, so a stream that trusted a single
        // skip call to reach the data chunk would stop inside the header.
        CafInputStream caf = new CafInputStream(new ByteArrayInputStream(bytes) {
            @Override
            public synchronized long skip(long n) {
                return super.skip(Math.min(n, 16));  // allowed: skip may move fewer bytes than asked
            }
        });
        byte[] buf = new byte[256];
        assertEquals(256, readAll(caf, buf));
        // caf(2, 0) writes all-zero packets, which decode to zero samples, so the whole buffer
        // must be zero.
        assertArrayEquals(new byte[256], buf);  // the silent blocks, not the header decoded as sound
    }

    @Test
    public void bufferedStreamResetStartsOverFromTheSource() throws Exception {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        // The bytes hold 0 to 99, so each value read also shows its position. The 64-byte buffer
        // lets the first read pull in more than the 10 bytes it returns.
        LoggingBufferedInputStream in = new LoggingBufferedInputStream(new ByteArrayInputStream(bytes), 64);
        assertEquals(10, in.read(new byte[10], 0, 10));  // buffers more than it hands out
        // reset goes back to the start of the source rather than the buffer, so the next read
        // gives byte 0. Skipping 9 from position 1 then leaves byte 10 next.
        in.reset();
        assertEquals(0, in.read());
        assertEquals(9, in.skip(9));
        assertEquals(10, in.read());
    }

    @Test
    public void switchingSoundsWaitsForTheReadInProgress() throws Exception {
        // The playback thread reads first and blocks there until released, while a second thread
        // calls setInput with a new stream.
        BlockingStream first = new BlockingStream();
        final AudioThread thread = new AudioThread(null, 1, 22050);
        thread.start();
        thread.setInput(first);
        assertTrue(first.entered.await(5, TimeUnit.SECONDS));  // the playback thread is reading
        Thread other = new Thread(() -> thread.setInput(new ByteArrayInputStream(new byte[4096])));
        other.start();
        // The pause gives the second setInput time to reach the point where it would close first.
        // Releasing only afterwards shows whether the close waits for the read.
        Thread.sleep(300);
        first.release.countDown();
        other.join(5000);
        // quit and join end the playback thread before the flags are checked, so the assertions
        // see its final state.
        thread.quit();
        thread.join(5000);
        assertTrue(first.closed);
        assertFalse("the stream was closed while it was being read", first.closedWhileReading);
    }

    /** A stream whose first read waits until released. */
    private static class BlockingStream extends ByteArrayInputStream {
        /**
         * entered opens when a read starts, and release lets that read go on.
         */
        final CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        /**
         * These are volatile because the playback thread writes them and the test thread reads
         * them.
         */
        volatile boolean reading, closed, closedWhileReading;

        BlockingStream() {
            super(new byte[1 << 16]);
        }

        /**
         * The wait lasts at most 5 s, so a release that never comes cannot hang the playback
         * thread. An interrupt is restored on the thread rather than lost.
         */
        @Override
        public synchronized int read(byte[] b, int off, int len) {
            reading = true;
            entered.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reading = false;
            return super.read(b, off, len);
        }

        /**
         * close is not synchronized, unlike read, so it can run while a read holds the lock and
         * record the overlap. If it locked, it would wait for the read, and closedWhileReading
         * could never be set.
         */
        @Override
        public void close() {
            closedWhileReading |= reading;
            closed = true;
        }
    }

    /**
     * Reads are summed until one returns 0 or -1.
     */
    private static int readAll(InputStream in, byte[] buf) throws Exception {
        int total = 0, n;
        while ((n = in.read(buf, 0, buf.length)) > 0) total += n;
        return total;
    }

    /** A mono IMA4 caf: desc, pakt (with the padding frame count) and data chunks. */
    private static byte[] caf(int blocks, int padding) throws Exception {
        // In big-endian order, as ByteBuffer writes by default, the file holds "caff" and a 4-byte
        // version and flags field. Then come desc with a 32-byte body, pakt with a 24-byte body,
        // and data with an 8-byte size and a 4-byte edit count ahead of the packets.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("caff".getBytes());
        out.write(new byte[4]);
        out.write("desc".getBytes());
        // The desc body holds sample rate 22050 as a double, format "ima4", flags 0, 34 bytes per
        // packet, 64 frames per packet, 1 channel and 0 bits per channel.
        out.write(ByteBuffer.allocate(40).putLong(32).putDouble(22050).put("ima4".getBytes())
                .putInt(0).putInt(34).putInt(64).putInt(1).putInt(0).array());
        out.write("pakt".getBytes());
        // Everything but the last int is zero, and that last int carries the padding frame count.
        out.write(ByteBuffer.allocate(32).putLong(24).put(new byte[20]).putInt(padding).array());
        out.write("data".getBytes());
        // The data size counts the 4-byte edit count as well as the packets, so caf(2, 4) declares
        // 72.
        out.write(ByteBuffer.allocate(12).putLong(blocks * 34 + 4).putInt(0).array());
        out.write(new byte[blocks * 34]);
        return out.toByteArray();
    }
}
