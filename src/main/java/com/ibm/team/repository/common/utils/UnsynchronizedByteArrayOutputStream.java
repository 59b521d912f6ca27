package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An output stream into a growing byte array, like {@link java.io.ByteArrayOutputStream} but
 * without its locks, and with direct access to its buffer.
 */
public class UnsynchronizedByteArrayOutputStream extends OutputStream {

	private static final int DEFAULT_SIZE = 32;

	private byte[] buf;
	private int count;

	public UnsynchronizedByteArrayOutputStream() {
		this(DEFAULT_SIZE);
	}

	public UnsynchronizedByteArrayOutputStream(int size) {
		if (size < 0) {
			throw new IllegalArgumentException("Negative initial size: " + size); //$NON-NLS-1$
		}
		buf = new byte[size];
	}

	private void ensureCapacity(int minCapacity) {
		if (minCapacity > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length << 1, minCapacity));
		}
	}

	@Override
	public void write(int b) {
		ensureCapacity(count + 1);
		buf[count++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		ensureCapacity(count + len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	/**
	 * Reads the given stream to its end (for a zip stream: to the end of its current entry) and
	 * appends what it gives.
	 */
	public void readFrom(InputStream in) throws IOException {
		while (true) {
			ensureCapacity(count + DEFAULT_SIZE);
			int read = in.read(buf, count, buf.length - count);
			if (read == -1) {
				return;
			}
			count += read;
		}
	}

	/**
	 * @return the buffer itself, of which the first {@link #size()} bytes are what was written
	 */
	public byte[] getBuffer() {
		return buf;
	}

	/**
	 * @return the number of bytes written
	 */
	public int size() {
		return count;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(buf, count);
	}

	/**
	 * Writes what was written here to the given stream.
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(buf, 0, count);
	}

	@Override
	public void close() {
		// nothing to release
	}
}
