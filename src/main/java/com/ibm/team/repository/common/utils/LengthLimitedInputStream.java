package com.ibm.team.repository.common.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a given number of bytes from another stream, then ends as if the other stream
 * ended. The limit can be set anew, counting from where the stream is: to read a stream of
 * length-prefixed parts one part at a time.
 */
public class LengthLimitedInputStream extends FilterInputStream {

	private long remaining;

	/**
	 * @param in the stream to read
	 * @param limit how many bytes may be read
	 */
	public LengthLimitedInputStream(InputStream in, long limit) {
		super(in);
		setLimit(limit);
	}

	/**
	 * @param limit how many bytes may be read from here on
	 */
	public void setLimit(long limit) {
		if (limit < 0) {
			throw new IllegalArgumentException("limit < 0: " + limit); //$NON-NLS-1$
		}
		this.remaining = limit;
	}

	@Override
	public int read() throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		int b = in.read();
		if (b >= 0) {
			remaining--;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (remaining <= 0) {
			return -1;
		}
		int n = in.read(b, off, (int) Math.min(len, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = in.skip(Math.min(n, remaining));
		if (skipped > 0) {
			remaining -= skipped;
		}
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return (int) Math.min(in.available(), remaining);
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
