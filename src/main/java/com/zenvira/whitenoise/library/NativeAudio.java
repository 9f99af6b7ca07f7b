/*
 * Declares the static native entry points of the audio engine: engine setup and buffer sizing,
 * adding sounds and effects by file path with entry indexes and byte or loop ranges, fade,
 * crossfade, volume, balance and pitch controls, and play, stop and shutdown. Each method has no
 * Java body. Calling one before a native library that provides it is loaded throws
 * UnsatisfiedLinkError.
 */
package com.zenvira.whitenoise.library;

public class NativeAudio {
    public static final native void createEngine();
    public static final native boolean addSound(String fullPath, String shortName, int entryIdx, int loopIdx, long loopStart, long loopEnd);
    public static final native boolean loadEffect(String fullPath, int entryIdx, int relativeResourceId, long offset, long length);
    public static final native void animate(float dt);
    public static final native void setTargetFadeFactor(float factor, float time);
    public static final native void setCrossFadeFactor(float factor);
    public static final native void setFadeFactor(float factor);
    public static final native void setVolume(float factor);
    public static final native void setBufferFactor(int factor);
    public static final native void setDefaultBufferSize(int size);
    public static final native void setMaxBufferSize(int size);
    public static final native void setNativeSampleRate(int sampleRate);
    public static final native void setNativeOutputFrames(int frames);
    public static final native void setMonoPlayback(boolean enable);
    public static final native void setThreadedPlayback(int threads);
    public static final native float setTargetCrossFade(float factor, float timeToComplete);
    public static final native float getCrossFadeFactor();
    public static final native float getTargetCrossFade();
    public static final native float getFadeFactor();
    public static final native float getScaledVolume();
    public static final native boolean applySoundParams(int index, float minPan, float maxPan, float minPitch, float maxPitch, float minCrossDelay, float maxCrossDelay);
    public static final native boolean play();
    public static final native void stop();
    public static final native boolean isPlaying();
    public static final native void shutdown();
    public static final native void setBalance(float factor);
    public static final native void setPitch(float factor);
}
