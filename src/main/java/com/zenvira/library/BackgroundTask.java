/*
 * Runs a Runnable on a shared single worker thread and reports its start and end on the main
 * thread. run posts to the main looper, which calls onTaskStarting and then queues the task on a
 * lazily created single-thread executor. When the task returns, onTaskCompleted is posted back to
 * the main looper.
 */
package com.zenvira.library;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTask {
    public static final String TAG = "BackgroundTask";
    private static ExecutorService _executor;

    public interface TaskListener {
        void onTaskStarting();

        void onTaskCompleted();
    }

    public static void run(Runnable task) {
        run(task, null);
    }

    public static void run(final Runnable task, final TaskListener listener) {
        if (task == null) {
            Log.e(TAG, "Ignoring invalid task.");
            return;
        }

        // Create a callback handle for main thread
        final Handler handle = new Handler(Looper.getMainLooper());

        // Get on main thread to execute
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTaskStarting();
                }

                BackgroundTask.execute(task, handle, listener);
            }
        });
    }

    private static void execute(final Runnable task, final Handler callbackHandle, final TaskListener listener) {
        // This runs only from the runnable posted to the main looper, so the lazy creation always
        // happens on that one thread. The single worker runs queued tasks one at a time, in the
        // order they were submitted.
        if (_executor == null) {
            _executor = Executors.newSingleThreadExecutor();
        }

        // The executor calls this Thread's run directly on its worker thread, and if the task
        // throws, the completion callback is skipped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();

                // Should be off main thread.
                BackgroundTask.notifyCompleted(callbackHandle, listener);
            }
        });
        _executor.execute(thread);
    }

    private static void notifyCompleted(Handler handler, final TaskListener listener) {
        if (listener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskCompleted();
            }
        });
    }
}
