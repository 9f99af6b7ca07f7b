/*
 * Checks the file-backed Log in two ways: log.txt is moved aside to log2.txt once it reaches a
 * size boundary, and an uncaught exception is written to the log and then passed on to the handler
 * installed before it. Log keeps its state in static fields, so setUp uses reflection to clear its
 * initialized flag, calls init again and deletes both log files. tearDown turns file output and
 * the flag off again so the next test in the same process starts clean. Each test drives Log and
 * then reads log.txt back as UTF-8 text.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogFileTest {
    /**
     * Set again by every setUp, because the log directory comes from Log.getLogPath() after init.
     */
    private File logFile;

    @Before
    public void setUp() throws Exception {
        // Log.init acts only once per process; start each test from a fresh, file-backed log.
        setStatic("mInitialized", false);
        Log.init(RuntimeEnvironment.getApplication(), true);
        logFile = new File(Log.getLogPath(), "log.txt");
        logFile.delete();
        // The backup file is deleted as well, so the existence check in the rotation test cannot
        // pass or fail because of an earlier run.
        new File(Log.getLogPath(), "log2.txt").delete();
    }

    @After
    public void tearDown() throws Exception {
        // File output is switched off before the init flag is cleared, so code running after this
        // test does not keep writing to log.txt.
        setStatic("mUseLogFile", false);
        setStatic("mInitialized", false);
    }

    /** Past 1024 KB the log moves to log2.txt and a fresh log.txt takes the next line. */
    @Test
    public void logFileRotatesPastOneMegabyte() throws Exception {
        Log.d("Test", "first line");
        String first = read(logFile);
        // A debug line starts with "D" and two spaces; the test checks that prefix and the
        // package-name and tag text, and leaves the part between them unchecked.
        assertTrue(first.startsWith("D  "));
        assertTrue(first.contains(RuntimeEnvironment.getApplication().getPackageName() + "  Test\tfirst line\n"));

        // The file is padded to 1,049,599 bytes, one byte below 1025 × 1024, and the next write
        // must still go to the same file.
        RandomAccessFile grow = new RandomAccessFile(logFile, "rw");
        grow.setLength(1024 * 1024 + 1023);
        grow.close();
        Log.w("Test", "still one file");
        assertFalse(new File(Log.getLogPath(), "log2.txt").exists());

        grow = new RandomAccessFile(logFile, "rw");
        // Truncating to exactly 1,049,600 bytes puts the file on the boundary, and the next write
        // triggers the move.
        grow.setLength(1025 * 1024);
        grow.close();
        Log.e("Test", "after rotation");
        // log2.txt is exactly 1,049,600 bytes, so the move happens before the error line is
        // written and that line goes only to the new log.txt.
        assertEquals(1025 * 1024, new File(Log.getLogPath(), "log2.txt").length());
        String fresh = read(logFile);
        // Error lines carry "E*" where debug lines carry "D".
        assertTrue(fresh.startsWith("E*  "));
        assertTrue(fresh.endsWith("Test\tafter rotation\n"));
    }

    /** An uncaught exception is written to the log with its trace and handed on to the earlier handler. */
    @Test
    public void uncaughtExceptionIsLoggedAndChained() throws Exception {
        // A one-element array lets the anonymous handler hand the exception it receives back to
        // the test thread.
        final Throwable[] chained = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                chained[0] = e;
            }
        });
        try {
            // CustomExceptionHandler is installed while the recording handler is the default.
            // chained[0] can only be set if it passes the exception on to that earlier handler.
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom in worker");
                }
            }, "worker");
            worker.start();
            // join returns only after the worker has ended, and the default handler runs on the
            // worker before it ends, so the log and chained[0] are ready to check.
            worker.join();
        } finally {
            // The process-wide default handler is restored even if the worker code throws, so
            // later tests do not inherit either handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertEquals("boom in worker", chained[0].getMessage());
        String log = read(logFile);
        assertTrue(log.contains("CustomExceptionHandler\tUncaught exception: \njava.lang.IllegalStateException: boom in worker"));
        // The stack trace is logged along with the message; the throwing Runnable is an inner
        // class of this test, so its frames name LogFileTest.
        assertTrue(log.contains("at com.zenvira.library.LogFileTest"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Writes a private static boolean of Log by name. A renamed field makes getDeclaredField throw
     * NoSuchFieldException and fails the test in setUp.
     */
    private static void setStatic(String name, boolean value) throws Exception {
        Field field = Log.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
