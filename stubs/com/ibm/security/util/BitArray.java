// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.util;

import java.util.Arrays;

/**
 * A string of bits, the first in the high bit of the first byte.
 */
public class BitArray {

	private final int length;
	private final byte[] bits;

	public BitArray(int length, byte[] bits) {
		if (length < 0 || length > bits.length * 8)
			throw new IllegalArgumentException("Bad bit length " + length);
		this.length = length;
		this.bits = Arrays.copyOf(bits, (length + 7) / 8);
		if (length % 8 != 0)
			this.bits[this.bits.length - 1] &= (byte)(0xff << (8 - length % 8));
	}


	/** The bits in bytes, the unused low bits of the last byte zero. */
	public byte[] toByteArray() {
		return bits.clone();
	}
}
