/*
 * Passes reads through to another stream while counting down from the expected length, and throws
 * an IOException as soon as more bytes arrive than expected or the stream ends while bytes are
 * still owed. A separate count of bytes consumed since the last mark lets reset give those bytes
 * back to the remaining count.
 */
package com.ibm.team.internal.repository.rcp.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * The is an input stream that checks if the data read from it is the length it's expected to be
 * 
 *
 */
public class LengthCheckingInputStream extends InputStream {
	
	private static final String STREAM_IS_LONGER_THAN_SPECIFIED = "Stream is longer than specified"; //$NON-NLS-1$
	private static final String EOF_REACHED_PREMATURELY = "EOF reached prematurely"; //$NON-NLS-1$
	private long remaining;
	private long readSinceMark;
	private final InputStream in;

	public LengthCheckingInputStream(InputStream in, long length){
		if (in == null) throw new IllegalArgumentException();
		if (length < 0) throw new IllegalArgumentException();
		this.in = in;
		this.remaining = length;
	}

	@Override
	public int read() throws IOException {
		int r = in.read();
		if (r == -1) {
			// Example: length 10 and the stream ends after 7 bytes, so remaining is 3 and the
			// end-of-stream read throws.
			if (remaining > 0) {
				throw new IOException(EOF_REACHED_PREMATURELY);
			}
		} else {
			readSinceMark++;
			remaining--;
			// The check comes after counting, so the byte that exceeds the length has already been
			// consumed when this throws.
			if (remaining < 0) {
				throw new IOException(STREAM_IS_LONGER_THAN_SPECIFIED);
			}
		}
		return r;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int r = in.read(b, off, len);
		if (r == -1) {
			if (remaining > 0) {
				throw new IOException(EOF_REACHED_PREMATURELY);
			}
		} else {
			readSinceMark+=r;
			remaining-=r;
			if (remaining < 0) {
				throw new IOException(STREAM_IS_LONGER_THAN_SPECIFIED);
			}

		}
		return r;
	}
	
	@Override
	public long skip(long n) throws IOException {
		long r = in.skip(n);
		remaining -= r;
		readSinceMark+=r;
		if (remaining < 0) {
			throw new IOException(STREAM_IS_LONGER_THAN_SPECIFIED);
		}
		return r;
	}
	
	@Override
	public int available() throws IOException {
		return in.available();
	}
	
	@Override
	public void close() throws IOException {
		in.close();
	}
	
	@Override
	public void reset() throws IOException {
		in.reset();
		// Bytes read since the mark will be read again, so they return to remaining; e.g. length
		// 10, 4 read, mark, 3 more read leaves remaining 3, and reset brings it back to 6.
		remaining += readSinceMark;
		readSinceMark = 0;
	}
	
	@Override
	public void mark(int readlimit) {
		in.mark(readlimit);
		readSinceMark = 0;
	}
	
	@Override
	public boolean markSupported() {
		return in.markSupported();
	}

}
