/*
 * Keeps the analytics settings in static fields and turns screen views, events and timings into
 * log lines tagged with the tracking id. init walks the xml resource with a pull parser: each
 * start tag's "name" attribute is remembered, and the text that follows is assigned to the
 * matching setting. Until init reads a tracking id it stays null, which shows as "null" in each
 * log line. Activity start logs a screen view only while auto tracking is on.
 */
package com.zenvira.library.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenvira.library.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static analytics wrapper. init reads the tracker settings from the app's analytics xml
 * (ga_trackingId, ga_autoActivityTracking); the analytics service is outside this project, so
 * each hit goes to the log, tagged with the tracking id.
 */
public class GAHelper {
    public static final String TAG = "GAHelper";

    private static String sTrackingId = null;
    private static boolean sAutoTrackActivities = false;

    public static void init(Context context, int xmlRes) {
        try {
            XmlResourceParser parser = context.getResources().getXml(xmlRes);
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Remembers the name attribute of the latest start tag; a tag without one sets
                    // it to null, so that tag's text is ignored.
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    if (name.equals("ga_trackingId")) sTrackingId = parser.getText().trim();
                    else if (name.equals("ga_autoActivityTracking")) sAutoTrackActivities = Boolean.parseBoolean(parser.getText().trim());
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e(TAG, "Failed to read analytics settings: " + e.getMessage());
        }
        Log.d(TAG, "Analytics tracker " + sTrackingId + " auto activity tracking " + sAutoTrackActivities);
    }

    public static void setAutoTrackActivities(boolean enabled) {
        sAutoTrackActivities = enabled;
    }

    public static boolean isAutoTrackingActivities() {
        return sAutoTrackActivities;
    }

    public static void onActivityStart(Activity activity) {
        if (sAutoTrackActivities) {
            // The view name is the activity's fully qualified class name.
            sendView(activity.getClass().getName());
        }
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "Activity stopped: " + activity.getClass().getName());
    }

    public static void sendView(String viewName) {
        hit("screenview", viewName);
    }

    public static void sendEvent(String category, String action, String label) {
        hit("event", category + " / " + action + " / " + label);
    }

    public static void sendTimingMetric(String category, long metricValue, String variable, String label, long intervalMillis) {
        // For example, category "sound", variable "load", label "rain", interval 120 and metric 3
        // log as "sound / load / rain 120 ms, metric 3".
        hit("timing", category + " / " + variable + " / " + label + " " + intervalMillis + " ms, metric " + metricValue);
    }

    private static void hit(String type, String text) {
        Log.i(TAG, "Analytics " + type + " [" + sTrackingId + "]: " + text);
    }
}
