/*
 * A fixed-size byte array with a write cursor that stores ints and longs big-endian for CallTree's
 * packed call records. Relative puts append at the cursor and advance it, while absolute puts and
 * all gets use an offset the caller gives.
 */
package com.ibm.team.server.monitoring.resources.calltree;

import java.io.Serializable;

public class ByteBuffer implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] buffer = null;
	private int position = 0;

	public static int SIZEOF_INT = 4;
	public static int SIZEOF_LONG = 8;

	public ByteBuffer(int size) {
		buffer = new byte[size];
	}

	public int putInt(int value) {
		position = putInt(position, value);
		return position;
	}

	public int putInt(int offset, int value) {
		checkCapacity(SIZEOF_INT);
		// Fills from the last byte backward, shifting right each time, so putInt(0, 0x01020304)
		// writes 01 02 03 04 and returns 4.
		for (int i = offset + SIZEOF_INT - 1; i > offset; --i) {
			buffer[i] = (byte) value;
			value >>>= 8;
		}
		buffer[offset] = (byte) value;
		return offset + SIZEOF_INT;
	}

	private void checkCapacity(int newSize) {
		// Measures the space after the cursor, whatever offset the absolute put targets.
		if (capacity() - position < newSize)
			throw new BufferOverflowException();
	}

	public int putLong(long value) {
		position = putLong(position, value);
		return position;
	}

	public int putLong(int offset, long value) {
		checkCapacity(SIZEOF_LONG);
		for (int i = offset + SIZEOF_LONG - 1; i > offset; --i) {
			buffer[i] = (byte) value;
			value >>>= 8;
		}
		buffer[offset] = (byte) value;
		return offset + SIZEOF_LONG;
	}

	public long getLong(int offset) {

		long returnValue = 0;
		for (int i = offset; i < offset + SIZEOF_LONG; i++) {
			returnValue <<= 8;
			// Masking with 0xFF stops a negative byte from sign-extending over the bits already
			// gathered.
			returnValue ^= buffer[i] & 0xFF;
		}
		return returnValue;
	}

	public int getInt(int offset) {
		int returnValue = 0;
		for (int i = offset; i < offset + SIZEOF_INT; i++) {
			returnValue <<= 8;
			returnValue ^= buffer[i] & 0xFF;
		}
		return returnValue;
	}

	public int position() {
		return position;
	}

	public int capacity() {
		return buffer.length;
	}

	public void clear() {
		buffer = null;
	}

	public void setPosition(int newPosition) {
		position = newPosition;
	}
}
