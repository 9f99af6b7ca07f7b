/*
 * Tracks whether any of the app's activities are visible and broadcasts launch, background and
 * foreground changes synchronously through LocalBroadcastManager. A lifecycle callback registered
 * in onCreate counts started activities. The first start of an activity other than SplashActivity
 * sends the launch action, and later starts send foreground only if the background flag is set.
 * When the count falls to zero while the screen is on, unlocked and not daydreaming, the
 * background action is sent; onTrimMemory and the transition timer can send it too. The
 * mInBackground flag makes background and foreground strictly alternate, so repeated triggers
 * produce one broadcast per change.
 */
package com.zenvira.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvira.library.helpers.ScreenLockHelper;
import com.zenvira.library.views.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CoreApp extends Application {

    // Debugging support
    public static final String TAG = "CoreApp";

    // App Lifecycle Actions
    public static final String ACTION_APP_LAUNCHED = "com.zenvira.whitenoise.APP_LAUNCHED";
    /**
     * Sent only when mInBackground changes from false to true; ACTION_APP_FOREGROUND is sent only
     * on the reverse change.
     */
    public static final String ACTION_APP_BACKGROUND = "com.zenvira.whitenoise.APP_BACKGROUND";
    public static final String ACTION_APP_FOREGROUND = "com.zenvira.whitenoise.APP_FOREGROUND";

    // Checks App Backgrounded State
    private boolean mInBackground = false;

    // App Launched Flags
    private boolean mNewLaunch = false;

    // Activity Count
    private int mActivityCount = 0;

    // Activity Transition Timer
    private Timer mTransitionTimer;

    /**
     * Delay in milliseconds before the timer task reports background; calling stopTransitionTimer
     * within this window cancels the report.
     */
    private static final int MAX_TRANSITION_TIME = 2000;

    @Override
    public void onCreate() {
        // Create the App
        super.onCreate();

        // App will be created for the first time
        mNewLaunch = true;

        // Register the activity callbacks
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {

                // Increase activity count
                mActivityCount++;

                // Skip SplashActivity
                if (!(activity instanceof SplashActivity)) {
                    // mNewLaunch is true only from onCreate until the first non-splash start, so
                    // starting a splash screen first does not use up the launch event.
                    if (mNewLaunch) {
                        // Event to let everyone know the app launched for the first time
                        notifyAppLaunchedIfNeeded();
                        // Cleared only after the call, because notifyAppLaunchedIfNeeded checks
                        // the same flag and would send nothing if it were cleared first.
                        mNewLaunch = false;
                    } else if (wasInBackground()) {
                        // Let the application know it has returned from the background
                        notifyAppEnteredForeground();
                    }
                }

                Log.d(TAG, "Activity Started: Activity count is " + mActivityCount);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Decrease activity count
                mActivityCount--;

                // Prevent activity count from going negative
                if (mActivityCount < 0) mActivityCount = 0;

                Log.d(TAG, "Stopped: Activity count is " + mActivityCount);

                // No visible activities are left, App is in background
                if (mActivityCount == 0) {

                    // Check to see if screen is awake and not at a lock screen before notifying background state
                    ScreenLockHelper screenLockHelper = ScreenLockHelper.sharedInstance();
                    // Reaching zero because the screen turned off, locked or a daydream began is
                    // not treated as leaving the app. For example, pressing power while an
                    // activity shows drops the count to 0, but isScreenOn is false, so no
                    // background broadcast is sent.
                    boolean isScreenOn = screenLockHelper.isScreenOn(CoreApp.this.getApplicationContext());
                    boolean isLocked = screenLockHelper.isScreenLocked(CoreApp.this.getApplicationContext());
                    boolean isDayDreaming = screenLockHelper.isDayDreaming();

                    boolean exemptBackgroundTransition = (isDayDreaming || isLocked || !isScreenOn);

                    if (!exemptBackgroundTransition) {
                        notifyAppEnteredBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "App terminating.");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "App has low memory.");
    }

    /**
     * Returns whether a broadcast was sent. The notify methods and wasInBackground share one lock,
     * so flag reads and writes from the main thread and the timer thread cannot interleave.
     */
    protected synchronized boolean notifyAppLaunchedIfNeeded() {
        boolean sent = false;

        if (mNewLaunch) {
            Log.d(TAG, "App Launched.");
            notifyApp(ACTION_APP_LAUNCHED);
            sent = true;
        }

        return sent;
    }

    protected synchronized boolean notifyAppEnteredBackground() {
        boolean sent = false;

        if (!mInBackground) {
            Log.d(TAG, "App Entered Background");
            mInBackground = true;
            notifyApp(ACTION_APP_BACKGROUND);
            sent = true;
        }

        return sent;
    }

    protected synchronized boolean notifyAppEnteredForeground() {
        boolean sent = false;

        if (mInBackground) {
            Log.d(TAG, "App Entered Foreground");
            mInBackground = false;
            notifyApp(ACTION_APP_FOREGROUND);
            sent = true;
        }

        return sent;
    }

    private void notifyApp(String action) {
        // Send the local broadcast
        Intent intent = new Intent(action);
        // sendBroadcastSync runs any matching registered receivers before returning, so their
        // effects are visible as soon as the notify method returns.
        LocalBroadcastManager.getInstance(CoreApp.this).sendBroadcastSync(intent);
    }

    public synchronized boolean wasInBackground() {
        return mInBackground;
    }

    /**
     * If stopTransitionTimer is not called within MAX_TRANSITION_TIME, the timer's own thread
     * sends the background broadcast.
     */
    public synchronized void startTransitionTimer() {
        // Only used on platforms without activity lifecycle callbacks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;

        // Any pending timer is cancelled first, so at most one background task is waiting.
        stopTransitionTimer();

        mTransitionTimer = new Timer();

        mTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyAppEnteredBackground();
            }
        }, MAX_TRANSITION_TIME);
    }

    public synchronized void stopTransitionTimer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
        // The null check makes repeated stop calls harmless.
        if (mTransitionTimer == null) return;

        mTransitionTimer.cancel();
        mTransitionTimer = null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.d(TAG, "onTrimMemory called with level: " + Utils.getStringForTrimMemoryLevel(level));

        // TRIM_MEMORY_BACKGROUND (40) and the higher levels MODERATE (60) and COMPLETE (80) pass
        // this check, while UI_HIDDEN (20) does not. This can report background in cases the
        // screen checks above skipped.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            notifyAppEnteredBackground();
        }
    }
}
