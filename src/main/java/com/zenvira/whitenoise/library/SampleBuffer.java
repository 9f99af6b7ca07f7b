/*
 * Holds 16-bit samples interleaved by channel, along with named ranges, and reads single samples
 * by channel and frame index.
 */
package com.zenvira.whitenoise.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SampleBuffer {

    public float duration = 0;
    public float channelCount = 0;
    public float sampleRate = 0;
    public String name = "";
    public String label = "";

    public ArrayList<Short> samples = new ArrayList<Short>();
    public Map<String,Range> ranges = new HashMap<String,Range>();

    public int getFrameCount()
    {
        // Frames are samples divided by channels: 4800 samples in 2 channels make 2400 frames.
        return (int)(samples.size() / channelCount);
    }

    public int getSample(int channel, int sampleIndex)
    {
        // In stereo, frame 10 of channel 1 is index 21; an index past the end returns 0.
        int index = (int)((sampleIndex * channelCount) + channel);
        if (index >= samples.size())
            return 0;

        return samples.get(index);
    }

    /**
     * The ends may be given in either order. isValid needs a non-negative lower end and a span of
     * at least one.
     */
    public class Range {

        private int startValue;
        private int endValue;

        public int getMin() {
            return Math.min(startValue, endValue);
        }

        public int getMax() {
            return Math.max(startValue, endValue);
        }

        public boolean isValid() {
            if (getMin() >= 0 && endValue != startValue) {
                return true;
            }
            return false;
        }

    }

}
