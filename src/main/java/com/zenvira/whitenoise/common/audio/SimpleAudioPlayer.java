/*
 * Wraps one ExoPlayer instance behind the AudioPlayer interface and turns ExoPlayer state
 * callbacks into PlayerListener calls. The constructor builds the player and applies the stored
 * volume and speed. prepare builds a media source from a URI string, optionally looping it, hands
 * it to the player and reports onPrepared or onPrepareFailed. play and pause drive the player's
 * playWhenReady flag, and onPlayerStateChanged maps the states that follow, using the ended flag
 * so that the pause after a finished track is reported as onCompleted. After releasePlayer,
 * isPlayerReady stays false, so play, pause, isPlaying, setVolume, setSpeed and getPosition stop
 * touching the player.
 */
package com.zenvira.whitenoise.common.audio;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zenvira.library.Log;

public class SimpleAudioPlayer implements ExoPlayer.EventListener, AudioPlayer
{
    private static final String LOG_TAG = "SimpleAudioPlayer";

    private String userAgent = "";
    private Context context;
    private MediaSource mediaSource;
    private SimpleExoPlayer player;
    private PlayerListener listener;
    /**
     * Set to true only by releasePlayer and never cleared, so a released instance cannot play
     * again.
     */
    private boolean released = false;
    private boolean stopped = false;
    /**
     * Set when the track reaches STATE_ENDED while playing and cleared when a later ready state
     * reports playing; read when playWhenReady turns false to choose onCompleted over onPaused.
     */
    private boolean ended = false;
    /**
     * Defaults applied in the constructor; setVolume keeps this within 0..1 and setSpeed keeps
     * speed within 0.5..2.0.
     */
    private float volume = 1.0f;
    private float speed = 1.0f;

    private SimpleAudioPlayer(final Context context, String userAgent)
    {
        super();
        // The application context is stored for the life of this object and reused by every
        // createSource call, so the caller's context is not kept.
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;

        // music player will use Exoplayer.  Create a new one and configure it
        player = createPlayer();
        // Runs after createPlayer so isPlayerReady is already true and the default volume and
        // speed actually reach the player.
        setVolume(volume);
        setSpeed(speed);
        released = false;
    }

    public static SimpleAudioPlayer create(final Context context, final String userAgent)
    {
        return new SimpleAudioPlayer(context, userAgent);
    }

    public synchronized void setListener(PlayerListener listener)
    {
        this.listener = listener;
    }

    @Override
    public synchronized boolean prepare(String path, int repeatCount)
    {
        // createSource returns null for a null or empty path or when building the source throws;
        // player.prepare is then skipped and the isPrepared check below fails.
        mediaSource = createSource(path, repeatCount);
        if (mediaSource != null)
        {
            player.prepare(mediaSource);
        }

        // "Prepared" here only means a source exists and the player is not released; it does not
        // wait for ExoPlayer to reach a ready state. The listener is called synchronously while
        // this object's lock is held.
        if (!isPrepared())
        {
            if (listener != null) listener.onPrepareFailed(this);
            return false;
        }

        if (listener != null) listener.onPrepared(this);
        return true;
    }

    public synchronized boolean isPrepared()
    {
        return (isPlayerReady() && mediaSource != null);
    }

    @Override
    public synchronized boolean play()
    {
        // The two checks are separate only to log which precondition failed; both return false
        // without changing state.
        if (!isPlayerReady())
        {
            Log.e(LOG_TAG, "Failed to play Music. ExoPlayer is not initialized or has been released.");
            return false;
        }
        else if (!isPrepared())
        {
            Log.e(LOG_TAG, "Failed to play Music. ExoPlayer has not prepared a data source.");
            return false;
        }

        stopped = false;
        player.setPlayWhenReady(true);
        // Returns the flag just set, not whether audio is audible yet; onPlaying arrives later
        // through onPlayerStateChanged.
        return player.getPlayWhenReady();
    }

    @Override
    public synchronized void pause()
    {
        if (!isPlayerReady()) return;

        // Acts only while playWhenReady is true, so pausing an already paused player sends no
        // callback. Clearing playWhenReady leads to a state callback with playWhenReady false,
        // which onPlayerStateChanged reports as onPaused or, after a finished track, onCompleted.
        if (isPlaying())
        {
            stopped = false;
            player.stop();
            player.setPlayWhenReady(false);
        }
    }

    public synchronized void releaseSource()
    {
        if (mediaSource != null)
        {
            mediaSource.releaseSource();
            // Nulling the field makes isPrepared false, so play refuses until prepare runs again.
            mediaSource = null;
        }
    }

    public synchronized void releasePlayer()
    {
        // The guard means player.release runs at most once per instance.
        if (isPlayerReady())
        {
            player.release();
            released = true;
        }
    }

    /**
     * Not synchronized itself, but each step is; the source is released before the player.
     */
    public void releaseAll()
    {
        releaseSource();
        releasePlayer();
    }

