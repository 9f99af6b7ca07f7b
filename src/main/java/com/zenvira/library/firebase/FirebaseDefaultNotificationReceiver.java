/*
 * Turns incoming Firebase Cloud Messaging messages that carry both a notification part and a data
 * map into a single system notification. onMessageReceived copies the title, body and sound, then
 * every data entry, into a Bundle. sendNotification attaches that Bundle as extras to the app's
 * launch intent and posts it on the push channel under one fixed id.
 */
package com.zenvira.library.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvira.library.Log;
import com.zenvira.library.NotificationUtils;
import com.zenvira.library.R;
import com.zenvira.library.Utils;

import java.util.Map;

/**
 * Only messages where both getData() and getNotification() return non-null reach sendNotification. Messages missing
 * either one post nothing here.
 */
public class FirebaseDefaultNotificationReceiver extends FirebaseMessagingService
{
    public static final String TAG = "FirebaseDefaultNotificationReceiver";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Received message from: " + remoteMessage.getFrom());



        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification noti = remoteMessage.getNotification();

        if ((data != null) && (noti != null)) {
            Bundle b = new Bundle();
            b.putString("title",noti.getTitle());
            b.putString("body",noti.getBody());
            b.putString("sound",noti.getSound());

            // The notification fields are stored first, so a data entry with the key title, body
            // or sound overwrites them in the extras. The displayed title and body still come from
            // the notification itself.
            for (String key : data.keySet()) {
                b.putString(key,data.get(key));
            }
            noti = remoteMessage.getNotification();
            sendNotification(noti.getTitle(), noti.getBody(), b);

        }
    }


    private void sendNotification(String title, String message, Bundle data) {
        // A null or empty title or body drops the message without showing or logging anything.
        if ((title == null) || (title.length() == 0)) return;
        if ((message == null) || (message.length() == 0)) return;

        // Open the app's main activity when the notification is tapped
        Intent intent = Utils.getAppIntent(this);
        // NEW_TASK is needed because a service starts this activity. CLEAR_TOP with SINGLE_TOP
        // lets an existing instance at the top of the task receive the extras instead of stacking
        // a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null) {
            intent.putExtras(data);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent, whose extras are replaced by the latest message's Bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(this,NotificationUtils.PUSH_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Because the id is fixed, each new message replaces the previous notification rather
            // than adding another.
            notificationManager.notify(NotificationUtils.FIREBASE_NOTIFICATION_ID, noticeBuilder.build());
        }

    }
}
