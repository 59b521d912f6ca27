package com.ibm.team.repository.common.utils;

import java.io.InputStream;

/**
 * An input stream over a byte array, like {@link java.io.ByteArrayInputStream} but without its
 * locks, for streams that only one thread reads.
 */
public class UnsynchronizedByteArrayInputStream extends InputStream {

	private final byte[] buf;
	private int pos;
	private final int count;
	private int mark;

	public UnsynchronizedByteArrayInputStream(byte[] buf) {
		this(buf, 0, buf.length);
	}

	/**
	 * A stream over <code>length</code> bytes of the array from <code>offset</code>.
	 */
	public UnsynchronizedByteArrayInputStream(byte[] buf, int offset, int length) {
		this.buf = buf;
		this.pos = offset;
		this.count = Math.min(offset + length, buf.length);
		this.mark = offset;
	}

	@Override
	public int read() {
		return pos < count ? buf[pos++] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (pos >= count) {
			return -1;
		}
		int n = Math.min(len, count - pos);
		System.arraycopy(buf, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public long skip(long n) {
		long k = Math.min(count - pos, Math.max(n, 0));
		pos += (int) k;
		return k;
	}

	@Override
	public int available() {
		return count - pos;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int readAheadLimit) {
		mark = pos;
	}

	@Override
	public void reset() {
		pos = mark;
	}

	@Override
	public void close() {
		// nothing to release
	}
}
