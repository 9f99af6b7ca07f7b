/*
 * Draws a min/max waveform of the first uncompressed entry of a sound file whose path ends in wnd.
 * Setting a path loads the data synchronously on the calling thread: loadAudioFile opens the file
 * and checks its first entry, then loadSamples skips to the entry's data and decodes 16-bit
 * little-endian samples into a SampleBuffer. postInvalidate then queues a redraw, and onDraw reads
 * that buffer to draw one bar per pixel column in each channel's lane, followed by centre and
 * divider lines. The color setters only store a value and request a redraw.
 */
package com.zenvira.whitenoise.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvira.library.Log;
import com.zenvira.library.RAFStream;
import com.zenvira.whitenoise.common.WhiteNoiseData;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class AudioView extends View {

    private static final String TAG = "AudioView";

    /**
     * Null until a load reaches loadSamples; a failed later load that never gets there leaves the
     * previous buffer in place, and onDraw draws only the frame while this is null or empty.
     */
    private SampleBuffer waveform;
    /**
     * A null or invalid selection makes getSampleStart and getSampleStop cover the whole buffer.
     */
    private SampleBuffer.Range selection;

    private String audioFilePath;

    /**
     * These shapes and the Paint are allocated once in initViews and mutated on every draw, so
     * onDraw creates no objects.
     */
    private RectF bounds;
    private RectF bufferRect;
    private RectF barRect;
    private PointF startPoint;
    private PointF endPoint;
    private Paint paint;

    private Context context;

    private int tintColor = 0xffffffff;
    private int backgroundColor = Color.BLACK;

    public AudioView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        bounds = new RectF();
        bufferRect = new RectF();
        barRect = new RectF();
        startPoint = new PointF();
        endPoint = new PointF();
        paint = new Paint();
    }

    public void setAudioFilePath(String path) {
        audioFilePath = path;
        loadAudioFile();
        postInvalidate();
    }

    public void setTintColor(int color) {
        tintColor = color;
        postInvalidate();
    }

    /**
     * Overridden so the color is kept for onDraw's drawColor call instead of being handed to
     * View's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        postInvalidate();
    }

    private void loadAudioFile() {
        try {
            if (audioFilePath != null) {
                if (audioFilePath.endsWith("wnd")) {
                    RAFStream record = new RAFStream(new File(audioFilePath));
                    WhiteNoiseData data = new WhiteNoiseData(context, record);
                    // Only entry 0 is ever drawn; a file with no valid entries is closed and
                    // logged.
                    if (data.isValid() && data.getEntryCount() != 0) {
                        WhiteNoiseData.Entry e = data.getEntry(0);
                        // Equal stored and decoded lengths mean the entry holds raw PCM that
                        // loadSamples can read byte for byte; any other entry is refused.
                        if (e.dataLength == e.decodedLength) {
                            // The data is closed only after loadSamples returns.
                            loadSamples(data.getStream(), e.dataOffset, e.decodedLength, e.sampleRate, e.channels);
                            data.close();
                        } else {
                            data.close();
                            Log.e(TAG, "Compressed format not supported.");
                        }
                    } else {
                        data.close();
                        Log.e(TAG, "No sound data found in: " + audioFilePath);
                    }
                } else {
                    Log.e(TAG, "Unknown audio file at path: " + audioFilePath + " -- " + TAG +" can only read uncompressed wnd files.");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read file: " + e.getMessage());
        }
    }

    private void loadSamples(InputStream inStream, int srcOffset, int dataSize, int sampleRate, int channelCount) {
        try {
            waveform = new SampleBuffer();

            waveform.sampleRate = sampleRate;
            waveform.channelCount = channelCount;
            // Duration in seconds, assuming 2 bytes per sample: 176400 bytes of stereo at 44100 Hz
            // gives 176400 / (2*2*44100) = 1.0.
            waveform.duration = (float) dataSize / (2 * channelCount * sampleRate);

            Log.d(TAG, String.format(Locale.US, "Loading data of size: %d offset: %d rate: %d channels: %d duration: %f", dataSize, srcOffset, sampleRate, channelCount, waveform.duration));
            // reset returns the stream to its mark so the skip below counts from that point; a
            // stream that cannot reset throws into the catch below.
            inStream.reset();
            long progress = 0;
            // skip may move fewer bytes than asked, so this loops until the full offset is
            // covered.
            while (progress < srcOffset) {
                long skipped = inStream.skip(srcOffset - progress);
                if (skipped < 0) {
                    Log.e(TAG, "Failed to skip to offset in stream.");
                    return;
                }
                progress += skipped;
            }

            // Caps the decode to channelCount*sampleRate/4 bytes: for stereo at 44100 Hz that is
            // 22050 bytes, or 11025 samples, however long dataSize is.
            int maxBytesRead = channelCount * sampleRate / 4;
            int bytesReadTotal = 0;
            int bytesRead = 0;
            byte[] tempData = new byte[2];
            int tries = 0;
            while (bytesReadTotal < maxBytesRead) {
                bytesRead = inStream.read(tempData, 0, 2);
                // End of stream is retried three times before the loop stops; whatever was read by
                // then stays in the buffer.
                if (bytesRead < 0) {
                    if (tries < 3) {
                        tries++;
                        Log.e(TAG, "Failed to read complete buffer. Retrying...");
                        continue;
                    } else {
                        Log.e(TAG, "Failed to read complete buffer. Stopping...");
                        break;
                    }
                }
                // 16-bit little-endian sample
                short sample = (short)((tempData[1] & 0xFF) << 8 | (tempData[0] & 0xFF));
                bytesReadTotal += bytesRead;
                waveform.samples.add(sample);
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to setup audio data: " + e.getMessage());
        }
    }

    /**
     * Both bounds are frame indices, and the stop index is inclusive, matching the inclusive loops
     * in maxSample and minSample.
     */
    private int getSampleStart() {
        if (selection != null && selection.isValid()) {
            return selection.getMin();
        }
        return 0;
    }

    private int getSampleStop() {
        if (selection != null && selection.isValid()) {
            return selection.getMax();
        }
        return waveform.getFrameCount()-1;
    }

    /**
     * Scans frames start through stop inclusive and returns the seed when no sample beats it, so
     * the caller's seed sets the floor.
     */
    private short maxSample(int channel, int start, int stop, short maxSample) {
        for (int j = start; j <= stop; ++j) {
            short sample = (short)waveform.getSample(channel, j);
            if (sample > maxSample) {
                maxSample = sample;
            }
        }
        return maxSample;
    }

    private short minSample(int channel, int start, int stop, short minSample) {
        for (int j = start; j <= stop; ++j) {
            short sample = (short)waveform.getSample(channel, j);
            if (sample < minSample) {
                minSample = sample;
            }
        }
        return minSample;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bar height math uses the canvas height, while bounds uses the view size and is inset
        // by the 3-pixel frame.
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        bounds.set(0, 0, this.getWidth(), this.getHeight());

        canvas.drawColor(backgroundColor);

        strokeRect(canvas, bounds, 3, Color.LTGRAY);

        bounds.left += 3;
        bounds.right -= 3;
        bounds.top += 3;
        bounds.bottom -= 3;

        if (waveform == null || waveform.samples.size() <= 0) {
            return;
        }

        // ch is the height of one channel lane, and chf maps the full 16-bit range of 65536 values
        // onto that lane: with h=200 and one channel, a sample of 16384 sits 50 pixels from mid.
        float ch = (float)h / (float)waveform.channelCount;
        float chf = ch / (float)0x10000;

        for (int i = 0; i < waveform.channelCount; ++i) {
            float left = bounds.left;
            float right = bounds.right;
            float mid = ((float)i + 0.5f) * ch;

            for (float px = left; px <= right - 1.0f; ++px) {

                // Maps one pixel column to a span of frames: with an inner width of 100 and 1000
                // frames, the column 10 pixels in covers frames round(0.1*999)=100 through
                // round(0.11*999)=110.
                float leftRel = clamp01((px-left) / bounds.width());
                float rightRel = clamp01((px+1f-left) / bounds.width());

                float range = (float)(waveform.getFrameCount()-1);
                int leftI = Math.round(leftRel * range);
                int rightI = Math.round(rightRel * range);

                short max = maxSample(i, leftI, rightI, (short)-32767);
                short min = minSample(i, leftI, rightI, (short)32767);

                float maxF = mid + (float)max * chf;
                float minF = mid + (float)min * chf;
                // The bar runs from minF to maxF; because min never exceeds max over the same
                // span, the height is never negative.
                barRect.set(px, minF, px+1f, maxF - minF + minF);
                // Silent spans give a zero-height bar, so it is widened to one pixel to keep the
                // waveform visible.
                if (barRect.height() < 1f) {
                    barRect.set(barRect.left, barRect.top, barRect.right, barRect.top+1f);
                }
                fillRect(canvas, barRect, tintColor);
            }

        }

        // draw boundaries
        for (int i = 0; i < waveform.channelCount; ++i) {
            float mid = (float) i * ch + ch * 0.5f;
            barRect.set(bounds.left, mid, bounds.right, mid + 1f);
            fillRect(canvas, barRect, 0xffcccccc);
        }

        // Dark dividers go only between lanes, so a mono buffer gets none.
        if (waveform.channelCount > 1.0f) {
            for (int i = 1; i < waveform.channelCount; ++i) {
                float mid = (float) i * ch;
                barRect.set(bounds.left, bounds.top + mid, bounds.right, bounds.top + mid + 1f);
                fillRect(canvas, barRect, Color.DKGRAY);
            }
        }
    }

    /**
     * Both helpers change the shared Paint's color and style before drawing, so no call depends on
     * what an earlier one left behind.
     */
    private void fillRect(Canvas canvas, RectF rect, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void strokeRect(Canvas canvas, RectF rect, int strokeWidth, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    private float clamp01(float value) {
        if (value < 0.0f)  {
            return 0.0f;
        } else if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }

}
