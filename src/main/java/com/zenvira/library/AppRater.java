/*
 * Decides when to ask the user to rate the app, based on a count of distinct days and a count of
 * recorded events kept in a preference store. recordEvent advances both counters and, if asked,
 * prompts once readyToRate sees both at or above their thresholds and the current app version not
 * yet marked as rated. Prompting through askRateApp, or opening the store through rateApp, marks
 * the current version as rated and resets both counters, so after an app update the counting
 * starts again from zero. Thresholds fall back to the class constants when no positive value is
 * stored.
 */
package com.zenvira.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvira.library.settings.PreferenceStore;
import com.zenvira.library.views.RatingFragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* Usage Countdown */
public class AppRater {
    public static final int DAYS_UNTIL_PROMPT = 10;
    private static final boolean DEBUG = false;
    public static final int EVENTS_UNTIL_PROMPT = 100;
    private static final String KEY_LAST_DATE = "last_date";
    private static final String KEY_DAY_COUNT = "day_count";
    private static final String KEY_EVENT_COUNT = "event_count";
    private static final String KEY_VERSION_RATED = "version_rated";
    private static final String KEY_DAYS_REQUIRED = "days_required";
    private static final String KEY_EVENTS_REQUIRED = "events_required";
    public static final String TAG = "AppRater"; // Debug tag
    /**
     * Compared against the stored rated version; since it changes with each app version, haveRated
     * becomes false again after an update.
     */
    private String _currentVersion = "";
    private static AppRater _rater;
    /**
     * Counters, thresholds and the rated version are kept in the "com.zenvira.apprater" store, so
     * they survive restarts.
     */
    private PreferenceStore _raterPreferences;
    private String _ratingTitle = "";
    private String _ratingMessage = "";
    private boolean _enabled = true;
    private boolean _useRatingActivity = false;

    /**
     * Called only through sharedInstance, so a null context on the first call throws
     * IllegalArgumentException from there.
     */
    private AppRater(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        _raterPreferences = PreferenceStore.withName(context, "com.zenvira.apprater");

        // Get current version
        _currentVersion = Utils.getAppVersion(context);

        // Setup some placeholder text for the title and message.
        String appname = Utils.getAppName(context);
        // Both texts get the app name through the format placeholders in the string resources, and
        // setRatingTitle and setRatingMessage can replace them.
        _ratingTitle = String.format(context.getString(R.string.rating_title_common), appname);
        _ratingMessage = String.format(context.getString(R.string.apprater_message_placeholder), appname);

        Log.i(TAG, "AppRater initialized for version: " + _currentVersion);
    }

