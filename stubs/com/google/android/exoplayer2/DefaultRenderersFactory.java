/* Stand-in for ExoPlayer 2 (not served here): only what SimpleAudioPlayer calls. */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
