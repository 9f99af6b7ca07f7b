/* Stand-in for ExoPlayer 2 (not served here): only what SimpleAudioPlayer calls. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
