package com.ibm.team.repository.common.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffering input stream, like {@link java.io.BufferedInputStream} but without its locks, for
 * streams that only one thread reads.
 */
public class UnsynchronizedBufferedInputStream extends InputStream {

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private InputStream in;
	private byte[] buf;
	/** number of valid bytes in buf */
	private int count;
	/** next byte to read in buf */
	private int pos;
	/** position of the mark in buf, or -1 */
	private int markPos = -1;
	private int markLimit;

	public UnsynchronizedBufferedInputStream(InputStream in) {
		this(in, DEFAULT_BUFFER_SIZE);
	}

	public UnsynchronizedBufferedInputStream(InputStream in, int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0"); //$NON-NLS-1$
		}
		this.in = in;
		this.buf = new byte[size];
	}

	private void ensureOpen() throws IOException {
		if (in == null) {
			throw new IOException("Stream closed"); //$NON-NLS-1$
		}
	}

	/**
	 * Fills the buffer, keeping the marked bytes while the mark is within its limit.
	 */
	private void fill() throws IOException {
		if (markPos < 0) {
			pos = 0;
		} else if (pos >= buf.length) {
			if (markPos > 0) {
				int keep = pos - markPos;
				System.arraycopy(buf, markPos, buf, 0, keep);
				pos = keep;
				markPos = 0;
			} else if (buf.length >= markLimit) {
				markPos = -1;
				pos = 0;
			} else {
				int newSize = Math.min(Math.max(pos * 2, 1), markLimit);
				byte[] bigger = new byte[newSize];
				System.arraycopy(buf, 0, bigger, 0, pos);
				buf = bigger;
			}
		}
		count = pos;
		int n = in.read(buf, pos, buf.length - pos);
		if (n > 0) {
			count = n + pos;
		}
	}

	@Override
	public int read() throws IOException {
		ensureOpen();
		if (pos >= count) {
			fill();
			if (pos >= count) {
				return -1;
			}
		}
		return buf[pos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		ensureOpen();
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		int avail = count - pos;
		if (avail <= 0) {
			// a large read with no mark goes straight to the underlying stream
			if (len >= buf.length && markPos < 0) {
				return in.read(b, off, len);
			}
			fill();
			avail = count - pos;
			if (avail <= 0) {
				return -1;
			}
		}
		int n = Math.min(avail, len);
		System.arraycopy(buf, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		ensureOpen();
		if (n <= 0) {
			return 0;
		}
		long avail = count - pos;
		if (avail <= 0) {
			if (markPos < 0) {
				return in.skip(n);
			}
			fill();
			avail = count - pos;
			if (avail <= 0) {
				return 0;
			}
		}
		long skipped = Math.min(avail, n);
		pos += (int) skipped;
		return skipped;
	}

	@Override
	public int available() throws IOException {
		ensureOpen();
		int buffered = count - pos;
		int underlying = in.available();
		return buffered > Integer.MAX_VALUE - underlying ? Integer.MAX_VALUE : buffered + underlying;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int readLimit) {
		markLimit = readLimit;
		markPos = pos;
	}

	@Override
	public void reset() throws IOException {
		ensureOpen();
		if (markPos < 0) {
			throw new IOException("Resetting to invalid mark"); //$NON-NLS-1$
		}
		pos = markPos;
	}

	@Override
	public void close() throws IOException {
		InputStream input = in;
		in = null;
		buf = null;
		if (input != null) {
			input.close();
		}
	}
}
