/*
 * Turns IMA4 ADPCM audio into a stream of decoded bytes for playback. The layout comes either from
 * a WhiteNoiseData.Entry or from parsing a CAF header. The header's chunk loop records the sample
 * rate, channel count, packet padding, and the offset and length of the data chunk. reset rewinds
 * the source and skips to the data offset, so the source must support reset. read then decodes
 * blocks through AdpcmDecoder as needed and returns -1 once uncompressedLength bytes are
 * delivered, which AudioThread treats as the loop point.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.library.Log;
import com.zenvira.whitenoise.common.WhiteNoiseData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class CafInputStream extends InputStream {

	public short channels = 0;
	public int sampleRate = 0;
	private int packetPadding = 0;
	private short blockSize = 0;
	private int dataOffset = 0;
	private int dataLength = 0;
	private int uncompressedLength = 0;
	private int bytesRead = 0;
	private int framesPerBlock = 0;
	private int position = 0;
	byte[] encodedBlock = new byte[34];
	byte[] decodedBlock = null;
	int decodedOffset = 0;
	boolean endOfStream = false;

	private InputStream source;
	private AdpcmDecoder decoder;

	/**
	 * Maps the chunk names handled by the header constructor's switch; any other name gives -1 and
	 * is skipped by its size.
	 */
	private static int toChunkType(String s) {
		if ( s.equals("desc")) {
			return 0;
		} else if ( s.equals("pakt")) {
			return 1;
		} else if ( s.equals("data") ) {
			return 2;
		}

		return -1;
	}


	public CafInputStream(WhiteNoiseData.Entry entry, InputStream stream) {
		channels = (short)entry.channels;
		sampleRate = entry.sampleRate;
		dataLength = entry.dataLength;
		dataOffset = entry.dataOffset;
		blockSize = (short)(channels * 34);

		int totalBlocks = dataLength / (int)blockSize;
		framesPerBlock = 128;
		uncompressedLength = entry.decodedLength;
		packetPadding = (totalBlocks * framesPerBlock)- uncompressedLength;

		source = stream;
		position = 0;
		decoder = new AdpcmDecoder();
	}

	public CafInputStream(InputStream stream) throws InvalidParameterException {
		source = stream;
		String type = readFourCC();
		if ( !type.equals("caff") ) {
			throw new InvalidParameterException("Invalid caff header");
		}
		// Skips the 4 bytes after the type tag that come before the first chunk.
		skipBytes(4);

		long length = 0;
		dataLength = 0;

		// Chunks are read until readBytes or skipBytes finds the source exhausted, so parsing ends
		// only after the last chunk.
		while ( !endOfStream ) {
			type = readFourCC();
			int chunkType = toChunkType(type);
			switch (chunkType) {
				case 0:
					// desc chunk
					if ( readLong() != 32 ) {
						throw new InvalidParameterException("invalid desc size");
					}

					// The helpers read through ByteBuffer's default big-endian order, which
					// matches the CAF header fields.
					sampleRate = (int)readDouble();
					Log.d("CAFStream", "SamplesPerSec = " + sampleRate);

					if ( !readFourCC().equals("ima4") ) {
						throw new InvalidParameterException("ima4 not found");
					}

					skipBytes(4); // mFormatFlags);
					skipBytes(4); // Bytes Per Packet
					skipBytes(4); // Frames Per Packet

					channels = (short)readChannels();
					if ( channels < 1 || channels > 2 ) {
						throw new InvalidParameterException("illegal channel info found");
					}

					// Set the block size for 34 bytes per channel
					blockSize = (short)(channels * 34);

					// mBitsPerChannel
					skipBytes(4);
					break;
				case 1:
					// packet table chunk
					if ( readLong() != 24 ) {
						throw new InvalidParameterException("invalid pakt size");
					}

					// Of the 24 bytes, the first 20 are skipped and the last 4-byte value is kept
					// as packetPadding.
					skipBytes(20);
					packetPadding = readPacketFrames();
					break;
				case 2:
					// data chunk
					dataLength = ((int)readLong()) - 4;
					skipBytes(4);

					dataOffset = position;
					skipBytes(dataLength);
					break;

				default:
					length = readLong();
					skipBytes((int)length);
					break;
			}
		}

		Log.d ("CAFStream", "Finished reading stream, position = " + position);
		if ( dataOffset == 0 || dataLength == 0 ) {
			throw new InvalidParameterException("No data");
		}

		int totalBlocks = dataLength / (int)blockSize;
		framesPerBlock = 128;
		// For a 3400-byte mono data chunk, blockSize 34 gives 100 blocks and 12800 bytes; a
		// packetPadding of 10 brings the length to 12780.
		uncompressedLength = totalBlocks * framesPerBlock - (packetPadding * 2);
		Log.d ("CAFStream","Uncompressed Length: " + uncompressedLength );

		decoder = new AdpcmDecoder();
		reset();
	}

	private int readPacketFrames() {
		byte[] data = readBytes(4);
		ByteBuffer w = ByteBuffer.wrap(data);
		return w.getInt();
	}

	private int readChannels() {
		byte[] data = readBytes(4);
		ByteBuffer w = ByteBuffer.wrap(data);
		return w.getInt();
	}

	private double readDouble() {
		byte[] data = readBytes(8);
		ByteBuffer w = ByteBuffer.wrap(data);
        return w.getDouble();
	}

	private String readFourCC() {
		byte[] bytes = readBytes(4);
		return new String(bytes);
	}

	private long readLong() {
		byte[] data = readBytes(8);
		ByteBuffer w = ByteBuffer.wrap(data);
		return w.getLong();
	}

	private byte[] readBytes(int max) {
		try {
			byte[] bytes = new byte[max];
			// A partial read still advances position; only a read that returns nothing marks the
			// end of the stream.
			int read = source.read(bytes);
			if ( read <= 0 ) {
				endOfStream = true;
			} else {
				position += read;
			}

			return bytes;
		} catch ( IOException e ) {
			Log.e("CAFStream", e.getMessage());
		}

		return null;
	}

	private void skipBytes(int length) {
		try {
			int total = (int)source.skip(length);
			// skip may move fewer bytes than asked, so the rest is retried until done or until
			// nothing moves.
			while ( total != length ) {
				int skipped = (int)source.skip(length - total);
				if ( skipped <= 0 ) {
					// Nothing left to skip: the stream ended inside the chunk.
					endOfStream = true;
					break;
				}
				total += skipped;
			}
			position = position + total;
		} catch ( IOException e ) {
			Log.e("CAFStream", e.getMessage());
		}
	}

	public void reset() {
		bytesRead = 0;
		decodedBlock = null;
		decodedOffset = 0;
		try {
			source.reset();
            position = 0;
            skipBytes(dataOffset);
		} catch ( Exception e ) {
			Log.e("CAFStream", e.getMessage());
		}
	}

	private void decodeNextBlock() throws Exception {
		int read = source.read(encodedBlock);
		if ( read != encodedBlock.length ) {
			throw new Exception("file stream ran out while reading");
		}

		position += read;
        // Stops decoding once a block would reach past the end of the data chunk.
        if ( position > (dataOffset + dataLength) ) {
			throw new Exception("file stream exceeded data range");
		}

		decoder.setInput(encodedBlock);
		decodedBlock = decoder.decode();
		if ( decodedBlock.length != framesPerBlock ) {
			throw new Exception("Decoded block was not correct length");
		}
		decodedOffset = 0;
	}

	public int read() throws IOException {
		return 0;
	}


	@Override
	public int read(byte[] buffer, int offset, int length) {
		int totalLength = uncompressedLength;
		int startRead = bytesRead;

        // Consume all the data
		int len = Math.min(length, (uncompressedLength - bytesRead));
		if ( len <= 0 ) {
			return -1;
		}

		int index = 0;
		try {
			while ( index < len ) {
				// A new block is decoded only when the current one is used up, so a single request
				// may span several blocks.
				if ( decodedBlock == null || decodedOffset >= decodedBlock.length ) {
					decodeNextBlock();
				}

				int unreadBlockBytes = decodedBlock.length - decodedOffset;
				int copyBytes = Math.min((len - index), unreadBlockBytes);

				System.arraycopy(decodedBlock, decodedOffset, buffer, offset + index, copyBytes);
				index += copyBytes;
				decodedOffset += copyBytes;
			}
			bytesRead += index;
		} catch ( Exception e ) {
			Log.e("CAFStream", e.getMessage());
			// Only the bytes decoded before the failure are returned; none ends the data here.
			bytesRead += index;
			return index > 0 ? index : -1;
		}
		return len;
	}
}
