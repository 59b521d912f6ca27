/*
 * Compresses one block into a reused output buffer and gives the used size through count;
 * decompress refills the same buffer, so each result must be used before the next call on that
 * instance. Compressed data starts with a marker written by writeDirect(1, 1), which decompress
 * detects as a set high bit; a straight copy starts with a 3-byte big-endian length whose high bit
 * is clear.
 */
package org.apache.lucene.store;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A codec to compress a block of bytes using LZ-1226, falling back
 * to a straight copy when compression does not pay off.
 */
public class LZ1226Codec implements Codec {
	
	public static final int BLOCK_SIZE = 1<<19;
	/**
	 * Room for a full block plus the 3-byte length header of a straight copy.
	 */
	public static final int MAX_SIZE = BLOCK_SIZE + 3;
	private final byte[] output = new byte[MAX_SIZE];
	private int count;
	
	public void compress(byte[] input, int off, int len) {
		boolean straightCopy = false;
		try {
			StaticByteArrayOutputStream bOut = new StaticByteArrayOutputStream(
					output);
			LZ1226CompressorStream out = new LZ1226CompressorStream(
					bOut);
			out.writeDirect(1, 1);
			ByteArrayInputStream bin = new ByteArrayInputStream(
					input, off, len);
			out.write(bin);
			count = bOut.count();
		} catch (IOException e) {
			// An IOException during compression falls back to a straight copy.
			straightCopy = true;
		}
		double DELTA = 0.8;
		// Compression must save at least 20%: with len 1000, a count of 800 or more falls back to
		// copying.
		if (!straightCopy && count >= DELTA * len) {
			straightCopy = true;
		}
		
		if (!straightCopy)
			return;
		
		//do straight copy
		if (len>LZ1226Codec.BLOCK_SIZE) {
			throw new IllegalArgumentException("Length too large");
		}
		// For len up to BLOCK_SIZE, len>>16 is at most 8, so the high bit that decompress checks
		// stays clear.
		output[0] = (byte)(len>>16);
		output[1] = (byte)(len>>8);
		output[2] = (byte)(len);
		System.arraycopy(input, off, output, 3, len);
		count = len + 3;
	}
	
	public void decompress(byte[] input, int off, int len) {
		if ((input[off]&0x80)==0) {
			//straightcopy
			if (len<3) {
				throw new IllegalArgumentException("Length too small");
			}
			int length = 0;
			for (int i=0 ; i<3 ; i++) {
				length <<= 8;
				length |= input[off+i]&0xFF;
			}
			System.arraycopy(input, off+3, output, 0, length);
			count = length;
		} else {
			//compressed
			try {
				LZ1226Decompressor dec = new LZ1226Decompressor(new ByteArrayInputStream(input, off, len));
				dec.directRead(1);
				dec.decompress(output,	0);
				count = dec.count();
				return;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public byte[] getOutput() {
		return output;
	}
	
	public int count() {
		return count;
	}

}
