/*
 * Starts the app's Firebase services and keeps a local record of FCM topic subscriptions. init
 * turns on crash reporting only when is_debug is false, enables messaging auto-init and analytics
 * collection, and can create three notification channels. It then subscribes to the shared topics,
 * plus a dev topic in debug builds. subscribeTopic and unsubscribeTopic mirror each change into a
 * "topics" string set in the default PreferenceStore, which isSubscribedTopic reads back.
 */
package com.zenvira.library.firebase;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvira.library.Log;
import com.zenvira.library.NotificationUtils;
import com.zenvira.library.settings.PreferenceStore;

import io.fabric.sdk.android.Fabric;

public class FirebaseUtils {

    public static final String TAG = "FirebaseUtils";

    public static void init(Context context, boolean is_debug, boolean create_channels) {
        // An exception anywhere in this block skips the remaining steps and is only logged. For
        // example, a failure while creating the channels leaves the device with no topic
        // subscriptions.
        try {
            Log.d(TAG,"Initializing firebase with debug: " + is_debug);

            // Crash reporting only for non-debug builds
            if (!is_debug) {
                Fabric.with(context,new Crashlytics());
            }

            FirebaseMessaging.getInstance().setAutoInitEnabled(true);


            // Enable Data collection for Analytics.
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

            if (create_channels) {
                NotificationUtils.createAppChannel(context);
                NotificationUtils.createPushChannel(context);
                NotificationUtils.createMediaChannel(context);
            }
            // Subscribe to the shared "all" topic and the Android specific topic
            subscribeTopic(context, "all");
            subscribeTopic(context, "android");
            if (is_debug) {
                subscribeTopic(context, "dev");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to initialize Firebase: " + ex.getMessage());

        }
    }

    /**
     * Triggers a crash through Crashlytics. init starts Fabric only when is_debug is false.
     */
    public static void forceCrash() {
        Crashlytics.getInstance().crash();
    }

    public static void subscribeTopic(Context context, String topic) {
        try {
            // A null context or a null or empty topic returns silently, with no log entry.
            if ((context == null) || (topic == null) || (topic.length() == 0)) return;
            // The local set is updated right after the request is issued, without waiting for its
            // Task. It therefore records requested subscriptions, not confirmed ones.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            Log.d(TAG, "Firebase subscribed to topic: " + topic);
            PreferenceStore.defaultStore(context).putInStringSet("topics",topic);
        } catch (Exception ex) {
            Log.e(TAG,"Firebase failed to subscribe to topic: " +topic);
        }
    }

    /**
     * This mirrors subscribeTopic. The topic leaves the local "topics" set only after unsubscribeFromTopic
     * returns without throwing.
     */
    public static void unsubscribeTopic(Context context, String topic) {
        try {
            if ((context == null) || (topic == null) || (topic.length() == 0)) return;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            Log.d(TAG, "Firebase unsubscribed from Topic: " + topic);
            PreferenceStore.defaultStore(context).removeFromStringSet("topics",topic);
        } catch (Exception ex) {
            Log.e(TAG,"Firebase failed to unsubscribe from topic: " + topic);
        }
    }

    /**
     * Unlike the other helpers this is an instance method. It answers from the local set only, so
     * it reflects earlier subscribe and unsubscribe calls on this device, not the server state.
     */
    public boolean isSubscribedTopic(Context context, String topic) {
        if (context == null) return false;
        return PreferenceStore.defaultStore(context).stringSetContains("topics", topic);
    }
}
