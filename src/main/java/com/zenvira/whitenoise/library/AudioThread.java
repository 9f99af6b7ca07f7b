/*
 * Plays one looping sound on its own thread by copying PCM bytes from an InputStream into a
 * streaming 16-bit AudioTrack. The run loop waits on the thread's own monitor until setInput hands
 * it a stream. It then alternates fillBuffer, which reads under the lock, and writeBuffer, which
 * writes outside it; both skip a stream that setInput has since replaced. quit clears running and
 * input and wakes the loop, after which run releases the track. Volume and playback rate are
 * recomputed from gain, base volume, pan, pitch and speed whenever one of them changes through its
 * setter.
 */
package com.zenvira.whitenoise.library;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenvira.library.Log;
import com.zenvira.whitenoise.common.SoundInfo;

import java.io.InputStream;

public class AudioThread extends Thread {
	private AudioTrack track;
	private int bufferSize;
	private byte[] audioBuffer;
	private InputStream input;
	private String group = "";
	private String name = "";
	private boolean running = true;
    private float gain = 1.0f;
    private float maxGain = 1.0f;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;
    private float speed = 0.0f;
    private float baseVolume = 1.0f;
    private float pan = 0.0f;
    private float pitchOffset = 0.0f;
    private double delay = 0.0;
    /**
     * Bytes read since the last reset; a value of zero right after a reset lets fillBuffer tell an
     * empty stream from the end of a loop.
     */
    private long bytesPlayed = 0;
    private long seekPosition = 0;
	public int sampleRate = 22050;
	public int channelConfig = AudioFormat.CHANNEL_OUT_MONO;

	/**
	 * SoundInfo may be null, which keeps the default group, name, volume, pan and pitch; throws if
	 * the AudioTrack cannot be initialized.
	 */
	public AudioThread(SoundInfo si, int bufferSizeMultiplier, int rate ) throws Exception {
		if ( si != null ) {
			this.group = si.getUid();
			this.name = si.getLabel();
            this.baseVolume = si.getVolume();
            this.pan = si.getX();
            this.pitchOffset = si.getPitch();
		}

		this.sampleRate = rate;
		createTrack(bufferSizeMultiplier);
        updatePlaybackRate();
	}

	public void run() {
		Log.d ("AudioThread", "Thread Starting" );	
		try {
			// A null stream means the wait ended without input, for example after quit, and the
			// loop rechecks running.
			while (running) {
				InputStream stream = waitForInput();
				if ( stream != null ) {
					fillBuffer(stream);
					writeBuffer(stream);
				}
			}
		} catch ( Exception e ) {
			Log.d ("AudioThread", "Run exception: " + e.getMessage() );
		}

		// Runs on this thread after the loop ends, so the track is not released while fillBuffer
		// or writeBuffer still use it.
		releaseTrack();
	}

	public boolean isInitialized() {
		if ( track == null ) return false;
		
		return ( track.getState() == AudioTrack.STATE_INITIALIZED );
	}

