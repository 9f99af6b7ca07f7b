/*
 * Measures wall-clock time between start and stop and logs it under a label; stop always writes
 * the log line.
 */
package com.zenvira.library;

import java.util.Locale;

public class Profiler {
    public static final String TAG = "Profiler";
    private long mStartTime = 0, mStopTime = 0;
    private String mName = TAG;

    public void start(String name) {
        // A null or empty name keeps the previous label, which starts as TAG.
        if (name != null && !name.isEmpty()) mName = name;
        reset();
        mStartTime = System.currentTimeMillis();
    }

    public void stop() {
        mStopTime = System.currentTimeMillis();
        print();
    }

    /**
     * Between start and stop mStopTime is still 0, so the result is negative; after stop, for
     * example, 1500 - 1200 gives 300 ms.
     */
    public long getElapsedTime() {
        return mStopTime - mStartTime;
    }

    public void print() {
        Log.d(TAG, String.format(Locale.US, "%s finished with elapsed time of %dms", mName, getElapsedTime()));
    }

    public void reset() {
        mStartTime = 0;
        mStopTime = 0;
    }
}
