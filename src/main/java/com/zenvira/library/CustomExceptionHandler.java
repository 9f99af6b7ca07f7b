package com.zenvira.library;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final static String TAG = "CustomExceptionHandler";

    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler = null;

    /**
     * Captures whatever handler is installed now, so create this before passing it to
     * Thread.setDefaultUncaughtExceptionHandler. Created after, it would capture and call itself.
     */
    public CustomExceptionHandler() {
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // Get the stack trace
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        String stackTrace = stringWriter.toString();
        printWriter.close();

        // Log it so we can see it in the log
        Log.e(TAG, "Uncaught exception: \n" + stackTrace);

        // If there was a previous exception handler then signal it
        if (mDefaultExceptionHandler != null) {
            // Chaining to the earlier handler keeps its usual crash handling after the trace is
            // logged.
            mDefaultExceptionHandler.uncaughtException(thread, exception);
        }
    }
}