    @Override
    public synchronized boolean isPlaying()
    {
        if (!isPlayerReady())
        {
            return false;
        }

        // Reports the requested state, so it is also true while the player is buffering.
        return player.getPlayWhenReady();
    }

    public synchronized boolean isPlayerReady()
    {
        return (player != null && !released);
    }

    @Override
    public synchronized void setVolume(float volume)
    {
        // Out-of-range values are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; the value is
        // stored even when the player is released.
        if (volume > 1f)
        {
            volume = 1f;
        }
        else if (volume < 0f)
        {
            volume = 0f;
        }

        this.volume = volume;

        if (isPlayerReady())
        {
            player.setVolume(this.volume);
        }
    }

    public synchronized void setSpeed(float speed)
    {
        // Clamped to 0.5..2.0, e.g. 3.0 becomes 2.0 and 0.1 becomes 0.5.
        if (speed < 0.5f)
        {
            speed = 0.5f;
        }
        else if (speed > 2.0f)
        {
            speed = 2.0f;
        }

        this.speed = speed;

        if (isPlayerReady())
        {
            // Only the speed changes; the pitch argument stays at 1.0.
            PlaybackParameters params = new PlaybackParameters(this.speed, 1.0f);
            player.setPlaybackParameters(params);
        }
    }

    @Override
    public int getPosition()
    {
        // Not synchronized; returns the current position in milliseconds truncated to int, or -1
        // once the player is released or absent.
        return (!isPlayerReady() ? -1 : (int) player.getCurrentPosition());
    }

    private SimpleExoPlayer createPlayer()
    {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl();

        // Create the player and listen for its events.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);
        // Registering this object routes every player event to the EventListener methods below.
        player.addListener(this);
        return player;
    }

    private MediaSource createSource(final String uri, final int repeatCount)
    {
        try
        {
            if (uri == null || uri.length() == 0)
            {
                Log.e(LOG_TAG, "Failed to prepare invalid path.");
                return null;
            }

            // Load the media from the supplied path.
            final Uri mediaUri = Uri.parse(uri);
            final String agent = Util.getUserAgent(context, userAgent);
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, agent);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource source = new com.google.android.exoplayer2.source.ExtractorMediaSource(mediaUri, dataSourceFactory, extractorsFactory, null, null);
            // A positive count plays the source that many times in total, e.g. 3 plays it three
            // times; a negative count loops with no end, and 0 plays it once.
            if (repeatCount > 0)
            {
                source = new com.google.android.exoplayer2.source.LoopingMediaSource(source, repeatCount);
            }
            else if (repeatCount < 0)
            {
                source = new com.google.android.exoplayer2.source.LoopingMediaSource(source);
            }

            return source;
        }
        catch (Exception e)
        {
            // Any exception from parsing or building the source is logged and turned into a null
            // return, which prepare reports as onPrepareFailed.
            Log.e(LOG_TAG, "Failed to prepare audio source: " + e.getMessage());
        }

        return null;
    }

    /*
     * Event Listeners
     */
    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        Log.d(LOG_TAG, "Play error: " + error.getMessage());
        // Only forwards the error; no flags or playback state change here.
        if (listener != null) listener.onError(this, error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        Log.d(LOG_TAG, "Player state changed: " + playbackState + " Play when ready: " + playWhenReady);
        if (playWhenReady)
        {
            // STATE_ENDED while playWhenReady: mark ended, then pause. The callback that follows with
            // playWhenReady false then reports onCompleted instead of onPaused.
            if (playbackState == ExoPlayer.STATE_ENDED)
            {
                // track finished playing.
                ended = true;
                // pause sees playWhenReady still true, so it stops the player and clears the flag,
                // producing the false callback that reads ended.
                pause();
            }
            else if (playbackState == ExoPlayer.STATE_BUFFERING)
            {
                // player is buffering
                if (listener != null) listener.onBuffering(this);
            }
            else if (playbackState == ExoPlayer.STATE_IDLE)
            {
                // ignore case, this is an initializing state.
            }
            else
            {
                // ended is cleared only here, in a state other than idle, buffering or ended.
                ended = false;
                // music player is playing
                if (listener != null) listener.onPlaying(this);
            }
        }
        else
        {
            // playback has been paused or stopped.
            if (listener != null)
            {
                if (ended)
                {
                    listener.onCompleted(this);
                }
                else
                {
                    listener.onPaused(this);
                }
            }
            else
            {
                // With no listener, a pause or stop also releases the source, so a later play
                // fails until prepare is called again.
                releaseSource();
            }
        }
    }

    /**
     * This and the remaining EventListener callbacks are required by the interface and do nothing
     * here.
     */
    @Override
    public void onLoadingChanged(boolean isLoading)
    {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params)
    {

    }

    @Override
    public void onPositionDiscontinuity()
    {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest)
    {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections)
    {

    }
}
