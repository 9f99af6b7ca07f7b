/*
 * Reads and checks the header and entry table at the front of a wnd stream during construction,
 * then rewinds the stream so callers can read the data through getStream. readHeader, readInt and
 * isValid share the stream and a size taken from available() before any byte is read. The parsed
 * entries then answer per-entry queries such as getDuration.
 */
package com.zenvira.whitenoise.common;

import android.content.Context;

import com.zenvira.library.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the header and entry table of a wnd file.
 */

public class WhiteNoiseData {
	
	/**
	 * Five little-endian ints in field order; the checksum is kept unsigned.
	 */
	public class Header {
	    public int magic;
	    public int channels;
	    public int entryCount;
	    public int monoFlag;
	    public long checksum;
	};
	
	public class Entry {
	    public int format;
	    public int bitsPerSample;
	    public int channels;
	    public int sampleRate;
	    public int dataOffset;
	    public int dataLength;
	    public int decodedLength;
	};
	
    private InputStream stream;
    private ArrayList<Entry> entries = new ArrayList<Entry>();
	private Header header = new Header();
	private Context context;
	private int streamSize;
	
	public WhiteNoiseData(Context ctx, InputStream stream) throws IOException
	{
		this.context = ctx;
		if (this.context == null) {
			throw new IllegalArgumentException("Invalid Context.");
		}
		
		if (stream == null) {
			throw new IllegalArgumentException("Invalid Stream.");
		}
		this.stream = stream;
		// A bad header fails construction with IllegalArgumentException or IOException.
		this.readHeader();
	}

	
	public void close()
	{
		try {
			if (this.stream != null) {
				this.stream.close();
				// Nulling the field turns a second close into a no-op; getStream returns null
				// afterwards.
				this.stream = null;
			}
		} catch (Exception ex) {
			Log.e("WhiteNoiseData", "Failed to close stream: " + ex.getMessage());
		}
	}
	
	private void readHeader() throws IOException 
	{
		// Taken before any read so the size covers the header too; available() is only an estimate
		// for some streams.
		this.streamSize = stream.available();
		
		header.magic = readInt(this.stream);
		header.channels = readInt(this.stream);
		header.entryCount = readInt(this.stream);
		header.monoFlag = readInt(this.stream);
		header.checksum = toUnsigned(readInt(this.stream));

		if(!isValid())
			throw new IllegalArgumentException("Failed to read wnd file. It may be corrupt.");
		
		for(int i = 0; i < header.entryCount; ++i)
		{
			Entry e = new Entry();
	        e.format = readInt(this.stream);
	        e.bitsPerSample = readInt(this.stream);
	        e.channels = readInt(this.stream);
	        e.sampleRate = readInt(this.stream);
	        e.dataOffset = readInt(this.stream);
	        e.dataLength = readInt(this.stream);
	        e.decodedLength = readInt(this.stream);
			entries.add(e);
		}
		
		// reset returns the stream to its mark, not past the table; InputStream's default reset
		// throws IOException.
		this.stream.reset();
	}
	
	private int readInt(InputStream stream) throws IOException
	{
		try {
			
			byte[] bytes = new byte[4];
			// One read call may return fewer than four bytes even before the end, and that counts
			// as a short read too.
			int numRead = stream.read(bytes, 0, bytes.length);
			if (numRead != bytes.length)
				throw new EOFException("Short read: " + numRead + " of 4 bytes");
			
			// The value is little-endian, so bytes 01 00 00 00 give 1. A short read throws, so a
			// cut or unreadable table never leaves -1 in its fields.
			return (((bytes[0] & 0xFF) << 0) | ((bytes[1] & 0xFF) << 8)
					| ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24));
			
		} catch (Exception e) {
			Log.e("WhiteNoiseData", "Failed to read int from stream: " + e.getMessage());
			throw e;
		}
	}
	
	private String readSignature()
	{
		int index = swapEndian(this.header.magic);
		// After swapEndian, the high byte is the file's first byte, so the string is the first
		// four bytes in file order; trim drops a trailing zero byte.
		byte[] magic = new byte[] {(byte) (index >>> 24), (byte) (index >>> 16), (byte) (index >>> 8), (byte) index};
		return new String(magic).trim();
	}

	public boolean isValid()
	{
		if(!readSignature().equalsIgnoreCase("wnd"))
			return false;
		
		// Computed in int, so it wraps at 32 bits before widening. With streamSize 100, entryCount
		// 1, monoFlag 0 and 2 channels it is magic times 400, wrapped.
		long check = header.magic * this.streamSize * (this.header.entryCount+1) * (this.header.monoFlag+1) * this.header.channels;

		long gen = toUnsigned((int) check);
		
		return gen == header.checksum;
	}

	
	public double getDuration( int entryIndex )
	{
		if(entryIndex < 0 || entryIndex >= entries.size())
		{
			Log.e("WhiteNoiseData", "Failed to read data from white noise file because of illegal index");
			return 0;
		}
		
		// duration = (datasize / rate / (bytespersample) / numChannels)
		Entry entry = entries.get(entryIndex);
		if (entry.decodedLength == 0 || entry.channels == 0 || entry.bitsPerSample == 0)
			return 0;
		
		// bitsPerSample / 8 is integer division. 352800 bytes, 2 channels, 16 bits and rate 44100
		// give 352800/2/2/44100 = 2.0 seconds.
		return ((double)entry.decodedLength / (double)entry.channels / (double)(entry.bitsPerSample / 8) / (double)entry.sampleRate);
	}

	public InputStream getStream()
	{
		return stream;
	}

	public int getChannelCount()
	{
		return header.channels;
	}
	
	public int getMonoFlag()
	{
		return header.monoFlag;
	}
	
	public int getEntryCount()
	{
		return entries.size();
	}
	
	public Entry getEntry( int idx )
	{
		return entries.get(idx);
	}

	private static int swapEndian(int i) {

		int a, b, c, d;
	    // Reverses byte order, so 0x11223344 becomes 0x44332211.
	    a = (i << 24) & 0xFF000000;
	    b = (i << 8) & 0x00FF0000;
	    c = (i >> 8) & 0x0000FF00;
	    d = (i >> 24) & 0x000000FF;
	    return a | b | c | d;
	}
	
	private static long toUnsigned(int value){
        return value & 0xFFFFFFFFL;
    }
}