    public static synchronized AppRater sharedInstance(Context context) {
        // The context is used only on the first call, and later calls return the existing instance
        // and ignore the context they pass.
        if (_rater == null) {
            _rater = new AppRater(context);
        }
        return _rater;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public void setUseRatingActivity(boolean bActivity) {
        _useRatingActivity = bActivity;
    }

    public void reset() {
        if (_raterPreferences != null) {
            _raterPreferences.clear();
        }
    }

    public void recordEvent(Activity activity, boolean askIfReady) {
        if (!_enabled) {
            return;
        }

        DateFormat mediumStyle = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
        // Days are compared as medium-style date strings in the default locale, so every event on
        // the same calendar date adds to the event count but only the first one adds to the day
        // count. Example: events on three separate dates leave a day count of 3.
        String today = mediumStyle.format(new Date());
        String lastDate = _raterPreferences.getString(KEY_LAST_DATE, null);

        // If it hasn't been recorded, count a new day;
        boolean newDay = (lastDate == null || !today.equals(lastDate));

        // If the day is different than today, incremement the day count.
        if (newDay) {
            int daycount = _raterPreferences.getInt(KEY_DAY_COUNT, 0);
            _raterPreferences.putInt(KEY_DAY_COUNT, daycount + 1);
            _raterPreferences.putString(KEY_LAST_DATE, today);
        }

        // Increment the events count
        int eventCount = _raterPreferences.getInt(KEY_EVENT_COUNT, 0);
        _raterPreferences.putInt(KEY_EVENT_COUNT, eventCount + 1);
        if (newDay) {
            Log.i(TAG, "AppRater recorded a new day: " + description());
        }

        // Readiness is checked after both counters move, so the event that reaches the thresholds
        // is the one that prompts. Example: with the defaults, the 100th event on the 10th day
        // makes readyToRate return true.
        if (askIfReady && readyToRate()) {
            askRateApp(activity);
        }
    }

    public boolean readyToRate() {
        if (!_enabled) {
            return false;
        }

        // Already rated.
        if (haveRated()) {
            return false;
        }

        // Ready once there are enough days and events.
        return (totalDays() >= daysRequired() && totalEvents() >= eventsRequired());
    }

    private void trackRating() {
        // Record they have rated this version.
        _raterPreferences.putString(KEY_VERSION_RATED, _currentVersion);
        // Zeroing the counters means that, after the version changes, readyToRate needs a full new
        // set of days and events.
        _raterPreferences.putInt(KEY_DAY_COUNT, 0);
        _raterPreferences.putInt(KEY_EVENT_COUNT, 0);
    }

    public void rateApp(Activity activity) {
        if (!_enabled) {
            return;
        }

        if (activity != null) {
            trackRating();
            String url = Utils.getRatingURL(activity);
            Log.d(TAG, "Opening rating url: " + url);
            Utils.openURL(activity, url);
        }
    }

    public void askRateApp(final Activity activity) {
        if (!_enabled) {
            return;
        }

        if (activity != null) {
            // The version is marked as rated before anything is shown, so choosing Later or
            // leaving the rating activity still stops further prompts for this version.
            trackRating();
            if (_useRatingActivity) {
                if (RatingFragmentActivity.showFromActivity(activity)) {
                    Log.d(TAG, "Showing rating activity.");
                }
            } else {
                Log.d(TAG, "Showing rating dialog.");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(_ratingTitle).setMessage(_ratingMessage)
                        .setPositiveButton(R.string.rate_app, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // rateApp calls trackRating again and then opens the store rating
                                // URL.
                                rateApp(activity);
                            }
                        }).setNegativeButton(R.string.later, null).setCancelable(false)
                        .create().show();
            }
        }
    }

    public void setRatingMessage(String message) {
        if (message != null && message.length() > 0) {
            _ratingMessage = message;
        }
    }

    public void setRatingTitle(String title) {
        if (title != null && title.length() > 0) {
            _ratingTitle = title;
        }
    }

    public boolean haveRated() {
        String rated = _raterPreferences.getString(KEY_VERSION_RATED, null);
        // A null stored value means no version was ever marked, so the app counts as not rated.
        return (rated != null && rated.equals(_currentVersion));
    }

    public int daysRequired() {
        int value = _raterPreferences.getInt(KEY_DAYS_REQUIRED, 0);

        // Use the default days required.
        if (value <= 0) {
            value = DAYS_UNTIL_PROMPT;
        }
        return value;
    }

    public int eventsRequired() {
        int value = _raterPreferences.getInt(KEY_EVENTS_REQUIRED, 0);

        // Use the default events required
        if (value <= 0) {
            value = EVENTS_UNTIL_PROMPT;
        }
        return value;
    }

    public void setDaysRequired(int value) {
        // Don't continue with invalid days.
        if (value <= 0) {
            return;
        }
        _raterPreferences.putInt(KEY_DAYS_REQUIRED, value);
        Log.i(TAG, "Apprater setting new days required: " + description());
    }

    public void setEventsRequired(int value) {
        // Don't continue with invalid value.
        if (value <= 0) {
            return;
        }

        _raterPreferences.putInt(KEY_EVENTS_REQUIRED, value);
        Log.i(TAG, "Apprater setting new events required: " + description());
    }

    public int totalDays() {
        return _raterPreferences.getInt(KEY_DAY_COUNT, 0);
    }

    public int totalEvents() {
        return _raterPreferences.getInt(KEY_EVENT_COUNT, 0);
    }

    public String description() {
        return String.format(Locale.US,"AppRater days: %d/%d events: %d/%d debug: %b rated: %b ready: %b",
                totalDays(), daysRequired(), totalEvents(), eventsRequired(), DEBUG,
                haveRated(), readyToRate()
        );
    }

    public void setReadyToRate() {
        // Set state so the user wants to rate.
        _raterPreferences.putString(KEY_VERSION_RATED, "");
        // Setting each counter equal to its threshold makes both comparisons in readyToRate pass,
        // and the rated version written by trackRating is overwritten.
        _raterPreferences.putInt(KEY_DAY_COUNT, daysRequired());
        _raterPreferences.putInt(KEY_EVENT_COUNT, eventsRequired());
    }
}
