/*
 * Collects named startup tasks in a process-wide instance and runs them in one batch off the main
 * thread. initApp hands a single Runnable to BackgroundTask, which runs each queued task in
 * insertion order and times the batch with a Profiler. The completion listener is then called
 * through BackgroundTask's main-thread callback.
 */
package com.zenvira.library;

import java.util.ArrayList;
import java.util.Iterator;

public class AppInitializer {
    public static final String TAG = "AppInitializer";
    private static AppInitializer _initializer;
    private final ArrayList<InitTask> _tasks;

    public interface InitCompleteListener {
        void onAppInitialized();
    }

    public static class InitTask
    {
        private String _name = "";
        private Runnable _task = null;

        public InitTask(String name, Runnable task) {
            _name = name;
            _task = task;
        }

        public String name() {
            return _name;
        }

        public Runnable task() {
            return _task;
        }
    }

    private AppInitializer() {
        _tasks = new ArrayList<InitTask>();
    }

    public static synchronized AppInitializer sharedInstance() {
        if (_initializer == null) {
            _initializer = new AppInitializer();
        }
        return _initializer;
    }

    public void addTask(InitTask task) {
        // InitTask does not override equals, so contains rejects only the same instance added
        // twice, and two tasks with equal names are both kept.
        if (task == null || _tasks.contains(task)) {
            return;
        }

        _tasks.add(task);
    }

    public void initApp(final InitCompleteListener listener) {
        // With no tasks, the listener is called right away on the caller's thread instead of being
        // posted to the main thread.
        if (_tasks.size() == 0) {
            if (listener != null) {
                listener.onAppInitialized();
            }
            return;
        }

        Log.d(TAG, "Executing " + _tasks.size() + " init task(s).");

        BackgroundTask.run(new Runnable() {
            @Override
            public void run() {
                Profiler track = new Profiler();
                track.start(TAG);
                Iterator<InitTask> it = _tasks.iterator();
                while(it.hasNext()) {
                    InitTask task = it.next();
                    if (task.task() != null) {
                        Log.d(TAG, "Executing init task: " + task.name());
                        task.task().run();
                    }
                    // Each task is removed after it runs, so a later initApp call runs only the
                    // tasks added since then.
                    it.remove(); // remove while iterating to prevent concurrent modification error
                }
                track.stop();
            }
        }, new BackgroundTask.TaskListener() {
            @Override
            public void onTaskStarting() {
            }

            @Override
            public void onTaskCompleted() {
                if (listener != null) {
                    listener.onAppInitialized();
                }
            }
        });
    }
}
