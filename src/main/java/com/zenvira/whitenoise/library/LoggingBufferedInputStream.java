package com.zenvira.whitenoise.library;

import com.zenvira.library.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoggingBufferedInputStream extends BufferedInputStream
{
	public static String LOG_TAG = "TMBufferedInputStream";

	public LoggingBufferedInputStream(InputStream in, int size)
	{
		super(in, size);

		Log.d(LOG_TAG, "Allocating buffered input stream with size: " + size);

		markpos = 0;
		marklimit = 0;
	}

	/**
	 * Delegates to the wrapped stream's reset, not to this buffer's own mark position, and drops
	 * the bytes buffered before it.
	 */
	@Override
	public synchronized void reset() throws IOException
	{
		in.reset();
		pos = 0;
		count = 0;
	}
}
