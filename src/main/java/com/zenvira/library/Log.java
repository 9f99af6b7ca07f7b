/*
 * Wraps android.util.Log so that each call also appends a formatted line to a text file when init
 * enabled file logging. init runs once and caches the package name and a data directory. Each
 * write builds a line holding the level, month-day time, pid, tid, package and tag. appendLog then
 * adds that line to log.txt and rotates the file to log2.txt once it passes about 1 MB. All state
 * is static, so calls made before init still reach logcat but skip the file, because mUseLogFile
 * stays false.
 */
package com.zenvira.library;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Locale;

public class Log {
    // Debugging support
    public static final String TAG = "Log";

    // Controls whether or not the log file is used, turns on/off for the application
    private static boolean mUseLogFile = false;

    /**
     * Makes the first init call's settings final; later calls with a different useLogFile are
     * ignored.
     */
    private static boolean mInitialized = false;

    private static String mAppPackageName;
    /**
     * Null unless init ran with file logging enabled; appendLog refuses to write while it is null
     * or empty.
     */
    private static String mAppDataPath;

    public static void init(Context context, boolean useLogFile) {

        // Bail out if already initialized
        if (mInitialized) return;

        // Set the use log file flag
        mUseLogFile = useLogFile;

        // Cache the package name
        mAppPackageName = context.getPackageName();

        // If wanting to use a log file, then prepare the data path
        if (mUseLogFile) {
            // Cache the log path
            mAppDataPath = Utils.getPreferredDataDirWithFile(context, "shared", null);

            File appDataPath = new File(mAppDataPath);
            // mkdirs also creates missing parents. If it fails, init still completes, and each
            // later append fails inside appendLog's try and logs an error to logcat instead.
            if (!appDataPath.exists() && !appDataPath.mkdirs()) {
                // Logging to local file will fail under these conditions
                android.util.Log.e(TAG, "Failed to create logging directory: " + appDataPath.getAbsolutePath());
            }
        }

        mInitialized = true;
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
        writeI(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
        writeD(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
        writeE(tag, message);
    }

    public static void e(String tag, String message, Throwable err) {
        android.util.Log.e(tag, message, err);
        writeE(tag, message, err);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
        writeW(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
        writeV(tag, message);
    }

    public static void writeI(String tag, String message) {
        writeMessage("I", tag, message, null);
    }

    public static void writeD(String tag, String message) {
        writeMessage("D", tag, message, null);
    }

    public static void writeE(String tag, String message) {
        // In the file, errors and warnings carry a trailing asterisk, while other levels use a
        // bare letter.
        writeMessage("E*", tag, message, null);
    }

    public static void writeE(String tag, String message, Throwable err) {
        writeMessage("E*", tag, message, err);
    }

    public static void writeW(String tag, String message) {
        writeMessage("W*", tag, message, null);
    }

    public static void writeV(String tag, String message) {
        writeMessage("V", tag, message, null);
    }

    private static void writeMessage(String level, String tag, String message, Throwable t) {
        String output = buildLogMessage(level, tag, message);
        if (t != null) {
            // Only the throwable's message is added, on its own line after the entry; a null
            // message is written as the text "null".
            output += t.getMessage() + "\n";
        }
        appendLog(output);
    }

    /**
     * A non-empty cause message gives a one-line entry; otherwise the full stack trace is logged
     * so the entry still carries detail.
     */
    public static void logException(String tag, String message, Exception e) {
        String causeMessage = e.getMessage();
        if (causeMessage != null && causeMessage.length() > 0) {
            e(tag, message + ": " + causeMessage);
        } else {
            // Get the stack trace
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();
            printWriter.close();

            e(tag, message + ": Unknown cause, printing stack trace. \n" + stackTrace);
        }
    }

    private static void appendLog(String text) {

        // Only write the log file if the flag "mUseLogFile" is set to true
        if (!mUseLogFile) return;

        if (mAppDataPath == null || mAppDataPath.length() == 0) {
            android.util.Log.e(TAG, "Failed to append log message: No data path specified");
            return;
        }

        try {
            File logFile = new File(mAppDataPath + File.separatorChar + "log.txt");
            File oldFile = new File(mAppDataPath + File.separatorChar + "log2.txt");

            // Max of 1MB per log file
            long kb = logFile.length() / 1024;

            // kb uses integer division, so rotation happens from 1,049,600 bytes (kb 1025) upward,
            // not at 1,049,599 (kb 1024). The check runs before the write, so one entry can push
            // the file past the limit. At most two files are kept.
            if (logFile.exists() && kb > (1024)) {
                android.util.Log.d(TAG, "Rotating logs");
                if (oldFile.exists()) {
                    oldFile.delete();
                }

                // The old backup was deleted just before, so nothing sits at the rename target.
                logFile.renameTo(oldFile);
            }

            // Opened in append mode and created if missing. It is closed after every message, so
            // no handle stays open between calls.
            FileWriter writer = new FileWriter(logFile, true);
            try {
                writer.write(text);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error appending log message: " + e.getMessage());
        }
    }

    public static String getLogPath() {
        return mAppDataPath;
    }

    /**
     * Builds lines shaped like "D  MM-dd HH:mm:ss.SSS  pid  tid  package  tag\tmessage\n", using
     * two-space separators and a tab before the message.
     */
    private static String buildLogMessage(String level, String tag, String message) {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12.
        int month = (cal.get(Calendar.MONTH) + 1);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millis = cal.get(Calendar.MILLISECOND);
        String sMonth = String.format(Locale.US, "%02d", month);
        String sDay = String.format(Locale.US, "%02d", day);
        String sHour = String.format(Locale.US, "%02d", hour);
        String sMinute = String.format(Locale.US, "%02d", minute);
        String sSecond = String.format(Locale.US, "%02d", second);
        String sMillis = String.format(Locale.US, "%03d", millis);
        String timeText = sHour + ":" + sMinute + ":" + sSecond + "." + sMillis;
        String dateText = sMonth + "-" + sDay + " ";
        String spacing = "  ";

        level += spacing;
        dateText += timeText + spacing;
        String pidText = android.os.Process.myPid() + spacing;
        String tidText = android.os.Process.myTid() + spacing;

        String packageText = mAppPackageName + spacing;
        String tagText = tag + "\t";
        String messageText = message + "\n";

        String messageFormat = level + dateText + pidText + tidText + packageText + tagText + messageText;
        return messageFormat;
    }
}
