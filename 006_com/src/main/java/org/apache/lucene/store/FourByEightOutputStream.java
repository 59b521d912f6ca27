/*
 * Encodes each byte against a 15-slot recency list kept exactly as FourByEightInputStream keeps
 * it. While taken is positive, a listed byte costs one nybble (its slot) and an unlisted byte
 * costs nybble 15 plus the literal sent to byteEncoder; otherwise the byte is written whole to
 * out. Hits raise taken up to TAKEN_MAX and misses lower it down to TAKEN_MIN.
 */
package org.apache.lucene.store;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * OutputStream which allows byte values
 * to be encoded to the underlying OutputStream
 * in a variable number of Nybbles.
 */
public class FourByEightOutputStream extends OutputStream {
	private final NybbleOutputStream out;
	private final OutputStream byteEncoder;
	private final byte[] last = new byte[15];
	private final byte[] lookup = new byte[256];
	private int taken = FourByEightConstants.TAKEN_START;
	
	
	public FourByEightOutputStream(NybbleOutputStream out, OutputStream byteEncoder) {
		this.out = out;
		this.byteEncoder = byteEncoder;
		Arrays.fill(lookup, (byte)0xF);
		for (int i=0 ; i<15 ; i++) {
			last[i] = (byte)i;
			lookup[i] = (byte)i;
		}
	}
	
	public void write(int b) throws IOException {
		b &= 0xFF;
		int i = lookup[b];
		// Starting from TAKEN_START 0, the first byte is written whole; one hit then makes taken
		// 1, and nybbles begin.
		if (i<15) {
			if (taken>0)
				out.writeNybble(i);
			else
				out.write(b);
			if (taken<FourByEightConstants.TAKEN_MAX) {
				taken++;
			}
			if (i>0) { //promote
				last[i] = last[i-1];
				last[i-1] = (byte)b;
				lookup[last[i]&0xFF] = (byte)i;
				lookup[b] = (byte)(i-1);
			}
		} else {
			if (taken>0) {
				out.writeNybble(15);
				byteEncoder.write(b);
			} else {
				out.write(b);
			}
			if (taken>FourByEightConstants.TAKEN_MIN) {
				taken--;
			}
			// The value in the last slot is marked absent and replaced by b.
			lookup[last[14]&0xFF] = (byte)15;
			last[14] = (byte)b;
			lookup[b] = (byte)14;
		}
	}
	
	public void close() throws IOException {
		flush();
		byteEncoder.close();
	}
	
	/**
	 * The escape literals and the nybbles go to two separate streams, so both are flushed.
	 */
	public void flush() throws IOException {
		byteEncoder.flush();
		out.flush();
	}

}
