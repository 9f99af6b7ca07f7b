/*
 * Routes log records that the MoPub SDK writes through java.util.logging into the app's own Log
 * class. initialize attaches one LogHandler to the "com.mopub" logger, guarded by a static flag.
 * After that, each published record is filtered, has its message and any stack trace joined, is
 * mapped from its java.util.logging level to an Android priority, and is written under the "MoPub"
 * tag by the matching Log.write method.
 */
package com.zenvira.ads;

import com.zenvira.library.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class MoPubAppLogger {
    private static boolean initialized = false;
    /** MoPub logging handler that passes to our custom logger.
     */
    private static class LogHandler extends Handler {
        /**
         * Maps each standard java.util.logging level to an Android log priority, with FINEST,
         * FINER and FINE all collapsing to VERBOSE. Levels not in the map, such as ALL or custom
         * levels, fall back to VERBOSE in publish.
         */
        private final static Map<Level, Integer> levelPriorities
                = new HashMap<Level, Integer>(7);
        static {
            levelPriorities.put(Level.FINEST, android.util.Log.VERBOSE);
            levelPriorities.put(Level.FINER, android.util.Log.VERBOSE);
            levelPriorities.put(Level.FINE, android.util.Log.VERBOSE);
            levelPriorities.put(Level.CONFIG, android.util.Log.DEBUG);
            levelPriorities.put(Level.INFO, android.util.Log.INFO);
            levelPriorities.put(Level.WARNING, android.util.Log.WARN);
            levelPriorities.put(Level.SEVERE, android.util.Log.ERROR);
        }

        public LogHandler() {
        }

        @Override public void publish(LogRecord record) {
            // isLoggable checks the record against this handler's level and filter, so records
            // that fail either are dropped before any message is built.
            if (!isLoggable(record)) {
                return;
            }

            String message = record.getMessage() + '\n';

            Throwable t = record.getThrown();
            if (t != null) {
                message += android.util.Log.getStackTraceString(t);
            }

            // Example: a WARNING record with a thrown exception becomes its message, a newline and
            // the stack trace, and goes to Log.writeW.
            int priority = levelPriorities.containsKey(record.getLevel()) ?
                    levelPriorities.get(record.getLevel()) : android.util.Log.VERBOSE;
            switch(priority) {
                case android.util.Log.DEBUG:
                    Log.writeD("MoPub", message);
                    break;
                case android.util.Log.ERROR:
                    Log.writeE("MoPub", message);
                    break;
                case android.util.Log.INFO:
                    Log.writeI("MoPub", message);
                    break;
                case android.util.Log.WARN:
                    Log.writeW("MoPub", message);
                    break;
                case android.util.Log.VERBOSE:
                    Log.writeV("MoPub", message);
                    break;
                default:
                    Log.v("MoPub", message);
                    break;
            }
        }

        @Override public void flush() {
            // Nothing.
        }

        @Override public void close() throws SecurityException {
            // Nothing.
        }
    }

    public static void initialize() {
        // The flag stops a second call from adding another handler, which would write every SDK
        // record twice.
        if (!initialized) {
            Logger mopubLogger = Logger.getLogger("com.mopub");
            final Handler loggerHandler = new LogHandler();
            mopubLogger.addHandler(loggerHandler);
            initialized = true;
            Log.i("MoPub", "MoPubAppLogger initialized.");
        }
    }
}
