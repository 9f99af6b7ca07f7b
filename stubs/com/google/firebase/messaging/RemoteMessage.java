// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage. The message
// is a Bundle: "from" is the sender, "gcm.notification.title" / ".body" / ".sound" form the
// notification part (present when a title or body is given), every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : mBundle.keySet()) {
            if (!key.equals("from") && !key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, String.valueOf(mBundle.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (mBundle.getString(NOTIFICATION_PREFIX + "title") == null && mBundle.getString(NOTIFICATION_PREFIX + "body") == null) {
            return null;
        }
        return new Notification(mBundle);
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;
        private final String mSound;

        private Notification(Bundle bundle) {
            mTitle = bundle.getString(NOTIFICATION_PREFIX + "title");
            mBody = bundle.getString(NOTIFICATION_PREFIX + "body");
            mSound = bundle.getString(NOTIFICATION_PREFIX + "sound");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public String getSound() {
            return mSound;
        }
    }
}
