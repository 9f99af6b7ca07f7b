/*
 * Exposes the byte range [offset, offset + length) of a resettable source as its own stream. The
 * constructor resets the source, measures it with available(), validates the range and then
 * positions the source at offset. read clamps each request to the bytes left in the range.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.library.Log;

import java.io.IOException;
import java.io.InputStream;

public class PartialInputStream extends InputStream {

    private InputStream source = null;

    private int offset;
    private int length;
    private int position;

    public PartialInputStream(InputStream source, int offset, int length) throws IOException {
        if(source == null) {
            throw new IOException("Invalid file specified");
        }

        this.source = source;
        this.source.reset();

        int size = source.available();
        if(size == 0) {
            throw new IOException("File has invalid size");
        }

        this.offset = offset;
        this.length = length;
        this.position = 0;

        if(this.offset < 0 || this.offset >= size) {
            throw new IOException("Illegal offset specified");
        }

        // For example, a size of 1000 allows offset 200 with length 300 (bytes 200..499) but
        // rejects length 900.
        if(this.offset < 0 || this.offset+this.length > size) {
            throw new IOException("Illegal data size specified");
        }

        reset();
    }

    public void reset() throws IOException {
        source.reset();
        source.skip(offset);
        position = 0;
    }

    public int read (byte[] b, int off, int len) throws IOException {
        // At position 250 of that range, a 500-byte request is cut to 50. Short reads are logged
        // but still counted.
        int available = length-position;
        if(available <= 0) {
            return -1;
        }
        if(len > available) {
            len = available;
        }

        int output = source.read(b, off, len);

        if(output != len) {
            Log.e("PartialStream","Failed to read the full block of file");
        }

        if(output >= 0) {
            position += output;
        }
        return output;
    }

    public int read() {
        return -1;
    }

}
