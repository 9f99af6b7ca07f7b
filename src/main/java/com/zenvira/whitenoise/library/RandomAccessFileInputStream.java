/*
 * Adapts a RandomAccessFile to InputStream. Reads and skips move the file's own pointer, reset
 * seeks back to byte 0 without needing a mark, and available reports the whole file length rather
 * than the bytes left.
 */
package com.zenvira.whitenoise.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileInputStream extends InputStream {

    private RandomAccessFile file = null;

    public RandomAccessFileInputStream(RandomAccessFile file) {
        this.file = file;
    }

    public int read() throws IOException {
        return 0;
    }

    /**
     * Skips on from the current position, so reset followed by skip(offset) reaches offset.
     */
    public long skip(long bytes) throws IOException {
        // Seeking past the end is allowed by RandomAccessFile, and the full requested count is
        // returned either way.
        file.seek(file.getFilePointer() + bytes);
        return bytes;
    }

    public int read(byte[] buffer, int offset, int size) throws IOException {
        return file.read(buffer, offset, size);
    }

    public void close() throws IOException {
        file.close();
    }

    public void reset() throws IOException {
        file.seek(0);
    }

    public int available() throws IOException {
        return (int)file.length();
    }
}
