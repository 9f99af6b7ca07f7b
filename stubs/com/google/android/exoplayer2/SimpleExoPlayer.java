/* Stand-in for ExoPlayer 2 (not served here): only what SimpleAudioPlayer calls. The player hands
 * on to android.media.MediaPlayer: prepare, play when ready, volume, stop, release, position, and
 * looping by count or forever. */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);
    private int loopsLeft;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        releasePlayer();
        int loops = 1;
        if (source instanceof LoopingMediaSource) {
            loops = ((LoopingMediaSource) source).loopCount;
            source = ((LoopingMediaSource) source).childSource;
        }
        // Only an ExtractorMediaSource, bare or wrapped in one LoopingMediaSource, can be prepared
        // in this stub; any other source throws ClassCastException here, whereas ExoPlayer accepts
        // any MediaSource.
        ExtractorMediaSource media = (ExtractorMediaSource) source;
        loopsLeft = loops;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(loops == Integer.MAX_VALUE);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(volume, volume);
                if (playWhenReady) mp.start();
                setState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (--loopsLeft > 0) {
                    mp.seekTo(0);
                    mp.start();
                } else {
                    setState(STATE_ENDED);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fireError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(media.dataSourceFactory.context, media.uri);
            mediaPlayer.prepareAsync();
            // Reported with the next play-when-ready change or when ready, as ExoPlayer does.
            state = STATE_BUFFERING;
        } catch (Exception e) {
            fireError(new ExoPlaybackException(e.getMessage()));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        // This stub notifies listeners on every call, even when the flag is unchanged, while
        // ExoPlayer notifies only when playWhenReady actually changes.
        fireStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    /** Kept only: MediaPlayer would start playing when given a speed. */
    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
    }

    public long getCurrentPosition() {
        return mediaPlayer == null || state == STATE_BUFFERING ? 0 : mediaPlayer.getCurrentPosition();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        fireStateChanged();
    }

    private void fireStateChanged() {
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    /** Errors arrive later on the player's thread, never inside the call that caused them. */
    private void fireError(final ExoPlaybackException error) {
        state = STATE_IDLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) l.onPlayerError(error);
            }
        });
    }
}
