package com.zenvira.whitenoise.common.audio;

/**
 * Playback contract. SimpleAudioPlayer reports each prepare() outcome through PlayerListener as
 * well as through the return value.
 */
public interface AudioPlayer
{
    interface PlayerListener
    {
        void onPrepared(AudioPlayer player); // successfully prepared data source
        void onPrepareFailed(AudioPlayer player); // failed to prepare data source
        void onPlaying(AudioPlayer player); // data source is playing
        void onPaused(AudioPlayer player); // player has been paused or stopped.
        void onCompleted(AudioPlayer player); // playback finished and the player has been paused
        void onBuffering(AudioPlayer player); // player is buffering
        void onError(AudioPlayer player, final Exception error); // player encountered an error
    }

    /**
     * Returns false when no playable source could be set up.
     */
    boolean prepare(String uri, int repeatCount);
    boolean play();
    void pause();
    void releaseAll();
    boolean isPlaying();
    void setVolume(float volume);
    int getPosition();
}
