/*
 * Gives callers one builder interface for notifications, so they need not branch on platform level
 * themselves. The constructor picks the implementation once. On Lollipop or later, when a media
 * session is requested, it uses the framework builder with a media style attached. Otherwise it
 * uses the support-library compat builder. Callers fetch it with getBuilder, call setters in any
 * order, then call build; on the compat path the two media-only calls do nothing.
 */
package com.zenvira.library.helpers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

public class NotificationHelper {
    private BuilderInterface mBuilder;

    /**
     * Passing false for setupMediaSession forces the compat builder even on Lollipop and later, so
     * the media style is never attached.
     */
    public NotificationHelper(Context context, boolean setupMediaSession) {

        // Make sure were running on Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && setupMediaSession) {
            mBuilder = new MediaStyleBuilder(context);
        } else {
            mBuilder = new CompatBuilder(context);
        }
    }

    /**
     * Returns the same instance on every call, so setters from different callers add up on one
     * builder, and build reflects whatever has been set so far.
     */
    public BuilderInterface getBuilder() {
        return mBuilder;
    }

    /**
     * Forwards each call to a support-library NotificationCompat.Builder; used below Lollipop or
     * when no media session was requested.
     */
    private class CompatBuilder implements BuilderInterface {
        private NotificationCompat.Builder mBuilder;

        public CompatBuilder(Context context) {
            mBuilder = new NotificationCompat.Builder(context);
        }

        @Override
        public void setContentTitle(String title) {
            mBuilder.setContentTitle(title);
        }

        @Override
        public void setContentText(String text) {
            mBuilder.setContentText(text);
        }

        @Override
        public void setContentInfo(String info) {
            mBuilder.setContentInfo(info);
        }

        @Override
        public void setSubText(String text) {
            mBuilder.setSubText(text);
        }

        @Override
        public void setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
        }

        @Override
        public void setDeleteIntent(PendingIntent intent) {
            mBuilder.setDeleteIntent(intent);
        }

        @Override
        public void setWhen(long when) {
            mBuilder.setWhen(when);
        }

        @Override
        public void setSmallIcon(int icon) {
            // A zero resource id is skipped, so any small icon set earlier stays in place rather
            // than being cleared.
            if (icon != 0) {
                mBuilder.setSmallIcon(icon);
            }
        }

        @Override
        public void setLargeIcon(Bitmap icon) {
            // A null bitmap is ignored, keeping any large icon set earlier.
            if (icon != null) {
                mBuilder.setLargeIcon(icon);
            }
        }

        @Override
        public void setPriority(int priority) {
            mBuilder.setPriority(priority);
        }

        @Override
        public void setOngoing(boolean isOngoing) {
            mBuilder.setOngoing(isOngoing);
        }

        @Override
        public void addAction(int icon, String title, PendingIntent pendingIntent) {
            mBuilder.addAction(icon, title, pendingIntent);
        }

        @Override
        public void addExtras(Bundle bundle) {
            mBuilder.addExtras(bundle);
        }

        @Override
        public void setCategory(String category) {
            mBuilder.setCategory(category);
        }

        @Override
        public void setVisibility(int visibility) {
            mBuilder.setVisibility(visibility);
        }

        @Override
        public Notification build() {
            return mBuilder.build();
        }

        // Media sessions are not supported by the compat builder.
        @Override
        public void setSessionToken(MediaSessionCompat.Token token) {}

        /**
         * Compact-view action indices have no media style to go into here, so they are dropped.
         */
        @Override
        public void setShowActionsInCompactView(int... actions) {}
    }

    /**
     * Uses the framework Notification.Builder because Notification.MediaStyle only exists from
     * Lollipop on; the constructor above only creates this class after that SDK check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class MediaStyleBuilder implements BuilderInterface {

        private Notification.Builder mBuilder;
        /**
         * Kept as a field so setShowActionsInCompactView and setSessionToken can change the style
         * object that was attached in the constructor.
         */
        private Notification.MediaStyle mMediaStyle;

        public MediaStyleBuilder(Context context) {
            mBuilder = new Notification.Builder(context);
            mMediaStyle = new Notification.MediaStyle();
            // The style is attached up front; later calls change this same object instead of
            // calling setStyle again.
            mBuilder.setStyle(mMediaStyle);
        }

        @Override
        public void setContentTitle(String title) {
            mBuilder.setContentTitle(title);
        }

        @Override
        public void setContentText(String text) {
            mBuilder.setContentText(text);
        }

        @Override
        public void setSubText(String text) {
            mBuilder.setSubText(text);
        }

        @Override
        public void setContentInfo(String info) {
            mBuilder.setContentInfo(info);
        }

        @Override
        public void setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
        }

        @Override
        public void setDeleteIntent(PendingIntent intent) {
            mBuilder.setDeleteIntent(intent);
        }

        @Override
        public void setWhen(long when) {
            mBuilder.setWhen(when);
        }

        @Override
        public void setSmallIcon(int icon) {
            if (icon != 0) {
                mBuilder.setSmallIcon(icon);
            }
        }

        @Override
        public void setLargeIcon(Bitmap icon) {
            if (icon != null) {
                mBuilder.setLargeIcon(icon);
            }
        }

        @Override
        public void setPriority(int priority) {
            mBuilder.setPriority(priority);
        }

        @Override
        public void setOngoing(boolean isOngoing) {
            mBuilder.setOngoing(isOngoing);
        }

        @Override
        public void addAction(int icon, String title, PendingIntent pendingIntent) {
            mBuilder.addAction(icon, title, pendingIntent);
        }

        @Override
        public void addExtras(Bundle bundle) {
            mBuilder.addExtras(bundle);
        }

        @Override
        public void setCategory(String category) {
            mBuilder.setCategory(category);
        }

        @Override
        public void setVisibility(int visibility) {
            mBuilder.setVisibility(visibility);
        }

        @Override
        public void setShowActionsInCompactView(int... actions) {
            // The values are indices into the actions added with addAction, in the order they were
            // added; for example, passing 0 and 2 shows the first and third actions in the compact
            // view.
            mMediaStyle.setShowActionsInCompactView(actions);
        }

        @Override
        public void setSessionToken(MediaSessionCompat.Token token) {

            // A null token leaves the style without a media session instead of failing.
            if (token == null) {
                return;
            }

            // The compat token wraps the framework token and getToken returns it as an Object; on
            // Lollipop and later that object is a MediaSession.Token, so the cast holds.
            MediaSession.Token sessionToken = (MediaSession.Token) token.getToken();
            mMediaStyle.setMediaSession(sessionToken);
        }

        @Override
        public Notification build() {
            return mBuilder.build();
        }
    }

    /**
     * The shared surface for both builders; every setter applies to the notification that build
     * later returns.
     */
    public interface BuilderInterface {
        void setContentTitle(String title);
        void setContentText(String text);
        void setSubText(String text);
        void setContentInfo(String info);
        void setContentIntent(PendingIntent intent);
        void setDeleteIntent(PendingIntent intent);
        void setWhen(long when);
        void setSmallIcon(int icon);
        void setLargeIcon(Bitmap icon);
        void setPriority(int priority);
        void setOngoing(boolean isOngoing);
        void addAction(int icon, String title, PendingIntent pendingIntent);
        void addExtras(Bundle bundle);
        void setCategory(String category);
        void setVisibility(int visibility);
        /**
         * This call and setSessionToken only have an effect on the media-style builder.
         */
        void setShowActionsInCompactView(int... actions);
        void setSessionToken(MediaSessionCompat.Token token);

        Notification build();
    }
}
