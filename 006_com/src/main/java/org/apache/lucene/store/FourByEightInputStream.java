/*
 * Decodes what FourByEightOutputStream writes by replaying the same adaptive state: a 15-slot
 * recency list last, its inverse lookup (15 meaning absent) and the counter taken. While taken is
 * positive, each byte begins with a nybble, where 0 to 14 picks a slot and 15 means the literal
 * comes from byteDecoder; otherwise whole bytes come from in. Every byte then updates the state
 * the same way the encoder does, so the two stay in step only if bytes are read in order.
 */
package org.apache.lucene.store;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Input stream which decodes an input stream
 * encoded with the fourByEight protocol.
 */
public class FourByEightInputStream extends InputStream {
	private final NybbleInputStream in;
	private final InputStream byteDecoder;
	private final byte[] last = new byte[15];
	private final byte[] lookup = new byte[256];
	private int taken = FourByEightConstants.TAKEN_START;
	
	
	public FourByEightInputStream(NybbleInputStream in, InputStream byteDecoder) {
		this.in = in;
		this.byteDecoder = byteDecoder;
		// Slots start out holding the values 0 to 14, and every other value maps to 15.
		Arrays.fill(lookup, (byte)0xF);
		for (int i=0 ; i<15 ; i++) {
			last[i] = (byte)i;
			lookup[i] = (byte)i;
		}
	}
	
	public int read() throws IOException {
		int i, result;
		if (taken > 0) {
			i = in.readNybble();
			if (i<15) {
				if (taken<FourByEightConstants.TAKEN_MAX) {
					taken++;
				}
				result = last[i]&0xFF;
				// Swapping with the slot in front keeps last and lookup inverse to each other; a
				// hit in slot 3 swaps slots 2 and 3 and updates both lookup entries.
				if (i>0) { //promote
					last[i] = last[i-1];
					last[i-1] = (byte)result;
					lookup[last[i]&0xFF] = (byte)i;
					lookup[result] = (byte)(i-1);
				}
			} else {
				if (taken>FourByEightConstants.TAKEN_MIN) {
					taken--;
				}
				result = byteDecoder.read();
				i = lookup[result];
				if (i<15) { //card promoted
					if (i>0) { //promote
						last[i] = last[i-1];
						last[i-1] = (byte)result;
						lookup[last[i]&0xFF] = (byte)i;
						lookup[result] = (byte)(i-1);
					}
				} else { //novel card
					// The value in slot 14 leaves the list, and the new value takes that slot.
					lookup[last[14]&0xFF] = (byte)15;
					last[14] = (byte)result;
					lookup[result] = (byte)14;
				}
			}
		} else {
			result = in.read();
			i = lookup[result];
			if (i<15) {
				if (taken<FourByEightConstants.TAKEN_MAX) {
					taken++;
				}
				if (i>0) { //promote
					last[i] = last[i-1];
					last[i-1] = (byte)result;
					lookup[last[i]&0xFF] = (byte)i;
					lookup[result] = (byte)(i-1);
				}
			} else {
				if (taken>FourByEightConstants.TAKEN_MIN) {
					taken--;
				}
				lookup[last[14]&0xFF] = (byte)15;
				last[14] = (byte)result;
				lookup[result] = (byte)14;
			}
		}
		return result;
	}
	
	public void close() throws IOException {
		byteDecoder.close();
	}
}