	void createTrack(int bufferSizeMultiplier) throws Exception {
		Log.d ("AudioThread", "Creating AudioTrack" );	
		
		if ( bufferSizeMultiplier < 1 ) bufferSizeMultiplier = 1;
        int minimumBufferSize = AudioTrack.getMinBufferSize( sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if ( minimumBufferSize <= 0 ) minimumBufferSize = 1024; // fall back when the API reports no usable minimum

		// If the reported minimum were 4096 bytes, a multiplier of 4 gives 16384, and a multiplier
		// of 32 gives 131072, which the cap cuts to 65536.
		bufferSize = bufferSizeMultiplier * minimumBufferSize;
        if ( bufferSize > 65536 ) { // cap maximum buffer size to something sane.
            Log.d ("AudioThread", "Capping buffer size to 64k" );
            bufferSize = 65536;
        } else if ( bufferSize < minimumBufferSize ) {
            // ensure this is at least the minimum.
            bufferSize = minimumBufferSize;
        }

		Log.d ("AudioThread", "Allocating sound buffer size of " + bufferSize + " Minimum: " + minimumBufferSize);
		audioBuffer = new byte[bufferSize];
		
		track = new AudioTrack( AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		// On failure the half-built track is released and both fields are cleared before throwing,
		// so the constructor fails.
		if ( !isInitialized() ) {
			track.release();
			audioBuffer = null;
			track = null;
			throw new Exception("AudioTrack failed to initialize");	
		}
	}

	private void releaseTrack() {
		Log.d ("AudioThread", "Thread Exiting" );	
		running = false;
		input = null;
		audioBuffer = null;

        // Only an initialized track is paused and flushed to drop queued audio; release happens
        // either way.
        if ( track.getState() == AudioTrack.STATE_INITIALIZED) {
            Log.d ("AudioThread", "Stopping sound " + name );
            track.pause();
            track.flush();
	    }

		track.release();
		track = null;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public synchronized void quit() {
		Log.d ("AudioThread", "AudioTrack Quitting" );	
		
		try {
			running = false;
			input = null;			
			// Wakes run if it is blocked in waitForInput; quit is synchronized because notify
			// needs the monitor.
			notify();
		} catch ( Exception e ) {
			Log.e ("AudioThread", "Quit error: " + e.getMessage() );	
		}
	}

	private synchronized InputStream waitForInput() {
		InputStream current = input;
		
		if ( current == null ) {
			try {
				// With no stream, queued audio is dropped so old sound does not keep playing while
				// the thread waits.
				if ( track.getState() == AudioTrack.STATE_INITIALIZED ) {
					track.pause();
					track.flush();					
				} 
				
				Log.d ("AudioThread", "Waiting for Input" );			
				// Blocks until setInput or quit calls notify; input is read again afterwards
				// because either one may have changed it.
				wait();
				Log.d ("AudioThread", "Input Received" );
		
				current = input;
			} catch ( Exception e ) {
				Log.d ("AudioThread", "Get exception: " + e.getMessage() );
			}
		}
		
		return current;	
	}

	/**
	 * Holds the lock while reading, so setInput cannot close the stream under the read. A stream
	 * that setInput has already replaced is not read.
	 */
	private synchronized void fillBuffer(InputStream stream) {
		if ( stream == null || stream != input || audioBuffer == null ) return; 
		
		try {
			int bufferOffset = 0;
			int len = audioBuffer.length;
			// Loops until the whole buffer is filled, because a single read may return fewer bytes
			// than asked.
			while ( len > 0 ) {
				// A -1 from the stream marks the loop point. The stream is reset to its start and
				// bytesPlayed restarts at 0, so the buffer is filled completely, unless the stream
				// has nothing to give right after a reset.
				int num = stream.read(audioBuffer, bufferOffset, len );
				if ( num < 0 ) {
					// looping
					if ( bytesPlayed == 0 ) break;
                    bytesPlayed = 0;
					stream.reset();
				} else {
                    bytesPlayed += num;
					bufferOffset += num;
					len -= num;
				}
			}
		} catch ( Exception e ) {
			Log.e ("AudioThread", "Input exception: " + e.getMessage() );
		}
	}

	private void writeBuffer(InputStream stream) {
		// A stream replaced since it was handed out was not read, so its buffer is not played.
		if ( stream == null || stream != input ) return;
			
		// Called without the lock, so setInput and quit can run during the write; a short write is
		// logged and the thread yields.
		if( track.write(audioBuffer, 0, audioBuffer.length) != audioBuffer.length) { 
			Log.w ("AudioThread", "Failed to write everything, yielding" ); 
			yield(); 
		}
		
		// Play starts only once a buffer has been queued, and starts again after setInput or
		// waitForInput paused the track.
		if ( track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING ) {
			track.play();	
		}
	}

	public synchronized void setInput(InputStream stream ) {		
		try {
			if ( track != null ) {
				// Pausing and flushing first drops audio queued from the old stream before that
				// stream is closed.
				track.pause();
				track.flush();
			}

			if ( input != null ) {
				input.close();	
			}
			
			input = stream;
			if ( input != null ) {
                // Rewinding the new stream and zeroing bytesPlayed restart fillBuffer's loop
                // detection; notify wakes a waiting run loop.
                bytesPlayed = 0;
				input.reset();
				Log.d ("AudioThread", "Playing sound " + name );
				notify();
			} else {
				Log.d ("AudioThread", "Stopping sound " + name );
			}
		} catch ( Exception e ) {
			Log.e ("AudioThread", "Set Input Error: " + e.getMessage() );	
		}
	}

	public synchronized boolean hasInput() {
		return ( input != null );	
	}

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        // Example: left and right 1.0, gain 1.0, base volume 0.8 and pan 0.5 give l = 0.8 − 0.4 =
        // 0.4 and r = 0.8, so a positive pan lowers the left side.
        float l = leftVolume * gain * baseVolume;
        float r = rightVolume * gain * baseVolume;

        if ( pan < 0.0f ) {
            r = r - Math.abs(pan * r);
        } else if (pan > 0.0f ) {
            l = l - Math.abs(pan * l);
        }

        if ( track != null ) track.setStereoVolume(l, r);
    }

    static public float[] computeVolumes(float gain, float pan) {
        float max = (float)AudioTrack.getMaxVolume();
        // Maps pan 0..100 to -1..1 and gain 0..100 to 0..max; for gain 50, pan 75 and a maximum of
        // 1.0, p is 0.5, value 0.5, l 0.25 and r 0.5.
        float p = (pan - 50.0f) / 100.0f * 2.0f;
        float value = gain / 100.0f * max;
        float l = value, r = value;

        // Volume values go from 0 to AudioTrack's max volume.

        // Handle Left Panning
        if ( p < 0.0f ) {
            l = value;
            r = value - Math.abs(value * p);
        } else if (p > 0.0f ) {
            r = value;
            l = value - Math.abs(value * p);
        }

        return new float[] { l, r, p };
    }

	public void setGain(float gain) {		
		this.gain = gain;
		
		if ( this.gain < 0.0f ) this.gain = 0.0f;
		// Gain is clamped to 0..maxGain and then reapplied through setVolume with the current left
		// and right values.
		if ( this.gain > maxGain ) this.gain = maxGain;

        setVolume(leftVolume, rightVolume);
	}

	public String getGroup() {
		return group;
	}

    public void setSpeed(float value) {
        speed = value;
        updatePlaybackRate();
    }

    public void setSeekPosition( long pos ) {
        seekPosition = pos;
    }

    public void setDelay(double delay) {
        this.delay = delay;
    }

	public void setSoundInfo(SoundInfo si) {
		if ( si != null ) {
			this.group = si.getUid();
			this.name = si.getLabel();
            this.baseVolume = si.getVolume();
            this.pan = si.getX();
            this.pitchOffset = si.getPitch();
		}

        updatePlaybackRate();
	}

    public void updatePlaybackRate() {
        // Change volume for pan and base volume
        setVolume(leftVolume, rightVolume);

        if ( track != null ) {
            float baserate = sampleRate;
            float offset = pitchOffset * 0.25f; // +- 25%
            float slider = speed * 0.25f; // +- 25%
            // With sampleRate 22050, pitchOffset 0.4 and speed -1, offset is 0.1 and slider -0.25,
            // so the rate is 22050 × 0.85 = 18742.5, truncated to 18742.
            float rate = (float)baserate * (1.0f + offset + slider);
            track.setPlaybackRate((int)(rate));
        }

    }
}
