// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: no analytics service is reached
// here; the collection flag is kept and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = false;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i("FirebaseAnalytics", "Analytics collection enabled: " + enabled);
    }
}
