/*
 * Sets up the three notification channels used on Android 8.0 and later, and handles notifications
 * that carry a "link" extra. handleLinkNotification opens the link from a launching intent, and
 * sendLinkTestNotification posts a sample on the push channel to exercise that path. Each channel
 * method does nothing when the context or the NotificationManager is null, or below API 26. They
 * can be called repeatedly, because re-creating an existing channel ID keeps the settings the user
 * changed.
 */
package com.zenvira.library;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Manages android notification channels
 */

public class NotificationUtils {
    public static final String TAG = "NotificationUtils";

    public final static String PUSH_CHANNEL = "push";
    public final static String MEDIA_CHANNEL = "media";
    public final static String APP_CHANNEL = "app";


    // System Notification IDs
    public static final int REFRESH_NOTIFICATION_ID   = 1;
    public static final int DOWNLOAD_NOTIFICATION_ID  = 2;
    public static final int MEDIA_NOTIFICATION_ID     = 3;
    public static final int FIREBASE_NOTIFICATION_ID  = 4;

    // ------------------------------
    // API >= 26
    // ------------------------------

    @TargetApi(Build.VERSION_CODES.O)
    public static void createPushChannel(Context context) {
        if (context == null) {
            return;
        }

        // @TargetApi only silences lint. This runtime check is what keeps NotificationChannel from
        // being used on older releases, where that class does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Access the system notification manager
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null)
                return;

            // Get channel metadata
            String name = context.getString(R.string.push_channel_name);
            String descriptionText = context.getString(R.string.push_channel_description);

            // Construct a new channel for push
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(descriptionText);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // Create the channel
            manager.createNotificationChannel(channel);

            // Delete old default channel (if it exists)
            manager.deleteNotificationChannel("playapod_default");
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createMediaChannel(Context context) {
        if (context == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Access the system notification manager
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null)
                return;

            // Get channel metadata name and description
            String name = context.getString(R.string.media_channel_name);
            String descriptionText = context.getString(R.string.media_channel_description);

            // IMPORTANCE_LOW together with a null sound keeps media notifications silent, and the
            // badge and lights are also turned off.
            NotificationChannel channel = new NotificationChannel(MEDIA_CHANNEL, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(descriptionText);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            manager.createNotificationChannel(channel);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createAppChannel(Context context) {
        if (context == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Access the system notification manager
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null)
                return;

            // Get channel metadata name and description
            String name = context.getString(R.string.app_channel_name);
            String descriptionText = context.getString(R.string.app_channel_description);

            NotificationChannel channel = new NotificationChannel(APP_CHANNEL, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(descriptionText);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            manager.createNotificationChannel(channel);
        }
    }

    public static boolean handleLinkNotification(Context context, Intent intent) {
        if (context == null || intent == null)
            return false;

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return false;

        boolean consumed = false;

        // The default makes a missing link read as "", and an empty link is not opened.
        String  link = bundle.getString("link", "");
        // Removing the extra means that handling the same intent again does not open the link a
        // second time.
        intent.removeExtra("link");
        if(link != null && link.length() > 0) {
            Utils.openURL(context, link, true);
            consumed = true;
        }

        // Returns true only when a non-empty link was passed to Utils.openURL.
        return consumed;
    }

    /**
     * Posts a push-channel notification whose tap opens the app's main activity. The link extra
     * is then picked up by handleLinkNotification.
     */
    public static void sendLinkTestNotification(Context context) {
        if (context == null)
            return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(Utils.getAppName(context));
        builder.setContentText("This is a local test notification with a link payload.");
        builder.setAutoCancel(true);

        Bundle bundle = new Bundle();
        bundle.putString("link", "https://developer.android.com");
        bundle.putString("message", "Test Payload with a link.");
        // These are notification extras. A tap delivers the copy put on notifyIntent below, and
        // that copy is what handleLinkNotification receives.
        builder.setExtras(bundle);

        Intent notifyIntent = Utils.getAppIntent(context);
        // NEW_TASK with CLEAR_TASK replaces any existing task, so the main activity starts anew
        // with these extras in its launching intent.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifyIntent.putExtras(bundle);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // With request code 1 and FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent
        // and replaces its extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notifyIntent, flags);
        builder.setContentIntent(pendingIntent);

        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifier != null) {
            // This fixed ID is separate from the constants 1 to 4 above, so each test replaces the
            // previous one instead of stacking. On API 26 and later the notification shows only if
            // the push channel was created.
            int notificationId = 999;
            notifier.notify(notificationId, builder.build());
        }
    }
}
