package com.ibm.team.internal.repository.rcp.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes on the bytes of another stream and counts how many were read (skipped bytes
 * count as read).
 */
public class LengthCountingInputStream extends FilterInputStream {

	private long bytesRead;
	private long markedBytesRead;

	public LengthCountingInputStream(InputStream in) {
		super(in);
	}

	/**
	 * @return the number of bytes read (or skipped) so far
	 */
	public long bytesRead() {
		return bytesRead;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			bytesRead++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			bytesRead += n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		if (skipped > 0) {
			bytesRead += skipped;
		}
		return skipped;
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		markedBytesRead = bytesRead;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		bytesRead = markedBytesRead;
	}
}
