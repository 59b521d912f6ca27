package com.ibm.team.repository.common.utils;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * A stream of UTF-8 text that leaves out the byte order mark (EF BB BF) the text may start with.
 */
public class UTF8InputStream extends FilterInputStream {

	private static final int[] BOM = { 0xEF, 0xBB, 0xBF };

	/** bytes read ahead at the start that were no byte order mark, still to be given */
	private int[] start;

	private int startIndex;

	public UTF8InputStream(InputStream in) {
		super(in);
	}

	/**
	 * @return a buffered reader of the UTF-8 text of the stream, without its byte order mark
	 */
	public static BufferedReader getUTF8BufferedReader(InputStream in) {
		return new BufferedReader(new InputStreamReader(new UTF8InputStream(in), Charset.forName("UTF-8"))); //$NON-NLS-1$
	}

	/**
	 * Reads the first bytes and keeps those that are no byte order mark.
	 */
	private void readStart() throws IOException {
		if (start != null) {
			return;
		}
		int[] read = new int[BOM.length];
		int count = 0;
		while (count < BOM.length) {
			int b = in.read();
			if (b == -1) {
				break;
			}
			read[count++] = b;
			if (b != BOM[count - 1]) {
				break;
			}
		}
		if (count == BOM.length && read[2] == BOM[2]) {
			start = new int[0];
		} else {
			start = new int[count];
			System.arraycopy(read, 0, start, 0, count);
		}
	}

	@Override
	public int read() throws IOException {
		readStart();
		if (startIndex < start.length) {
			return start[startIndex++];
		}
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		readStart();
		if (len == 0) {
			// as the underlying stream answers: -1 at its end, else 0
			return startIndex < start.length ? 0 : in.read(b, off, 0);
		}
		int n = 0;
		while (startIndex < start.length && n < len) {
			b[off + n++] = (byte) start[startIndex++];
		}
		if (n == len) {
			return n;
		}
		int read = in.read(b, off + n, len - n);
		if (read == -1) {
			return n == 0 ? -1 : n;
		}
		return n + read;
	}

	@Override
	public long skip(long n) throws IOException {
		readStart();
		long skipped = 0;
		while (skipped < n && startIndex < start.length) {
			startIndex++;
			skipped++;
		}
		if (skipped < n) {
			skipped += in.skip(n - skipped);
		}
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return (start == null ? 0 : start.length - startIndex) + in.available();
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// not supported
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported"); //$NON-NLS-1$
	}
}
