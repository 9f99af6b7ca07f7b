package com.zenvira.whitenoise.generator;

/**
 * Native entry points. The library providing them must be loaded before either call, or it throws
 * UnsatisfiedLinkError. Both write a file at the given path and return false on failure.
 */
public class GeneratorNative {

    /**
     * Generates a tone to the provided absolute file path, looping seamlessly.
     * @param path Specifies the absolute file path that will be written to when generating the custom sound.
     * @param duration Specifies the duration the waveform should be generated in seconds.
     * @param leftFrequency Specifies the frequency of the left channel's sine wave in Hz.
     * @param rightFrequency Specifies the frequency of the right channel's sine wave in Hz (equal to the left gives a mono file).
     * @return Returns true on success
     */
    public static final native boolean generateTone(String path, double duration, float leftFrequency, float rightFrequency);

    /**
     * Generates noise to the provided absolute file path, looping seamlessly.
     * @param path Specifies the absolute file path that will be written to when generating the noise sound.
     * @param stereo Specifies true for 2 channel stereo audio, false for mono.
     * @param gain Specifies the spectral slope in dB per octave: -6 brown, -3 pink, 0 white, 3 blue, 6 violet.
     * @param lowCut Specifies the high-pass cutoff in Hz.
     * @param highCut Specifies the low-pass cutoff in Hz.
     * @return Returns true on success
     */
    public static final native boolean generateNoise(String path, boolean stereo, int gain, int lowCut, int highCut);
}
