/*
 * Exposes a RandomAccessFile as an InputStream, reading from its current file pointer and using
 * seek for skip and reset.
 */
package com.zenvira.library;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RAFStream extends InputStream {

    private RandomAccessFile mRAF;

    public RAFStream(File file) throws FileNotFoundException {
        mRAF = new RandomAccessFile(file, "r");
    }

    /**
     * The stream takes over the given file, so close() closes it.
     */
    public RAFStream(RandomAccessFile randomAccessFile) {
        mRAF = randomAccessFile;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Seeks without clamping and reports the full count as skipped, even past the end of the
        // file.
        mRAF.seek(mRAF.getFilePointer() + byteCount);
        return byteCount;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return mRAF.read(buffer, byteOffset, byteCount);
    }

    @Override
    public void close() throws IOException {
        mRAF.close();
    }

    @Override
    public void reset() throws IOException {
        // Always rewinds to the start of the file; no mark is kept.
        mRAF.seek(0);
    }

    @Override
    public int available() throws IOException {
        // Bytes left after the pointer, capped to int range; for example, length 10 with pointer 4
        // gives 6.
        return (int) Math.min(mRAF.length() - mRAF.getFilePointer(), Integer.MAX_VALUE);
    }

    public long length() throws IOException {
        return mRAF.length();
    }

    @Override
    public int read() throws IOException {
        return mRAF.read();
    }
}
