/*
 * Serves a content straight from a byte array kept as given, so each offset is an index into that
 * array.
 */
package com.ibm.team.repository.common.internal.content;

import java.io.IOException;

/**
 * A content held in a byte array.
 */
public class ByteArrayContentSource extends RandomAccessContentSource {

	private final byte[] bytes;

	public ByteArrayContentSource(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public long getLength() {
		return bytes.length;
	}

	@Override
	public byte getByte(long offset) throws IOException {
		// The range check comes before the int cast, so an offset outside the array raises
		// IOException and is never truncated into a wrong index.
		checkRange(offset, 1, bytes.length);
		return bytes[(int) offset];
	}

	@Override
	public void offsetCopyBytes(byte[] target, int targetOffset, long sourceOffset, int length) throws IOException {
		checkRange(sourceOffset, length, bytes.length);
		System.arraycopy(bytes, (int) sourceOffset, target, targetOffset, length);
	}
}
