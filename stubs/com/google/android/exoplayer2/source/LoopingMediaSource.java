/* Stand-in for ExoPlayer 2 (not served here): only what SimpleAudioPlayer calls. */
package com.google.android.exoplayer2.source;

/** Plays the wrapped source loopCount times, or forever when made without a count. */
public final class LoopingMediaSource implements MediaSource {
    public final MediaSource childSource;
    public final int loopCount;

    public LoopingMediaSource(MediaSource childSource) {
        this(childSource, Integer.MAX_VALUE);
    }

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        this.childSource = childSource;
        this.loopCount = loopCount;
    }

    @Override
    public void releaseSource() {
        childSource.releaseSource();
    }
}
