/*
 * Wraps a support-library media session for the engine. The session is created lazily with media
 * button and transport control handling, and its callback forwards play, pause, stop, skip next
 * and skip previous to the current Listener, with pause and stop both becoming onMediaStop.
 * setFlags turns transport flags into playback-state actions, which are held until the next
 * setPlaybackState. release deactivates and drops the session; any later call creates a fresh one,
 * which stays inactive until setMediaButtonReceiver runs again.
 */
package com.zenvira.whitenoise.library.media;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * The engine's media session: media buttons and transport controls reach the Listener, and the
 * playback state, metadata and token describe the current scene to the system and the
 * notification. The session is made on first use and again after release.
 */
public class MediaSessionHelper {

    public interface Listener {
        void onMediaPlay();
        void onMediaStop();
        void onMediaNext();
        void onMediaPrevious();
    }

    // RemoteControlClient transport flags, as passed to setFlags.
    private static final int FLAG_KEY_MEDIA_PREVIOUS = 1;
    private static final int FLAG_KEY_MEDIA_PLAY = 4;
    private static final int FLAG_KEY_MEDIA_PLAY_PAUSE = 8;
    private static final int FLAG_KEY_MEDIA_PAUSE = 16;
    private static final int FLAG_KEY_MEDIA_STOP = 32;
    private static final int FLAG_KEY_MEDIA_NEXT = 128;

    private final Context context;
    private MediaSessionCompat session;
    private Listener listener;
    /**
     * The action mask from the last setFlags call. It starts at 0, so a state set before any
     * setFlags call offers no actions.
     */
    private long actions;

    /**
     * Held in a field, so a session recreated after release gets the same callback and still
     * reaches the current listener.
     */
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            // The null check lets button presses arrive before a listener is set, or after it is
            // cleared with null, without failing.
            if (listener != null) listener.onMediaPlay();
        }

        @Override
        public void onPause() {
            if (listener != null) listener.onMediaStop();
        }

        @Override
        public void onStop() {
            if (listener != null) listener.onMediaStop();
        }

        @Override
        public void onSkipToNext() {
            if (listener != null) listener.onMediaNext();
        }

        @Override
        public void onSkipToPrevious() {
            if (listener != null) listener.onMediaPrevious();
        }
    };

    public MediaSessionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private MediaSessionCompat getSession() {
        // Activation is left to setMediaButtonReceiver, so a session created through any other
        // method starts inactive.
        if (session == null) {
            session = new MediaSessionCompat(context, "WhiteNoise");
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.setCallback(callback);
        }
        return session;
    }

    /**
     * Media buttons go to this receiver when no session is active, and the session becomes active.
     */
    public void setMediaButtonReceiver(ComponentName receiver) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(receiver);
        // Request code 0 and an equal intent mean repeated calls get the same PendingIntent back.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        getSession().setMediaButtonReceiver(pending);
        getSession().setActive(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void release() {
        if (session != null) {
            session.setActive(false);
            // Clearing the field after release makes the next getSession build a new session
            // instead of using the released one.
            session.release();
            session = null;
        }
    }

    public void setFlags(int flags) {
        long a = 0;
        if ((flags & FLAG_KEY_MEDIA_PREVIOUS) != 0) a |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        if ((flags & FLAG_KEY_MEDIA_PLAY) != 0) a |= PlaybackStateCompat.ACTION_PLAY;
        // Play-pause implies all three actions: flags 8|128 = 136 give ACTION_PLAY_PAUSE,
        // ACTION_PLAY, ACTION_PAUSE and ACTION_SKIP_TO_NEXT.
        if ((flags & FLAG_KEY_MEDIA_PLAY_PAUSE) != 0) a |= PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
        if ((flags & FLAG_KEY_MEDIA_PAUSE) != 0) a |= PlaybackStateCompat.ACTION_PAUSE;
        if ((flags & FLAG_KEY_MEDIA_STOP) != 0) a |= PlaybackStateCompat.ACTION_STOP;
        if ((flags & FLAG_KEY_MEDIA_NEXT) != 0) a |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        // Replaces the previous mask rather than adding to it, and the system sees the change only
        // with the next setPlaybackState.
        actions = a;
    }

    /**
     * 1 is playing, anything else stopped.
     */
    public void setPlaybackState(int state) {
        // Each call builds a new state with the actions from the last setFlags call, an unknown
        // position and a speed of 1.
        int s = state == 1 ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_STOPPED;
        getSession().setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(s, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
    }

    public void setMetadata(String title, String appName, Bitmap art) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, appName);
        // A null bitmap leaves the art key out, while the title and artist are put as given, even
        // when null.
        if (art != null) builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, art);
        getSession().setMetadata(builder.build());
    }

    public MediaSessionCompat.Token getSessionToken() {
        // Creates the session if needed, so a token can be taken before any receiver is set.
        return getSession().getSessionToken();
    }
}
