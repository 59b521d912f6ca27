package com.ibm.team.repository.common.internal.content;

import java.io.IOException;

/**
 * A content whose bytes can be read at any offset.
 */
public abstract class RandomAccessContentSource {

	/**
	 * @return the number of bytes of the content
	 */
	public abstract long getLength() throws IOException;

	/**
	 * @return the byte at the offset
	 * @throws IOException if the offset is not within the content, or the content can't be read
	 */
	public abstract byte getByte(long offset) throws IOException;

	/**
	 * Copies <code>length</code> bytes of the content, from <code>sourceOffset</code>, into the
	 * target from <code>targetOffset</code>.
	 *
	 * @throws IOException if the range is not within the content, or the content can't be read
	 */
	public abstract void offsetCopyBytes(byte[] target, int targetOffset, long sourceOffset, int length) throws IOException;

	/**
	 * Copies <code>length</code> bytes of the content, from <code>sourceOffset</code>, to the
	 * start of the target.
	 */
	public void copyBytes(byte[] target, long sourceOffset, int length) throws IOException {
		offsetCopyBytes(target, 0, sourceOffset, length);
	}

	/**
	 * Releases what the source holds; it can't be read afterwards.
	 */
	public void close() throws IOException {
		// nothing held by default
	}

	/**
	 * @throws IOException if the range is not within a content of the given length
	 */
	protected static void checkRange(long sourceOffset, long length, long contentLength) throws IOException {
		if (sourceOffset < 0 || length < 0 || sourceOffset + length > contentLength) {
			throw new IOException("Range " + sourceOffset + "+" + length + " is not within the content of length " //$NON-NLS-1$ //$NON-NLS-2$
					+ contentLength);
		}
	}
}
