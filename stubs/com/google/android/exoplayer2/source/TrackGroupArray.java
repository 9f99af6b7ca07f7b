/* Stand-in for ExoPlayer 2 (not served here): only what SimpleAudioPlayer calls. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
