package com.zenvira.whitenoise.generator;

/**
 * Native entry points. The library providing them must be loaded before either call, or it throws
 * UnsatisfiedLinkError. Both write a file at the given path and return false on failure.
 */
public class GeneratorNative {

    /**
     * Generates a tone to the provided absolute file path.
     * @param path Specifies the absolute file path that will be written to when generating the custom sound.
     * @param frequency Specifies the frequency of the sound wave created.
     * @param amplitude Specifies the max amplitude of the sound wave created.
     * @param duration Specifies the duration the waveform should be generated.
     * @return Returns true on success
     */
    public static final native boolean generateTone(String path, double frequency, float amplitude, float duration);

    /**
     * Generates noise to the provided absolute file path.
     * @param path Specifies the absolute file path that will be written to when generating the noise sound.
     * @param stereo Specifies true for 2 channel stereo audio, false for mono.
     * @param sampleRate Specifies the sample rate this waveform will be generated at.
     * @param durationSeconds Specifies the duration the waveform should be generated in seconds.
     * @param seed Specifies the seed used when generating the noise.
     * @return Returns true on success
     */
    public static final native boolean generateNoise(String path, boolean stereo, int sampleRate, int durationSeconds, int seed);
}
